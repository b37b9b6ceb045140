/*
 * Holds one app's record as mutable public fields with getters and setters: package name,
 * certified app id and UUID, signature, properties, a certification flag, category and app id.
 * Values are stored exactly as given, with no checks or copies.
 */
package com.samsung.android.drabefen.util;

public class TmsDbInfo {
    public String mPackageName;

    public String mCertifiedAppId;

    public String mCertifiedAppUUID;

    public String mSignature;

    public String mProperties;

    public boolean mAppCertified;

    /**
     * Stays -1 until setCategory is called, so -1 means no category has been set.
     */
    public int mCategory = -1;

    /**
     * The class has only a getter for this field, so it is written through the public field and
     * reads 0 until then.
     */
    public int mAppID;

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public String getCertifiedAppId() {
        return mCertifiedAppId;
    }

    public void setCertifiedAppId(String certifiedAppId) {
        this.mCertifiedAppId = certifiedAppId;
    }

    public String getCertifiedAppUUID() {
        return mCertifiedAppUUID;
    }

    public void setCertifiedAppUUID(String certifiedAppUUID) {
        this.mCertifiedAppUUID = certifiedAppUUID;
    }

    public String getSignature() {
        return mSignature;
    }

    public void setSignature(String mSignature) {
        this.mSignature = mSignature;
    }

    public String getProperties() {
        return mProperties;
    }

    public void setProperties(String mProperties) {
        this.mProperties = mProperties;
    }

    public boolean isAppCertified() {
        return mAppCertified;
    }

    public void setAppCertified(boolean appCertified) {
        this.mAppCertified = appCertified;
    }

    public int getAppID() {
        return mAppID;
    }

    public int getCategory() {
        return mCategory;
    }

    public void setCategory(int category) {
        this.mCategory = category;
    }
}
