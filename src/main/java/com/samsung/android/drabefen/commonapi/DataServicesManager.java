/*
 * Serves the IDataServicesManager binder interface and, as an IDataConnMngr, also receives
 * DataConnMngr's fan-out. Client calls and incoming notifications all go to one
 * DataServicesManagerImpl typed on IDataServicesListener. setDataConnMngr links the three objects:
 * it hands the DataConnMngr to the delegate and adds this object to the DataConnMngr's manager
 * list, which is how responses reach it.
 */
package com.samsung.android.drabefen.commonapi;

import android.os.Bundle;

import com.drabefen.android.commonapi.IDataServicesListener;
import com.drabefen.android.commonapi.IDataServicesManager;

import java.util.List;

public class DataServicesManager extends IDataServicesManager.Stub implements
        ITMServerListener, IDataConnMngr {

    public final DataServicesManagerImpl<IDataServicesListener> mDataServicesImpl;

    /**
     * Null until setDataConnMngr is called, and read only there, to clean up the previous
     * instance.
     */
    public DataConnMngr mDataConnMngr = null;

    public DataServicesManager(CommonAPIService.CommonApiSvcManagerUtil commonApiSvcManagerUtil) {
        mDataServicesImpl = new DataServicesManagerImpl<IDataServicesListener>(
                commonApiSvcManagerUtil);
    }

    public void registerCallBack(String pkgName,
            IDataServicesListener datalistener) {

        mDataServicesImpl.registerCallBack(pkgName, datalistener);
    }

    public void notifySubscribeResponse(int service_id, int object_id,
            boolean success, int reason, int error) {
        mDataServicesImpl.notifySubscribeResponse(service_id, object_id,
                success, reason, error);
    }

    public void notifySetDataObjectResponse(int service_id, int object_id,
            boolean accepted) {
        mDataServicesImpl.notifySetDataObjectResponse(service_id, object_id,
                accepted);
    }

    /**
     * DataConnMngr.responseFromService passes its service_id here as accessCtl.
     */
    public void notifyRegisterForService(int accessCtl, boolean accepted) {
        mDataServicesImpl.notifyRegisterForService(accessCtl, accepted);
    }

    public void notifyUpdateObjectRequest(int service_id, int object_id,
            boolean srcList) {
    }

    public void notifyGetDataObjectResponse(int service_id, int object_id,
            boolean accepted, Bundle data) {
        mDataServicesImpl.notifyGetDataObjectResponse(service_id, object_id,
                accepted, data);
    }

    public void setDataConnMngr(DataConnMngr dataConnMngr) {
        // Passing null while a manager is set empties that manager's service list before dropping
        // it; replacing one non-null manager with another does no cleanup.
        if (mDataConnMngr != null && dataConnMngr == null) {
            mDataConnMngr.cleanUp();
        }
        mDataConnMngr = dataConnMngr;

        if (null != mDataServicesImpl)
            mDataServicesImpl.setDataConnMngr(dataConnMngr);
        // Adds this object to the manager's list on each call, so setting the same DataConnMngr
        // twice makes it deliver every notification twice.
        if (null != dataConnMngr)
            dataConnMngr.setDataServicesManager(this);

    }

    public void handleEvent(Event event) {
        // Service events need no handling here
        if (event == ITMServerListener.Event.SERVICE_STARTED) {
        } else if (event == ITMServerListener.Event.SERVICE_STOPPED) {
        }
    }

    public void unregister() {

        mDataServicesImpl.unregister();
    }

    public void killListener() {
        mDataServicesImpl.killListener();
    }

    /**
     * Called by DataConnMngr.updateClientServiceList right before notifyAvailableServicesChanged,
     * so the delegate gets the parsed ServiceInfo list first and the raw bundles second.
     */
    @Override
    public void setmServiceInfo(List<DataServicesManagerImpl.ServiceInfo> serviceInfo) {
        mDataServicesImpl.setmServiceInfo(serviceInfo);
    }

    @Override
    public List<Bundle> getAvailableServices() {
        return mDataServicesImpl.getAvailableServices();
    }

    @Override
    public void registerToService(int serviceID, int majorVersion,
            int minorVersion) {
        mDataServicesImpl.registerToService(serviceID, majorVersion,
                minorVersion);
    }

    @Override
    public void unregisterFromService(int serviceID) {
        mDataServicesImpl.unregisterFromService(serviceID);
    }

    @Override
    public void subscribeObject(int serviceID, int objectId) {
        mDataServicesImpl.subscribeObject(serviceID, objectId);
    }

    @Override
    public void unsubscribeObject(int serviceID, int objectId) {
        mDataServicesImpl.unsubscribeObject(serviceID, objectId);
    }

    @Override
    public void setObject(int serviceID, int objectId, Bundle value) {
        mDataServicesImpl.setObject(serviceID, objectId, value);
    }

    @Override
    public void getObject(int serviceId, int objectId) {
        mDataServicesImpl.getObject(serviceId, objectId);
    }

    @Override
    public void setServiceInfo(List<Bundle> serviceInfo) {
        mDataServicesImpl.setServiceInfo(serviceInfo);
    }

    @Override
    public void notifyAvailableServicesChanged(List<Bundle> Services) {
        mDataServicesImpl.notifyAvailableServicesChanged(Services);
    }
}
