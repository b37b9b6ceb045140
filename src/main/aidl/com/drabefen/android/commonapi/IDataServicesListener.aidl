package com.drabefen.android.commonapi;

import android.os.Bundle;

// Level-1 data service callbacks.
oneway interface IDataServicesListener {
    void onAvailableServicesChanged(in List<Bundle> services);
    void onRegisterForService(int serviceId, boolean success);
    void onSubscribeResponse(int serviceId, int objectId, boolean success, int subscriptionType, int interval);
    void onGetDataObjectResponse(int serviceId, int objectId, boolean success, in Bundle object);
    void onSetDataObjectResponse(int serviceId, int objectId, boolean success);
}
