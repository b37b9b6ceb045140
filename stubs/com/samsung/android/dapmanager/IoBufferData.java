/*
 * Stand-in for the secure element's two-buffer result
 * (com.samsung.android.dapmanager.IoBufferData): the root certificate, the manufacturer ("client")
 * certificate and a result code, 0 meaning success.
 */
package com.samsung.android.dapmanager;

public class IoBufferData {

    private final byte[] mRoot;

    private final byte[] mClient;

    private final int mRetVal;

    IoBufferData(byte[] root, byte[] client, int retVal) {
        mRoot = root;
        mClient = client;
        mRetVal = retVal;
    }

    public byte[] getRootCertificate() {
        return mRoot;
    }

    public int getRootCertificateLen() {
        return mRoot == null ? 0 : mRoot.length;
    }

    public byte[] getClientCertificate() {
        return mClient;
    }

    public int getClientCertificateLen() {
        return mClient == null ? 0 : mClient.length;
    }

    public int getRetVal() {
        return mRetVal;
    }
}
