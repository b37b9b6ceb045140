package com.drabefen.android.commonapi;

import com.drabefen.android.commonapi.ICertificationListener_2;
import com.drabefen.android.commonapi.ICertificationManager_2;
import com.drabefen.android.commonapi.IConnectionListener_2;
import com.drabefen.android.commonapi.IConnectionManager_2;
import com.drabefen.android.commonapi.IContextListener_2;
import com.drabefen.android.commonapi.IContextManager_2;
import com.drabefen.android.commonapi.IDataServicesListener_2;
import com.drabefen.android.commonapi.IDataServicesManager_2;
import com.drabefen.android.commonapi.IDeviceInfoListener_2;
import com.drabefen.android.commonapi.IDeviceInfoManager_2;
import com.drabefen.android.commonapi.IDeviceStatusListener_2;
import com.drabefen.android.commonapi.IDeviceStatusManager_2;
import com.drabefen.android.commonapi.IDisplayListener_2;
import com.drabefen.android.commonapi.IDisplayManager_2;
import com.drabefen.android.commonapi.IEventMappingListener_2;
import com.drabefen.android.commonapi.IEventMappingManager_2;
import com.drabefen.android.commonapi.INotificationListener_2;
import com.drabefen.android.commonapi.INotificationManager_2;

// The level-2 Common API binder that BIND.2 gives (CommonApiSvcManager_2).
interface IDrabeFenService_2 {
    void applicationStarted(String packageName, int api);
    void applicationStopping(String packageName);
    int getCommonAPIServiceApiLevel();
    ICertificationManager_2 getCertificationManager(String packageName, ICertificationListener_2 listener);
    IConnectionManager_2 getConnectionManager(String packageName, IConnectionListener_2 listener);
    IContextManager_2 getContextManager(String packageName, IContextListener_2 listener);
    IDataServicesManager_2 getDataServicesManager(String packageName, IDataServicesListener_2 listener);
    IDeviceInfoManager_2 getDeviceInfoManager(String packageName, IDeviceInfoListener_2 listener);
    IDeviceStatusManager_2 getDeviceStatusManager(String packageName, IDeviceStatusListener_2 listener);
    IDisplayManager_2 getDisplayManager(String packageName, IDisplayListener_2 listener);
    IEventMappingManager_2 getEventMappingManager(String packageName, IEventMappingListener_2 listener);
    INotificationManager_2 getNotificationManager(String packageName, INotificationListener_2 listener);
    String getServerDeviceIdentifier();
}
