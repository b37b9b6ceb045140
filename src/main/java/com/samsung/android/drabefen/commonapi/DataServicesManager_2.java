/*
 * Serves the Common API data-services binder interface by forwarding its requests and
 * notifications to one DataServicesManagerImpl built in the constructor. It also follows the
 * engine lifecycle: SERVICE_STARTED registers an inner listener with the UPnP Common API helper,
 * and SERVICE_STOPPED removes it. When that listener reports an application package change, it
 * looks up the package's certified services and may ask the attached DataConnMngr to register,
 * then updates the Common API level. setDataConnMngr links this manager, the implementation and
 * the connection manager to one another, so it must be called before package changes can lead to a
 * registration.
 */
package com.samsung.android.drabefen.commonapi;

import android.os.Bundle;

import com.drabefen.android.commonapi.IDataServicesListener_2;
import com.drabefen.android.commonapi.IDataServicesManager_2;
import com.samsung.android.drabefen.upnpdevice.UpnpCommonApiUtil;
import com.samsung.android.drabefen.util.AcsLog;

import java.util.List;

/**
 * Manager for the data services of the Common API.
 *
 */
public class DataServicesManager_2 extends IDataServicesManager_2.Stub implements
        ITMServerListener, IDataConnMngr {
    public static final String LOG_TAG = "TMSDataServicesManager_2";
    /**
     * Stays null until setDataConnMngr gives it a value; while it is null, AppChangeListener skips
     * registration.
     */
    public DataConnMngr mDataConnMngr = null;
    /**
     * Holds the IDataServicesListener_2 callbacks and does the real work for every forwarding
     * method below; it is final and built once, so it is never null after construction.
     */
    public final DataServicesManagerImpl<IDataServicesListener_2>
                                          mDataSvcMngrImpl;
    public CommonAPIService.CommonApiSvcManagerUtil mCommonAPIService = null;
    public AppChangeListener mAppChangeListener = null;

    public DataServicesManager_2(CommonAPIService.CommonApiSvcManagerUtil commonApiSvcManager) {
        AcsLog.d(LOG_TAG, "Enter Constructor");
        mDataSvcMngrImpl =
                new DataServicesManagerImpl<IDataServicesListener_2>(
                        commonApiSvcManager);
        mCommonAPIService = commonApiSvcManager;
        // One listener instance is kept so that handleEvent can unregister the same object it
        // registered.
        mAppChangeListener = new AppChangeListener();
    }

    public List<Bundle> getAvailableServices() {

        return mDataSvcMngrImpl.getAvailableServices();
    }

    public void getObject(int serviceId,
            int dataItemId) {

        mDataSvcMngrImpl.getObject(serviceId, dataItemId);
    }

    /**
     * Only SERVICE_STARTED and SERVICE_STOPPED are acted on. If getUpnpCommonApiUtil() returns
     * null, nothing is registered, and package-change events will not arrive through this
     * listener.
     */
    public void handleEvent(Event event) {
        if (event == Event.SERVICE_STARTED) {
            AcsLog.d(LOG_TAG, "tmsengine is created");

            if (mCommonAPIService.getUpnpCommonApiUtil() != null) {
                /*
                 * Here we register App COmmon API callback
                 */
                mCommonAPIService.getUpnpCommonApiUtil()
                        .registerCommonApiCallBack(mAppChangeListener);
            }
        } else if (event == Event.SERVICE_STOPPED) {
            AcsLog.d(LOG_TAG, "tmsengine is destroyed");

            if (mCommonAPIService.getUpnpCommonApiUtil() != null) {
                /*
                 * Here we stop listening for common api callbacks
                 */
                mCommonAPIService.getUpnpCommonApiUtil()
                        .unRegisterCommonApiCallBack(mAppChangeListener);
            }
        }
    }

    public void killListener() {
        mDataSvcMngrImpl.killListener();
    }

    public void notifyAvailableServicesChanged(List<Bundle> serviceInfo) {
        mDataSvcMngrImpl.notifyAvailableServicesChanged(serviceInfo);
    }

    public void notifyGetDataObjectResponse(int serviceId,
            int dataItemId, boolean status, Bundle objectInfo) {

        mDataSvcMngrImpl.notifyGetDataObjectResponse(serviceId,
                dataItemId, status, objectInfo);
    }

    public void notifyRegisterForService(int serviceId, boolean status) {

        mDataSvcMngrImpl.notifyRegisterForService(serviceId, status);
    }

    public void notifySetDataObjectResponse(int serviceId, int dataItemId,
            boolean status) {

        mDataSvcMngrImpl.notifySetDataObjectResponse(serviceId, dataItemId,
                status);

    }

    public void notifySubscribeResponse(int serviceId,
            int dataItemId, boolean status, int objectRevision,
            int originatorsRevision) {
        mDataSvcMngrImpl
                .notifySubscribeResponse(serviceId, dataItemId, status,
                        objectRevision, originatorsRevision);
    }

    public void notifyUpdateObjectRequest(int serviceId,
            int dataItemId, boolean pushNotification) {
        mDataSvcMngrImpl.notifyUpdateObjectRequest(serviceId, dataItemId,
                pushNotification);
    }

    public void registerCallBack(String callbackVersion,
            IDataServicesListener_2 cb) {
        mDataSvcMngrImpl.registerCallBack(callbackVersion, cb);
    }

    public void registerToService(int serviceId, int revision,
            int ownership, boolean receiveNotifs, boolean pushEnable) {
        mDataSvcMngrImpl.registerToService(serviceId, revision, ownership,
                receiveNotifs, pushEnable);
    }

    /**
     * The old manager is cleaned up only when it is being cleared with null. Passing a new
     * non-null manager replaces the old one without calling cleanUp. Example: set(A) then
     * set(null) calls A.cleanUp() and then passes null to the implementation.
     */
    public void setDataConnMngr(DataConnMngr dataConn) {
        if (null != mDataConnMngr && null == dataConn) {
            mDataConnMngr.cleanUp();
        }
        mDataConnMngr = dataConn;
        if (null != mDataSvcMngrImpl) {
            mDataSvcMngrImpl.setDataConnMngr(mDataConnMngr);
        }
        // The back-link is set last, after the implementation already holds the new manager.
        if (null != mDataConnMngr) {
            mDataConnMngr.setDataServicesManager(this);
        }
    }

    public void setDataObjectResponse(int serviceId, int dataItemId,
            long error) {
        AcsLog.d(LOG_TAG, LOG_TAG + ".setDataObjectResponse() : Enter");

        mDataSvcMngrImpl.setDataObjectResponse(serviceId, dataItemId, error);

    }

    public void setObject(int serviceId, int dataItemId,
            Bundle objectInfo) {
        AcsLog.d(LOG_TAG, LOG_TAG + ".setObject() : Enter");

        mDataSvcMngrImpl.setObject(serviceId, dataItemId, objectInfo);

    }

    public void setServiceInfo(List<Bundle> serviceInfo) {
        mDataSvcMngrImpl.setServiceInfo(serviceInfo);

    }

    /**
     * Takes an already-built ServiceInfo list, unlike setServiceInfo, which takes raw Bundles.
     */
    public void setmServiceInfo(List<DataServicesManagerImpl.ServiceInfo> serviceInfo) {
        mDataSvcMngrImpl.setmServiceInfo(serviceInfo);
    }

    public void subscribeObject(int serviceId, int dataItemId) {
        mDataSvcMngrImpl.subscribeObject(serviceId, dataItemId);
    }

    public void unregister() {
        mDataSvcMngrImpl.unregister();
    }

    public void unregisterFromService(int serviceId) {
        mDataSvcMngrImpl.unregisterFromService(serviceId);
    }

    public void unsubscribeObject(int serviceId, int dataItemId) {
        mDataSvcMngrImpl.unsubscribeObject(serviceId, dataItemId);
    }

    /**
     * Listener for application package name changes.
     */
    private class AppChangeListener implements ICommonApiCallBack {

        @Override
        public void onEvent(ResultCode event, Object result) {
            AcsLog.d(LOG_TAG, "Event:" + event);
            // Only UPDATE_APP_PACKAGE_NAME_CHANGE is handled; here the result object is the
            // package name as a String.
            switch (event) {
                case UPDATE_APP_PACKAGE_NAME_CHANGE:
                    AcsLog.d(LOG_TAG, "package Name: " + result);
                    // Updated Package name here.
                    UpnpCommonApiUtil mUpnpUtil = mCommonAPIService
                            .getUpnpCommonApiUtil();
                    // Asks the helper which services the package is certified for; a null list
                    // skips registration.
                    List<String> serviceList = mUpnpUtil
                            .getApplicationCertificationServiceList((String) result);
                    AcsLog.d(LOG_TAG, "serviceList : " + serviceList);
                    // All three conditions must hold to register. If any one fails, the loop is
                    // skipped, but the Common API level is still updated below.
                    if (mCommonAPIService.isTmsEngineStarted()
                            && mDataConnMngr != null && serviceList != null) {
                        for (String natureOfData : serviceList) {
                            // This is a substring test, and register is called once for each
                            // matching entry. For example, two entries that each contain
                            // "mediaMetaInfo" give two register calls with the same fixed
                            // arguments.
                            if (natureOfData.contains("mediaMetaInfo")) {
                                // Register.
                                mDataConnMngr.register(
                                        16387, 1, 0, 1, true);
                            }
                        }
                    }
                    // This runs for every package-change event, whether or not any registration
                    // took place.
                    mCommonAPIService.updateCommonApiLevel((String) result);
                    break;
                default:
                    break;
            }
        }
    }
}
