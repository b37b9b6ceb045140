/*
 * Stand-in for the Samsung analytics SDK's settings
 * (com.samsung.context.sdk.samsunganalytics.Configuration).
 */
package com.samsung.context.sdk.samsunganalytics;

/**
 * Keeps tracking id and version; enableAutoDeviceId does nothing here.
 */
public class Configuration {

    String mTrackingId;

    String mVersion;

    public Configuration setTrackingId(String trackingId) {
        mTrackingId = trackingId;
        return this;
    }

    public Configuration setVersion(String version) {
        mVersion = version;
        return this;
    }

    public Configuration enableAutoDeviceId() {
        return this;
    }
}
