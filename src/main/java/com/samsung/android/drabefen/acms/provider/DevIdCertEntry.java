/*
 * Holds one device-to-app pairing as plain strings: app id, device id and a client ids string,
 * whose field names match the appdevcertdata columns.
 */
package com.samsung.android.drabefen.acms.provider;

public class DevIdCertEntry {

    public String mAppId;

    public String mDevId;

    public String mClientIds;

    public DevIdCertEntry() {
        super();
    }

    public String getAppId() {
        return mAppId;
    }

    public String getClientIds() {
        return mClientIds;
    }

    public String getDevId() {
        return mDevId;
    }

    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    public void setClientIds(String clientIds) {
        this.mClientIds = clientIds;
    }

    public void setDevId(String devId) {
        this.mDevId = devId;
    }

}
