package com.samsung.api;

/**
 * 
 * The DLNAErrorCode class defines a set of static error codes used by DMC(Digital 
 * Media Controller) API.
 *
 **/
public class DLNAErrorCode
{

    /**
     * This constant reports no error.
     */
    public static final int NOERROR = 0;
    /**
     * This constant reports that index is not valid.
     * DMC API throws this error when user select an index in the list that does not exist.
     */
    public static final int INVALIDINDEX = 1;
    /**
     * This constant reports that some parameter or value is not valid.
     * DMC API throws this error when some parameter or value is not valid. 
     */
    public static final int INVALIDPARAM = 2;
    /**
     * This constant reports that some device is not valid.
     * This error is thrown when some device is not valid.
     */
    public static final int DEVICEGONE = 3;
    /**
     * This constant reports that some device is not activated.
     * DMC API throws this error when certain device is not activated.
     */
    public static final int DEVICENOTACTIVATED = 4;
    /**
     * This constant reports that selected UPnP device is not valid.
     * DMC API throws this error when some device is not compatible with the UPnP specification.    
     */
    public static final int INVALIDUPNPDEVICE = 5;
    /**
     * This constant reports that there is no response to notifyDeviceFound.
     * DMC API throws this error when a network problem occurs at the time of visiting the UPnP 
     * device for exploring the UPnP device object.
     */
    public static final int NORESPONSE = 6;
    /**
     * This constant reports that there is bad response to notifyDeviceFound.
     * DMC API throws this error when the server found does not properly respond to the UPnP device.
     */
    public static final int BADRESPONSE = 7;
    /**
     * This constant reports that there is a problem with memory.
     * DMC API throws this error when memory has problems like when memory is not allocated properly.
     */
    public static final int OUTOFMEMORY = 8;
    /**
     * This constant reports that DMR is not valid.
     * DMC API throws this error when DMR is not compatible with the UPnP specification.
     */
    public static final int DMRGONE = 9;
    /**
     * This constant reports that DMS is not valid.
     * DMC API throws this error when DMS is not compatible with the UPnP specification.
     */
    public static final int DMSGONE = 10;
    /**
     * This constant reports that DMS(Digital Media Server) is not selected.
     * DMC API throws this error when user performs setDMS(), while current D2D connection mode is DMS2DMR.
     * * NOTE: This error may happen while current connection status is DMS2DMR and user performs setDMS().
     */
    public static final int DMSNOTSELECTED = 11;
    /**
     * This constant reports that DMR(Digital Media Renderer) is not selected.
     * DMC API throws this error when user performs setDMR(), while current D2D connection mode is DMR2DMS. 
     * It can also be thrown, when a certain user's action requires a DMR by another user but the DMR has not yet 
     * been selected by that user's action.
     */
    public static final int DMRNOTSELECTED = 12;
    /**
     * This constant reports that DMS(Digital Media Server) is already running.
     * DMC API throws this error when user performs startDMSDiscovery(), while DMS discovery is already running.
     */
    public static final int DMSRUNNING = 13;
    /**
     * This constant reports that DMC API is busy.
     * This is an internal error. This is thrown when API is busy and cannot accept the new request.
     */
    public static final int BUSY = 14;
    /**
     * This constant reports that resource item is not found.
     * DMC API throws this error when user performs setContentItem() with uncertain index, while the resource item
     * with that index does not exist.
     *
     */
    public static final int RESNOTFOUND = 15;
    /**
     * This constant reports that the content list is not selected.
     * DMC API throws this error when user performs setContentIndex(), setRemainIndex(), getCurrentIndex() 
     * and setCurrentIndex() while the content list is not selected. 
     */
    public static final int CONTENTSNOTSELECTED = 17;
    /**
     * This constant reports that this action is invalid.
     * DMC API throws this error when user performs an action, which is not invalid. It is for the digital 
     * media server compatible with the UPnP specification.
     */
    public static final int INVALIDACTION = 401;
    /**
     * This constant reports that it is impossible to process that action at this time.
     * DMC API throws this error when user performs an action, which cannot be currently processed. 
     * It is for the digital media server compatible with the UPnP specification.
     */
    public static final int ACTIONFAILEDRESPONSE = 501;
    /**
     * This constant reports unknown error.
     * Any other DLNA UPnP errors which are not previously described are gathered here.
     */
    public final static int UNKNOWN = -1;
    /**
     * This constant reports  a value process failure.
     * DMC API throws this error when it fails in an action in the digital media server.
     * <br>It is for the digital media server compatible with the UPnP specification.
     */
    public static final int APINOTSUPPORTED = -2;
    /**
     * This constant indicate that some error occur because of invalid parameter.
     */
    public static final int OUTOFSYNC = 403;
    /**
     * This constant indicate that some error occur because of invalid parameter.
     */
    public static final int INVALIDVAR = 404;
    /**
     * This constant indicate that some error occur because of invalid parameter.
     */
    public static final int PRECONDITIONFAILED = 412;

    /**
     * Every code that DMCAPIException keeps as given. A code not listed here is replaced by
     * UNKNOWN (-1) in the exception. Any new constant must also be added to this array. The values
     * are not contiguous: 16 is unused, 401 to 412 are UPnP-style action codes, and UNKNOWN and
     * APINOTSUPPORTED are negative.
     */
    public static final int[] ERROR_TYPES = { NOERROR, INVALIDINDEX,
            INVALIDPARAM, DEVICEGONE, DEVICENOTACTIVATED, INVALIDUPNPDEVICE,
            NORESPONSE, BADRESPONSE, OUTOFMEMORY, DMRGONE, DMSGONE,
            DMSNOTSELECTED, DMRNOTSELECTED, DMSRUNNING, BUSY, RESNOTFOUND,
            CONTENTSNOTSELECTED, INVALIDACTION, ACTIONFAILEDRESPONSE, UNKNOWN,
            APINOTSUPPORTED, OUTOFSYNC, INVALIDVAR, PRECONDITIONFAILED };


}
