package com.samsung.android.drabefen.commonapi;

import android.os.Bundle;

import java.util.List;

/**
 * This interface provides the api method to communicate with profile service.
 */

public interface IDataConnMngr {

    /**
     * Notify about the available uuid list.
     * 
     * @param serviceInfo
     *            uuid list.available services.
     */
    public void setServiceInfo(List<Bundle> serviceInfo);

    /**
     * Notify consumer with uuid list.
     * 
     * @param serviceInfo
     *            uuid list.
     */
    public void setmServiceInfo(List<DataServicesManagerImpl.ServiceInfo> serviceInfo);

    /**
     * Notify consumer with updated uuid list.
     * 
     * @param serviceInfo
     *            uuid list.
     */
    public void notifyAvailableServicesChanged(List<Bundle> serviceInfo);

    /**
     * Notify consumer use registerforserviceinfo.
     * 
     * @param reqId
     *            requestid
     * @param status
     *            success or failure
     */
    public void notifyRegisterForService(int reqId, boolean status);

    /**
     * Notify consumer with update object request.
     * 
     * @param reqId
     *            request id
     * @param appId
     *            applicationId
     * @param status
     *            success or failure
     */
    public void notifyUpdateObjectRequest(int reqId, int appId,
            boolean status);

    /**
     * Notify applicaltion about the response when subscribe is called.
     *
     * @param reqId
     *            request id
     * @param subId
     *            subscriptionid.
     * @param status
     *            success or failure
     * @param appId
     *            applicationId
     * @param errorCode
     *            error code
     */

    public void notifySubscribeResponse(int reqId, int subId,
            boolean status, int appId, int errorCode);

    /**
     * Notify consumer with response for get data object response.
     *
     * @param reqId
     *            request id
     * @param appId
     *            applicationId
     * @param status
     *            success or failure
     * @param serviceResponse
     *            get response bundle
     */

    public void notifyGetDataObjectResponse(int reqId, int appId,
            boolean status, Bundle serviceResponse);

    /**
     * Notify consumer after set data object is called.
     * 
     * @param reqId
     *            request id
     * @param appId
     *            applicationId
     * @param status
     *            success or failure
     */

    public void notifySetDataObjectResponse(int reqId, int appId,
            boolean status);

}
