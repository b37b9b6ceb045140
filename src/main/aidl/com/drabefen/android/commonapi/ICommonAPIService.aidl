package com.drabefen.android.commonapi;

import com.drabefen.android.commonapi.ICertificationListener;
import com.drabefen.android.commonapi.ICertificationManager;
import com.drabefen.android.commonapi.IConnectionListener;
import com.drabefen.android.commonapi.IConnectionManager;
import com.drabefen.android.commonapi.IContextListener;
import com.drabefen.android.commonapi.IContextManager;
import com.drabefen.android.commonapi.IDataServicesListener;
import com.drabefen.android.commonapi.IDataServicesManager;
import com.drabefen.android.commonapi.IDeviceInfoListener;
import com.drabefen.android.commonapi.IDeviceInfoManager;
import com.drabefen.android.commonapi.IDeviceStatusListener;
import com.drabefen.android.commonapi.IDeviceStatusManager;
import com.drabefen.android.commonapi.IDisplayListener;
import com.drabefen.android.commonapi.IDisplayManager;
import com.drabefen.android.commonapi.IEventMappingListener;
import com.drabefen.android.commonapi.IEventMappingManager;
import com.drabefen.android.commonapi.INotificationListener;
import com.drabefen.android.commonapi.INotificationManager;

// The level-1 Common API binder that BIND and BIND.1 give (CommonApiSvcManager).
interface ICommonAPIService {
    void applicationStarted(String packageName, int api);
    void applicationStopping(String packageName);
    int getCommonAPIServiceApiLevel();
    ICertificationManager getCertificationManager(String packageName, ICertificationListener listener);
    IConnectionManager getConnectionManager(String packageName, IConnectionListener listener);
    IContextManager getContextManager(String packageName, IContextListener listener);
    IDataServicesManager getDataServicesManager(String packageName, IDataServicesListener listener);
    IDeviceInfoManager getDeviceInfoManager(String packageName, IDeviceInfoListener listener);
    IDeviceStatusManager getDeviceStatusManager(String packageName, IDeviceStatusListener listener);
    IDisplayManager getDisplayManager(String packageName, IDisplayListener listener);
    IEventMappingManager getEventMappingManager(String packageName, IEventMappingListener listener);
    INotificationManager getNotificationManager(String packageName, INotificationListener listener);
}
