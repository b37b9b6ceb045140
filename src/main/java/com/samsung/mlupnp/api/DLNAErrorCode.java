/*
 * Integer error codes carried by DMCAPIException, plus ERROR_TYPES, the list of defined codes that
 * the exception's constructor accepts as valid.
 */
package com.samsung.mlupnp.api;

/**
 * UPnP 오류코드
 */
public class DLNAErrorCode {

    /**
     * Codes 0 to 17 are library-level conditions; no constant uses 16.
     */
    public static final int NOERROR = 0;
    public static final int INVALIDINDEX = 1;
    public static final int INVALIDPARAM = 2;
    public static final int DEVICEGONE = 3;
    public static final int DEVICENOTACTIVATED = 4;
    public static final int INVALIDUPNPDEVICE = 5;
    public static final int NORESPONSE = 6;
    public static final int BADRESPONSE = 7;
    public static final int OUTOFMEMORY = 8;
    public static final int DMRGONE = 9;
    public static final int DMSGONE = 10;
    public static final int DMSNOTSELECTED = 11;
    public static final int DMRNOTSELECTED = 12;
    public static final int DMSRUNNING = 13;
    public static final int BUSY = 14;
    public static final int RESNOTFOUND = 15;
    public static final int CONTENTSNOTSELECTED = 17;
    public static final int INVALIDACTION = 401;
    public static final int ACTIONFAILEDRESPONSE = 501;
    /**
     * Negative codes; -1 is also what DMCAPIException stores for any code that is not in
     * ERROR_TYPES.
     */
    public static final int UNKNOWN = -1;
    public static final int APINOTSUPPORTED = -2;
    public static final int OUTOFSYNC = 403;
    public static final int INVALIDVAR = 404;
    public static final int PRECONDITIONFAILED = 412;
    /**
     * Holds all 24 constants above. DMCAPIException scans it in order, so a new constant must also
     * be added here, or it will be stored as -1.
     */
    public static final int[] ERROR_TYPES = new int[] {
            DLNAErrorCode.NOERROR, DLNAErrorCode.INVALIDINDEX, DLNAErrorCode.INVALIDPARAM, DLNAErrorCode.DEVICEGONE,
            DLNAErrorCode.DEVICENOTACTIVATED, DLNAErrorCode.INVALIDUPNPDEVICE, DLNAErrorCode.NORESPONSE,
            DLNAErrorCode.BADRESPONSE, DLNAErrorCode.OUTOFMEMORY, DLNAErrorCode.DMRGONE, DLNAErrorCode.DMSGONE,
            DLNAErrorCode.DMSNOTSELECTED, DLNAErrorCode.DMRNOTSELECTED, DLNAErrorCode.DMSRUNNING,
            DLNAErrorCode.BUSY, DLNAErrorCode.RESNOTFOUND, DLNAErrorCode.CONTENTSNOTSELECTED,
            DLNAErrorCode.INVALIDACTION, DLNAErrorCode.ACTIONFAILEDRESPONSE, DLNAErrorCode.UNKNOWN,
            DLNAErrorCode.APINOTSUPPORTED, DLNAErrorCode.OUTOFSYNC, DLNAErrorCode.INVALIDVAR,
            DLNAErrorCode.PRECONDITIONFAILED
    };

}
