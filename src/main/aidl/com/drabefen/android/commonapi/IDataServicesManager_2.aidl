package com.drabefen.android.commonapi;

import android.os.Bundle;

// Level-2 data services (DataServicesManager_2).
interface IDataServicesManager_2 {
    List<Bundle> getAvailableServices();
    void registerToService(int serviceId, int revision, int ownership, boolean receiveNotifications, boolean pushEnabled);
    void unregisterFromService(int serviceId);
    void subscribeObject(int serviceId, int objectId);
    void unsubscribeObject(int serviceId, int objectId);
    void setObject(int serviceId, int objectId, in Bundle object);
    void getObject(int serviceId, int objectId);
    void setDataObjectResponse(int serviceId, int objectId, long error);
    oneway void unregister();
}
