package com.drabefen.android.commonapi;

import android.os.Bundle;

// Level-1 data services (DataServicesManager).
interface IDataServicesManager {
    List<Bundle> getAvailableServices();
    void registerToService(int serviceId, int majorVersion, int minorVersion);
    void unregisterFromService(int serviceId);
    void subscribeObject(int serviceId, int objectId);
    void unsubscribeObject(int serviceId, int objectId);
    void setObject(int serviceId, int objectId, in Bundle object);
    void getObject(int serviceId, int objectId);
    oneway void unregister();
}
