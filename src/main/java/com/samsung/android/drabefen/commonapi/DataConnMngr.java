/*
 * Keeps, per service id and per object id, the app packages that registered or subscribed, and
 * uses those lists to decide when to call SbpManager. It starts the service on every register, but
 * stops a service or unsubscribes an object only when the caller is the last listed app.
 * Subscribe, get and set-response reach SbpManager only for apps registered to the service.
 * Traffic from the other side enters through commandFromSink and responseFromService and is fanned
 * out to every IDataConnMngr added with setDataServicesManager. The caller is always identified by
 * mCommonAPIService.getAppPackageName() at call time.
 */
package com.samsung.android.drabefen.commonapi;

import android.os.Bundle;

import com.samsung.android.drabefen.CdbSbp.SbpManager;
import com.samsung.android.drabefen.appmanager.TMSAppInfo;
import com.samsung.android.drabefen.appmanager.TMSAppManager;
import com.samsung.android.drabefen.util.AcsLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataConnMngr implements ITMServerListener {

    public static final String LOG_TAG = "TMSDataConnMngr";
    public CommonAPIService.CommonApiSvcManagerUtil mCommonAPIService;
    public List<Bundle> mServiceList;
    /**
     * Every manager here receives all service-list updates, sink commands and service responses;
     * entries are only added, never removed.
     */
    public ArrayList<IDataConnMngr> mDataServicesMngr;
    /**
     * Service id to the packages registered for it. The map is concurrent but each inner list is a
     * plain ArrayList. A list left empty by unRegister stays in the map, so the next register
     * takes the else branch below.
     */
    public Map<Integer, ArrayList<String>> mRegisteredServiceToAppList;

    /**
     * Object id to subscribed packages, keyed by object id alone, so the same object id under two
     * services shares one list.
     */
    public Map<Integer, List<String>> mSubscribedObjectToAppList;

    public DataConnMngr(CommonAPIService.CommonApiSvcManagerUtil commonAPIService) {

        AcsLog.d(LOG_TAG, "Enter DataConnMngr");
        mCommonAPIService = commonAPIService;
        mDataServicesMngr = new ArrayList<IDataConnMngr>();
        mServiceList = new ArrayList<Bundle>();
        mSubscribedObjectToAppList = new ConcurrentHashMap<Integer, List<String>>();
        mRegisteredServiceToAppList = new ConcurrentHashMap<Integer, ArrayList<String>>();
        AcsLog.d(LOG_TAG, "Exit DataConnMngr");
    }

    public void register(int serviceID, int majorVersion, int minorVersion,
            int noOfOptionalArgs, Object... optionalArgs) {
        AcsLog.e(LOG_TAG, "Enter register: (serviceId): " + serviceID);
        // Only Boolean entries of optionalArgs are copied, in order, into an array of length
        // noOfOptionalArgs; other types are skipped and unfilled slots stay false. Example:
        // noOfOptionalArgs 2 with ("x", true) gives [true, false].
        boolean optionalArg[] = new boolean[noOfOptionalArgs];
        int indexofOption = 0;

        if (noOfOptionalArgs > 0) {
            for (Object o : optionalArgs) {
                if (o.getClass() == Boolean.class) {
                    optionalArg[indexofOption] = ((Boolean) o)
                            .booleanValue();
                    indexofOption++;
                }
            }
        }
        // startService runs on every register, even when this or another package already
        // registered the same service; the bookkeeping below only prevents duplicate package
        // entries.
        SbpManager.startService(serviceID, majorVersion, minorVersion,
                optionalArg);

        ArrayList<String> appList = mRegisteredServiceToAppList
                .get(serviceID);
        if (null == appList) {
            AcsLog.e(LOG_TAG, "First time, Service is getting registered.");
            appList = new ArrayList<String>();
            appList.add(mCommonAPIService.getAppPackageName());
            mRegisteredServiceToAppList.put(serviceID, appList);
        } else {
            String packagename = mCommonAPIService.getAppPackageName();
            if (!appList.contains(packagename)) {
                appList.add(packagename);
            } else {
                AcsLog.e(LOG_TAG, "App:" + packagename
                        + " had already requested for registering "
                        + serviceID + " Service.");
            }
        }
        AcsLog.e(LOG_TAG,
                "size " + mRegisteredServiceToAppList.size());
    }

    public void unRegister(int serviceID) {
        AcsLog.d(LOG_TAG, "DataConnMngr.Unregister() -- Enter " + serviceID);
        ArrayList<String> appList = getAppListForRegisteredService(serviceID);
        if (null != appList
                && appList.contains(mCommonAPIService.getAppPackageName())) {
            // Stops the service only when the caller is the sole remaining package. Example: with
            // list [A, B], A unregisters, there is no stop, and the list becomes [B]; when B
            // unregisters, size is 1, stopService runs and the list becomes empty. A caller not in
            // the list changes nothing.
            if (appList.size() == 1)
                SbpManager.stopService(serviceID);
            appList.remove(mCommonAPIService.getAppPackageName());
        }
    }

    public void updateClientServiceList(List<Bundle> serviceList) {
        mServiceList.clear();
        // The caller's list is kept by reference, so getClientServiceList returns that same list
        // object.
        mServiceList = serviceList;

        ArrayList<DataServicesManagerImpl.ServiceInfo> serviceInfoList = new ArrayList<DataServicesManagerImpl.ServiceInfo>(
                serviceList.size());
        DataServicesManagerImpl.ServiceInfo serviceInfo;

        // Bundle.getInt returns 0 and getString null for a missing key, so an entry without these
        // keys becomes a ServiceInfo with id 0 and no name.
        for (Bundle info : serviceList) {
            serviceInfo = new DataServicesManagerImpl.ServiceInfo();
            serviceInfo.serviceID = info.getInt("SERVICE_ID");
            serviceInfo.serviceName = info
                    .getString("SERVICE_NAME");
            serviceInfo.accessCtr = info
                    .getInt("ACCESS_CONTROL");
            serviceInfoList.add(serviceInfo);
        }

        // Each manager gets the parsed ServiceInfo list first and the raw bundles second.
        for (IDataConnMngr engineCb : mDataServicesMngr) {
            engineCb.setmServiceInfo(serviceInfoList);
            engineCb.notifyAvailableServicesChanged(mServiceList);
        }
        AcsLog.d(LOG_TAG, "mServiceList size2 =: " + mServiceList.size());
    }

    public List<Bundle> getClientServiceList() {
        return mServiceList;
    }

    public void setDataServicesManager(IDataConnMngr dataServicesMngr) {
        mDataServicesMngr.add(dataServicesMngr);
    }

    @Override
    public void handleEvent(Event event) {
        // On SERVICE_STARTED the engine's mRtpAppHolder and mBtAppHolder both receive this util
        // through setCommonApi; SERVICE_STOPPED only logs.
        if (event == ITMServerListener.Event.SERVICE_STARTED) {
            mCommonAPIService.getTmsEngine().mRtpAppHolder
                    .setCommonApi(mCommonAPIService);
            mCommonAPIService.getTmsEngine().mBtAppHolder
                    .setCommonApi(mCommonAPIService);
        } else if (event == ITMServerListener.Event.SERVICE_STOPPED) {
            AcsLog.d(LOG_TAG,
                    "DataConnMngr.handleEvent() engine is null");
        }
    }

    public void commandFromSink(int command, int service_id, int object_id,
            Object value) {
        AcsLog.d(LOG_TAG, "commandFromSink:"
                + Integer.toHexString(command) + " ,objId:"
                + Integer.toHexString(object_id));
        // The switch runs inside the loop. With no managers added nothing happens, not even the
        // unsupported-command log, and with several managers the log repeats once per manager.
        for (IDataConnMngr engineCb : mDataServicesMngr) {

            switch (command) {
            // Here 178 is passed on as a successful get-data response with value cast to Bundle; a
            // value of another type throws ClassCastException.
            case 178: {
                engineCb.notifyGetDataObjectResponse(service_id, object_id,
                        true, (Bundle) value);
                break;
            }
            case 177:
            case 179:
            // These three commands share one path: value is cast to Boolean and unboxed, so a null
            // or non-Boolean value throws before the manager is called.
            case 180: {
                engineCb.notifyUpdateObjectRequest(service_id, object_id,
                        (Boolean) value);
                break;
            }
            default: {
                AcsLog.e(LOG_TAG, "command not supported:"
                        + Integer.toHexString(command));
                break;
            }
            }

        }
    }

    public void responseFromService(int command, int service_id, int object_id,
            boolean success, Object value) {
        AcsLog.d(LOG_TAG, "responseFromService cmd:"
                + Integer.toHexString(command));
        for (IDataConnMngr engineCb : mDataServicesMngr) {

            // The same numbers map differently than in commandFromSink: here 177 is a get-data
            // response and 178 a set-data response. Codes without a case are dropped with no log.
            switch (command) {
            case 1: {
                engineCb.notifyRegisterForService(service_id, success);
                break;
            }
            case 179: {
                // Subscribe responses go on with reason fixed at 1 and error at 0, whatever
                // success says.
                engineCb.notifySubscribeResponse(service_id, object_id,
                        success, 1, 0);
                break;
            }
            case 177: {
                engineCb.notifyGetDataObjectResponse(service_id, object_id,
                        success, (Bundle) value);
                break;
            }
            case 178: {
                engineCb.notifySetDataObjectResponse(service_id, object_id,
                        success);
                break;
            }
            }

        }
    }

    public List<String> getAppListForSubscribedObject(int objectId) {
        return mSubscribedObjectToAppList.get(objectId);
    }

    public ArrayList<String> getAppListForRegisteredService(int serviceId) {
        return mRegisteredServiceToAppList.get(serviceId);
    }

    public void subscribeObject(int serviceID, int objectId) {
        AcsLog.d(LOG_TAG,
                "DataConnMngr.subscribeObject() -- Enter with serviceId ="
                        + serviceID + " objectId =" + objectId);
        ArrayList<String> appList = getAppListForRegisteredService(serviceID);
        // SbpManager is asked to subscribe only when this package is registered to the service,
        // but the package is added to the object's subscriber list below in every case.
        if (null != appList
                && appList.contains(mCommonAPIService.getAppPackageName())) {
            SbpManager.subscribeObject(serviceID, objectId);
        }

        if (null == mSubscribedObjectToAppList.get(objectId)) {
            AcsLog.e(LOG_TAG, "First time, Object " + objectId
                    + " is subscribed");
            mSubscribedObjectToAppList.put(objectId,
                    new ArrayList<String>());
        }
        List<String> appNameList = mSubscribedObjectToAppList.get(objectId);
        if (!appNameList.contains(mCommonAPIService.getAppPackageName())) {
            appNameList.add(mCommonAPIService.getAppPackageName());
            mSubscribedObjectToAppList.put(objectId, appNameList);
        } else {
            AcsLog.e(LOG_TAG,
                    "App had already requested for subscription of "
                            + objectId + " Object.");
        }

        AcsLog.e(LOG_TAG,
                "size " + mSubscribedObjectToAppList.size());
    }

    public void unSubscribeObject(int serviceID, int objectId) {
        AcsLog.d(LOG_TAG, "DataConnMngr.unSubscribeObject() -- Enter with serviceId ="
                + serviceID + " objectId =" + objectId);
        List<String> appList = getAppListForSubscribedObject(objectId);
        if (null != appList
                && appList.contains(mCommonAPIService.getAppPackageName())) {
            // Sends the unsubscribe only when the caller is the object's last subscriber. The
            // caller is removed whenever the list exists, and a package not in it leaves the list
            // unchanged.
            if (appList.size() == 1)
                SbpManager.unSubscribeObject(serviceID, objectId);
        }

        if (null != appList) {
            appList.remove(mCommonAPIService.getAppPackageName());
            mSubscribedObjectToAppList.put(objectId, appList);
        }
    }

    public void setObject(int serviceID, int objectId, Bundle value) {

        AcsLog.d(LOG_TAG, "DataConnMngr.setObject" + serviceID
                + " objectId =" + objectId);
        TMSAppManager appManger = mCommonAPIService.getTmsAppManager();

        String appName = mCommonAPIService.getAppPackageName();
        // When the app manager knows this package, its app id is written into the caller's Bundle
        // under "appID" before sending, so the passed Bundle is changed. Otherwise the Bundle is
        // sent as given. setObject does not check service registration.
        if (null != appManger && null != appName) {
            TMSAppInfo appinfo = appManger.getAppInfoFromAppName(appName);
            if (null != appinfo) {
                value.putInt("appID", appinfo.mAppId);
                AcsLog.d(LOG_TAG,
                        "calling app:" + appName + " :" + appinfo.mAppId);
            }
        }
        SbpManager.setObject(serviceID, objectId, value);
    }

    public void setDataObjectResponse(int serviceID, int objectId, long value) {

        AcsLog.d(LOG_TAG,
                "DataConnMngr.setDataObjectResponse() -- Enter with serviceId = "
                        + serviceID + " objectId = " + objectId);
        ArrayList<String> appList = getAppListForRegisteredService(serviceID);
        // Both this and getObject do nothing, with no log or callback, when the calling package
        // has not registered to the service.
        if (null != appList
                && appList.contains(mCommonAPIService.getAppPackageName())) {
            SbpManager.setDataObjectResponse(serviceID, objectId, value);
        }
    }

    public void getObject(int serviceID, int objectId) {

        AcsLog.d(LOG_TAG,
                "DataConnMngr.getObject() -- Enter with serviceId = "
                        + serviceID + " objectId = " + objectId);
        ArrayList<String> appList = getAppListForRegisteredService(serviceID);
        if (null != appList
                && appList.contains(mCommonAPIService.getAppPackageName())) {
            SbpManager.getObject(serviceID, objectId);
        }
    }

    public void cleanUp() {
        AcsLog.e(LOG_TAG, "DataConn Mgr Cleanup");
        // Only the client service list is emptied; the registration and subscription maps and the
        // added managers remain.
        mServiceList.clear();

    }
}
