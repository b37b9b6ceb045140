package com.samsung.android.drabefen.acms.provider;

public class OcspResponseEntry {

    public long queryPeriod = DEFAULT_QUERY_PERIOD;
    public long driveGracePeriod = DEFAULT_DRIVE_GRACE_PERIOD;
    public long baseGracePeriod = DEFAULT_BASE_GRACE_PERIOD;

    public static final long DEFAULT_QUERY_PERIOD = 168;
    public static final long DEFAULT_DRIVE_GRACE_PERIOD = 720;
    public static final long DEFAULT_BASE_GRACE_PERIOD = 2160;

    /**
     * @return the queryTimeperiod
     */
    public long getQueryTimeperiod() {
        return queryPeriod;
    }

    /**
     * @return the baseGraceTimeperiod
     */
    public long getBaseGraceTimeperiod() {
        return baseGracePeriod;
    }

    /**
     * @return the driveGraceTimeperiod
     */
    public long getDriveGraceTimeperiod() {
        return driveGracePeriod;
    }

    /**
     * @param queryPeriod the query Timeperiod to set
     */
    public void setQueryTimeperiod(long queryPeriod) {
        this.queryPeriod = queryPeriod;
    }

    /**
     * @param driveGracePeriod the driveGraceTimeperiod to set
     */
    public void setDriveGraceTimeperiod(long driveGracePeriod) {
        this.driveGracePeriod = driveGracePeriod;
    }

    /**
     * @param baseGracePeriod the baseGraceTimeperiod to set
     */
    public void setBaseGraceTimeperiod(long baseGracePeriod) {
        this.baseGracePeriod = baseGracePeriod;
    }

}
