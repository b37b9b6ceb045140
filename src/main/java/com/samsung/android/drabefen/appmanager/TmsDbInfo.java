/*
 * Holds one app's record: package name, category, certification flag, certified-app UUID and ID,
 * properties and signature, each with a getter and setter. mAppID has only a getter, so nothing in
 * this class changes it from 0.
 */
package com.samsung.android.drabefen.appmanager;

public class TmsDbInfo {

    private int mAppID;

    private String mPackageName;

    private int mCategory;

    private boolean mAppCertified;

    private String mCertifiedAppUUID;

    private String mCertifiedAppId;

    private String mProperties;

    private String mSignature;

    /**
     * Category starts at -1 here; every other field keeps its Java default (null, 0 or false).
     */
    public TmsDbInfo() {

        mCategory = -1;
    }

    /**
     * The certified-app ID, UUID, properties and signature stay null until set.
     */
    public TmsDbInfo(String pkgName, int category, boolean certified) {

        mPackageName = pkgName;
        mCategory = category;
        mAppCertified = certified;
    }

    public int getAppID() {
        return mAppID;
    }

    public int getCategory() {
        return mCategory;
    }

    public String getCertifiedAppId() {
        return mCertifiedAppId;
    }

    public String getCertifiedAppUUID() {
        return mCertifiedAppUUID;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getProperties() {
        return mProperties;
    }

    public String getSignature() {
        return this.mSignature;
    }

    public boolean isAppCertified() {
        return mAppCertified;
    }

    public void setAppCertified(boolean certified) {
        this.mAppCertified = certified;
    }

    public void setCategory(int category) {
        this.mCategory = category;
    }

    public void setCertifiedAppId(String certifiedAppID) {
        this.mCertifiedAppId = certifiedAppID;
    }

    public void setCertifiedAppUUID(String certifiedAppUUID) {
        this.mCertifiedAppUUID = certifiedAppUUID;
    }

    public void setPackageName(String PackageName) {
        this.mPackageName = PackageName;
    }

    public void setProperties(String properties) {
        this.mProperties = properties;
    }

    public void setSignature(String signature) {
        this.mSignature = signature;
    }

}
