/*
 * Stand-in for the Samsung SDKs' "not supported on this device" exception
 * (com.samsung.android.sdk.SsdkUnsupportedException).
 */
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {

    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
