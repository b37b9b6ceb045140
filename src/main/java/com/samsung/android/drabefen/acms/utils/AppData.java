package com.samsung.android.drabefen.acms.utils;

/**
 * Mutable holder for one app's record. Every field is a String that starts null and is set without
 * validation; the fields are public, so direct writes bypass the setters.
 */
public class AppData {
    public String mAppId;
    public String mAppCertEntities;
    public String mRunTimeId;
    public String mPlatformId;
    public String mBlackListedPlatform;
    /**
     * Restriction state is kept as text; nothing in this class parses or checks its value.
     */
    public String mRestricted;

    /**
     * @return the mRunTimeId
     */
    public String getRunTimeId() {
        return mRunTimeId;
    }
    /**
     * @return the mPlatformId
     */
    public String getPlatformId() {
        return mPlatformId;
    }
    /**
     * @return the mBlackListedPlatform
     */
    public String getBlackListedPlatform() {
        return mBlackListedPlatform;
    }
    /**
     * @return the mRestricted
     */
    public String getRestricted() {
        return mRestricted;
    }
    /**
     * @return the mAppId
     */
    public String getAppId() {
        return mAppId;
    }
    /**
     * @return the mAppCertEntities
     */
    public String getAppCertEntities() {
        return mAppCertEntities;
    }
    /**
     * @param mRunTimeId the mRunTimeId to set
     */
    public void setRunTimeId(String mRunTimeId) {
        this.mRunTimeId = mRunTimeId;
    }
    /**
     * @param mPlatformId the mPlatformId to set
     */
    public void setPlatformId(String mPlatformId) {
        this.mPlatformId = mPlatformId;
    }
    /**
     * @param mBlackListedPlatform the mBlackListedPlatform to set
     */
    public void setBlackListedPlatform(String mBlackListedPlatform) {
        this.mBlackListedPlatform = mBlackListedPlatform;
    }
    /**
     * @param mRestricted the mRestricted to set
     */
    public void setRestricted(String mRestricted) {
        this.mRestricted = mRestricted;
    }
    /**
     * @param mAppId the mAppId to set
     */
    public void setAppId(String mAppId) {
        this.mAppId = mAppId;
    }
    /**
     * @param mAppCertEntities the mAppCertEntities to set
     */
    public void setAppCertEntities(String mAppCertEntities) {
        this.mAppCertEntities = mAppCertEntities;
    }


}
