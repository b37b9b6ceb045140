/*
 * Holds one app's certificate status in memory: identifiers, certificate text, status flags, retry
 * count, certification type, state and fetched X509 certificates. Query and grace periods are
 * stored as absolute epoch-millisecond deadlines. The hour-based setters turn a count of hours
 * from now into such a deadline, while the millisecond setters take an absolute value and ignore
 * non-positive input. Fields are public, so direct writes bypass these conversions.
 */
package com.samsung.android.drabefen.acms.provider;

import java.security.cert.X509Certificate;
import java.util.Calendar;

public class AppEntry {

    /**
     * Used only by getDiffOfQueryPeriod, giving 5 × 60000 = 300000 ms.
     */
    public static final long MINUTE_IN_MILLISECOND     = 60000;

    public static enum TYPE {
        BASE_CERTIFIED, DRIVE_CERTIFIED, DEV_BASE_CERTIFIED, DEV_DRIVE_CERTIFIED
    }

    public String           mAppId;

    public String           mCertificateInfo;

    public String           mEntity;

    public String           mPackageName;

    public boolean          mIsPending;

    public boolean          mIsCertified;

    public boolean          mIsRevoked;

    public boolean          mIsInternalErrorReceived;

    public boolean          mIsMemberApp;

    /**
     * Absolute epoch milliseconds; null until a setter runs.
     */
    public Long             mQueryPeriod;

    public Long             mGracePeriod;

    public Integer          mMaxRetry;

    public TYPE             type;

    public AppEntryInterface.State mState;

    public X509Certificate[] fetchedAppCerts;

    public AppEntry() {
        super();
    }

    public String getAppId() {
        return mAppId;
    }

    public String getCertificateInfo() {
        return mCertificateInfo;
    }

    public String getEntity() {
        return mEntity;
    }

    /**
     * Returns the stored array itself, so a caller's changes to its elements show up in this
     * entry.
     */
    public X509Certificate[] getFetchedAppCerts() {

        return fetchedAppCerts;
    }

    public Long getGracePeriod() {
        return mGracePeriod;
    }

    public Integer getMaxRetry() {
        return mMaxRetry;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public Long getQueryPeriod() {
        return mQueryPeriod;
    }

    public AppEntryInterface.State getState() {
        return mState;
    }

    public TYPE getType() {
        return type;
    }

    public boolean isCertified() {
        return mIsCertified;
    }

    public boolean isInternalErrorReceived() {
        return mIsInternalErrorReceived;
    }

    public boolean isMemberApp() {
        return mIsMemberApp;
    }

    public boolean isPending() {
        return mIsPending;
    }

    public boolean isRevoked() {
        return mIsRevoked;
    }

    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    public void setCertificateInfo(String certificateInfo) {
        this.mCertificateInfo = certificateInfo;
    }

    public void setCertificateList(X509Certificate[] certificateList) {
        this.fetchedAppCerts = certificateList;

    }

    public void setEntity(String entity) {
        this.mEntity = entity;
    }

    /**
     * Set grace period in hours
     *
     * @param gracePeriod period in hours from now
     */
    public void setGracePeriod(Long gracePeriod) {
        // A null argument throws NullPointerException when unboxed; the long literal keeps the
        // multiplication in long arithmetic.
        Calendar cal = Calendar.getInstance();
        // Example: gracePeriod 2 at time T gives T + 2 × 3600000 = T + 7200000.
        mGracePeriod = cal.getTimeInMillis() + gracePeriod * 3600000L;
    }

    public void setGracePeriodInMillis(long gracePeriodInMillis) {
        // Zero or negative values leave the old deadline in place, so this setter cannot clear the
        // field.
        if (gracePeriodInMillis > 0) {
            mGracePeriod = gracePeriodInMillis;
        }
    }

    public void setIsCertified(boolean isCertified) {
        this.mIsCertified = isCertified;
    }

    public void setIsInternalErrorReceived(boolean isInternalErrorReceived) {
        this.mIsInternalErrorReceived = isInternalErrorReceived;
    }

    public void setIsMemberApp(boolean isMemberApp) {
        this.mIsMemberApp = isMemberApp;
    }

    public void setIsPending(boolean isPending) {
        this.mIsPending = isPending;
    }

    public void setIsRevoked(boolean isRevoked) {
        this.mIsRevoked = isRevoked;
    }

    public void setMaxRetry(Integer maxRetry) {
        this.mMaxRetry = maxRetry;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    /**
     * Set next query period in hours, brought forward by getDiffOfQueryPeriod().
     *
     * @param queryPeriod period in hours from now
     */
    public void setQueryPeriod(Long queryPeriod) {
        Calendar cal = Calendar.getInstance();
        // Example: queryPeriod 1 at time T gives T + 3600000 − 300000 = T + 3300000, five minutes
        // early.
        mQueryPeriod = cal.getTimeInMillis() + (queryPeriod * 3600000L)
                - getDiffOfQueryPeriod();
    }

    public void setQueryPeriodInMillis(long queryPeroidInMillis) {

        // Same rule as setGracePeriodInMillis: non-positive values are ignored.
        if (queryPeroidInMillis > 0) {
            mQueryPeriod = queryPeroidInMillis;
        }
    }

    public void setState(AppEntryInterface.State state) {
        this.mState = state;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public Long getDiffOfQueryPeriod() {
        return 5 * MINUTE_IN_MILLISECOND;
    }
}
