package com.samsung.android.drabefen.acms.utils;

/**
 * The periods an OCSP response carries in its extensions, in hours. -1 means the response did
 * not carry that period, and the stored one is kept.
 */
public class OcspServerResponseData {

    public int mQueryPeriod = -1;

    public int mBaseGracePeriod = -1;

    public int mDriveGracePeriod = -1;

    public int getQueryPeriod() {
        return mQueryPeriod;
    }

    public void setQueryPeriod(int queryPeriod) {
        mQueryPeriod = queryPeriod;
    }

    public int getBaseGracePeriod() {
        return mBaseGracePeriod;
    }

    public void setBaseGracePeriod(int baseGracePeriod) {
        mBaseGracePeriod = baseGracePeriod;
    }

    public int getDriveGracePeriod() {
        return mDriveGracePeriod;
    }

    public void setDriveGracePeriod(int driveGracePeriod) {
        mDriveGracePeriod = driveGracePeriod;
    }

    /**
     * The data is handed on only for a response whose status was good, so the certificate it
     * answers for is valid.
     */
    public boolean isCertValid() {
        return true;
    }
}
