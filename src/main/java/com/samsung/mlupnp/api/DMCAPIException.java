/*
 * Checked exception carrying a library error code, a message and a UPnP status; the other
 * constructors delegate to the three-argument one, which normalizes the code.
 */
package com.samsung.mlupnp.api;

import com.samsung.mlupnp.upnp.UPnPStatus;

public class DMCAPIException extends Exception {

    public int errorCode = DLNAErrorCode.NOERROR;
    public UPnPStatus upnpStatus = null;
    public String msg;

    public DMCAPIException() {
        this(DLNAErrorCode.NOERROR, "No Error", new UPnPStatus());
    }

    @Deprecated
    public DMCAPIException(int errorCode) {
        this(errorCode, "Error with Value: " + errorCode, new UPnPStatus());
    }

    @Deprecated
    public DMCAPIException(int errorCode, String msg, UPnPStatus status) {
        // The superclass message is the code exactly as passed in, even when the stored errorCode
        // becomes -1.
        super(String.valueOf(errorCode));
        int value = -1;
        // Keeps the code only if it appears in DLNAErrorCode.ERROR_TYPES; for example, 404 stays
        // 404, while 99 is stored as -1.
        for (int one : DLNAErrorCode.ERROR_TYPES) {
            if (errorCode == one) {
                value = errorCode;
                break;
            }
        }
        this.errorCode = value;
        this.msg = msg;
        this.upnpStatus = status;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMsg() {
        return msg;
    }

    public UPnPStatus getUPnPStatus() {
        return upnpStatus;
    }

}
