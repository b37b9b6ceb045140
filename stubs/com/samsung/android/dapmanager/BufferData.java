/*
 * Stand-in for the secure element's result buffer (com.samsung.android.dapmanager.BufferData):
 * one byte buffer and a result code, 0 meaning success.
 */
package com.samsung.android.dapmanager;

public class BufferData {

    private final byte[] mData;

    private final int mRetVal;

    BufferData(byte[] data, int retVal) {
        mData = data;
        mRetVal = retVal;
    }

    public byte[] getCertificate() {
        return mData;
    }

    public int getCertificateLen() {
        return mData == null ? 0 : mData.length;
    }

    public int getRetVal() {
        return mRetVal;
    }
}
