package com.samsung.android.drabefen.commonapi;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.SparseArray;

import com.drabefen.android.commonapi.IDataServicesListener;
import com.drabefen.android.commonapi.IDataServicesListener_2;
import com.samsung.android.drabefen.upnpdevice.ClientprofileNode;
import com.samsung.android.drabefen.upnpdevice.TMClientProfileService;
import com.samsung.android.drabefen.util.AcsLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * This class implements Data Service APIs, accessible to third-party
 * developers.
 */

// CHECKSTYLE:OFF
public class DataServicesManagerImpl<T extends IInterface> {
    public static final String LOG_TAG = "DataServicesManagerImpl";

    /**
     * A callback list holding every registered application, whether or not
     * it has a certificate.
     */
    public final RemoteCallbackList<T> mListenerList = new RemoteCallbackList<T>() {
        // RemoteCallbackList calls this two-argument form when a client's process dies. Delegating
        // to the one-argument form keeps the default handling after logging.
        @Override
        public void onCallbackDied(final T callback, final Object cookie) {
            AcsLog.d(LOG_TAG, "DataServicesManagerImpl.onCallbackDied() mListenerList");
            super.onCallbackDied(callback);
        }
    };

    /**
     * A callback list useful when a requesting application, has a valid CER
     * Digital certificate given by the CCC agency.
     */
    public final RemoteCallbackList<T> mCerListenerList = new RemoteCallbackList<T>() {
        @Override
        public void onCallbackDied(final T callback, final Object cookie) {
            AcsLog.d(LOG_TAG, "DataServicesManagerImpl.onCallbackDied() mCerListenerList");
            super.onCallbackDied(callback);
        }
    };
    /**
     * Filled only together with mManuSvcListenerList in registerCallBack, for apps whose
     * certifying entity equals the client manufacturer.
     */
    public final RemoteCallbackList<T> mManuListenerList = new RemoteCallbackList<T>() {
        @Override
        public void onCallbackDied(final T callback, final Object cookie) {
            AcsLog.d(LOG_TAG, "DataServicesManagerImpl.onCallbackDied() mManuListenerList");
            super.onCallbackDied(callback);
        }
    };
    /**
     * A callback list useful when a requesting application, has a valid CER
     * Manufacturer certificate given by the manufacturer agency.
     */
    public final RemoteCallbackList<T> mManuSvcListenerList = new RemoteCallbackList<T>() {
        @Override
        public void onCallbackDied(final T callback, final Object cookie) {
            AcsLog.d(LOG_TAG, "DataServicesManagerImpl.onCallbackDied() mManuSvcListenerList");
            super.onCallbackDied(callback);
        }
    };
    /**
     * Bits of ServiceInfo.accessCtr, read from the ACCESS_CONTROL bundle value; several may be set
     * at once.
     */
    public static final int ALL_APP = 0x01;
    public static final int CCC_CER_APP = 0x02;
    public static final int MANU_CER_APP = 0x04;
    public static final int MANU_CER_SVC_APP = 0x08;
    /**
     * Client service ids run 0x0001..0x3FFF and server ids 0x4001..0x7FFF. 0x4000 and anything
     * above 0x7FFF belong to neither and are rejected by every range check below.
     */
    public static final int CLIENT_SERVICE_START_ID = 0x0001;
    public static final int CLIENT_SERVICE_END_ID = 0x3FFF;
    public static final int SERVER_SERVICE_START_ID = 0x4001;
    public static final int SERVER_SERVICE_END_ID = 0x7FFF;
    public DataConnMngr mDataConnMngr = null;
    public CommonAPIService.CommonApiSvcManagerUtil mCommonAPIService = null;
    /**
     * Keyed by service id. It stays empty until setServiceInfo or setmServiceInfo runs; until then
     * every client-range request is denied and the notify methods return at once.
     */
    public SparseArray<ServiceInfo> mServiceInfo;
    public ClientprofileNode mClientprofileNode;

    // Internal class defination
    static class ServiceInfo {

        public String serviceName;

        public int serviceID;

        /**
         * Bitmask of the *_APP flags; 0 means no flag is set.
         */
        public int accessCtr;

        public ServiceInfo() {}
    }

    /**
     * A generic constructor.
     *
     * @param commonAPIService
     */
    public DataServicesManagerImpl(final CommonAPIService.CommonApiSvcManagerUtil commonAPIService) {
        AcsLog.d(LOG_TAG, "Enter Constructor DataServicesManagerImpl");
        mCommonAPIService = commonAPIService;
        AcsLog.d(LOG_TAG, "Exit Constructor DataServicesManagerImpl");
        mServiceInfo = new SparseArray<ServiceInfo>();
    }

    /**
     * Decides whether the calling package may use serviceID. An id with no entry in mServiceInfo
     * is denied. The ALL_APP bit grants access without any certificate lookup.
     */
    private boolean checkAccessControl(final int serviceID) {

        AcsLog.d(LOG_TAG, "checkAccessControl");
        ServiceInfo mSvInfo  = mServiceInfo.get(serviceID);
        if (mSvInfo == null) {
            return false;
        }
        if ((mSvInfo.accessCtr & ALL_APP) > 0) {
            return true;
        } else {
            // The calling package comes from mCommonAPIService, not from an argument.
            String pkgName = mCommonAPIService.getAppPackageName();
            Bundle certificationPermission = mCommonAPIService.getUpnpCommonApiUtil()
                    .getApplicationCertificationStatus(pkgName);
            String upnpManufacturer = mCommonAPIService.getUpnpCommonApiUtil()
                    .getApplicationCertifyingEntities(pkgName);
            // Client profile 0 supplies the manufacturer that the app's certifying entity is
            // compared against.
            mClientprofileNode = TMClientProfileService.getClientProfileFromId(0);
            boolean certificationResult = certificationPermission != null
                    && certificationPermission.getBoolean("HAS_VALID_CERTIFICATE");
            List<String> serviceList = mCommonAPIService.getUpnpCommonApiUtil()
                    .getApplicationCertificationServiceList(pkgName);

            // Every other grant needs both a valid certificate and a non-null certifying entity.
            // An uncertified app is denied whatever bits are set.
            if (upnpManufacturer != null && certificationResult) {
                // Only the first matching bit is tested, in the order MANU_CER_SVC_APP,
                // MANU_CER_APP, CCC_CER_APP, and each branch returns. With accessCtr 0x0A (0x08 |
                // 0x02), an app certified by "CCC" but not by the device manufacturer is denied,
                // because the CCC branch is never reached.
                if ((mSvInfo.accessCtr & MANU_CER_SVC_APP) != 0) {
                    // The manufacturer match is case-sensitive, while the service-name match below
                    // and the "CCC" match ignore case.
                    if (upnpManufacturer.equals(mClientprofileNode.mManufacturer)
                            && serviceList != null) {
                        for (String sName : serviceList) {
                            if (sName.equalsIgnoreCase(mSvInfo.serviceName)) {
                                // It Manufacture cer app allow
                                AcsLog.d(LOG_TAG,
                                        "checkAccessControl: MANU_CER_SVC_APP :"
                                                + mSvInfo.serviceName);
                                return true;
                            }
                        }
                        return false;
                    } else {
                        return false;
                    }
                } else if ((mSvInfo.accessCtr & MANU_CER_APP) != 0) {

                    if (upnpManufacturer.equals(mClientprofileNode.mManufacturer)) {
                        AcsLog.d(LOG_TAG,
                                "checkAccessControl: MANU_CER_APP :"
                                        + mSvInfo.serviceName);
                        return true;
                    } else {
                        return false;
                    }
                } else if ((mSvInfo.accessCtr & CCC_CER_APP) != 0) {
                    if (upnpManufacturer.equalsIgnoreCase("CCC")) {
                        AcsLog.d(LOG_TAG,
                                "checkAccessControl: CCC_CER_APP :"
                                        + mSvInfo.serviceName);
                        return true;
                    } else {
                        return false;
                    }
                }

                // Reached when accessCtr has none of the four known bits, for example 0.
                // getFilteredServiceList still lists such a service, but access to it is refused
                // here.
                return false;
            } else {
                return false;
            }
        }
    }

    /**
     * Picks the listener list for a service from its accessCtr. The order here differs from
     * checkAccessControl: ALL_APP, then CCC_CER_APP, MANU_CER_APP, MANU_CER_SVC_APP. For example,
     * 0x0C selects mManuListenerList, not mManuSvcListenerList.
     */
    private RemoteCallbackList<T> getCallbackList(final int mAccessCtr) {
        // When no known bit is set, this fresh, empty list is returned, so a broadcast on it
        // reaches no one.
        RemoteCallbackList<T> listenerList = new RemoteCallbackList<T>();
        if ((mAccessCtr & ALL_APP) != 0) {
            listenerList = mListenerList;
        } else if ((mAccessCtr & CCC_CER_APP) != 0) {
            listenerList = mCerListenerList;
        } else if ((mAccessCtr & MANU_CER_APP) != 0) {
            listenerList = mManuListenerList;
        } else if ((mAccessCtr & MANU_CER_SVC_APP) != 0) {
            listenerList = mManuSvcListenerList;
        }

        return listenerList;
    }

    /**
     * Keeps a bundle when its service's accessCtr is 0 or shares a bit with mask. A SERVICE_ID with
     * no entry in mServiceInfo yet is left out, as checkAccessControl denies it.
     */
    private List<Bundle> getFilteredServiceList(final List<Bundle> mServiceList, final int mask) {
        AcsLog.d(LOG_TAG, "DataServicesManagerImpl.getFilteredServiceList(): Enter:" +
                mServiceList.size());
        List<Bundle> fServiceList = new ArrayList<Bundle>();
        for (Bundle sService : mServiceList) {
            ServiceInfo sInfo = mServiceInfo.get(sService
                    .getInt("SERVICE_ID"));
            if (sInfo == null) {
                continue;
            }
            int accessControl = sInfo.accessCtr;
            // With the all-bits mask used by getAvailableServices, only entries whose bits lie
            // wholly outside 0x0F, such as 0x10, are dropped.
            if ((accessControl == 0) || ((accessControl & mask) != 0)) {
                AcsLog.d(LOG_TAG, "adding:" +
                        sService.getInt("SERVICE_ID"));
                fServiceList.add(sService);
            }
        }
        AcsLog.d(LOG_TAG, "DataServicesManagerImpl.getFilteredServiceList(): Exit");
        return fServiceList;
    }

    /**
     * Function call to retrieve the available services from the TMS engine.
     *
     * @return List of bundles with the service_name and service_id of the
     * available services.
     */
    public List<Bundle> getAvailableServices() {
        AcsLog.d(LOG_TAG, "DataServicesManagerImpl.getAvailableServices() : Enter");

        // The result is never null. It stays empty when the engine is not started or no
        // DataConnMngr is set.
        List<Bundle> avlSvcList = new ArrayList<Bundle>();
        List<Bundle> svcList;
        if (mCommonAPIService.isTmsEngineStarted() && null != mDataConnMngr) {
            svcList = mDataConnMngr.getClientServiceList();
            AcsLog.d(LOG_TAG, "getAvailableServices:" +
                    svcList.size());
            avlSvcList.addAll(getFilteredServiceList(svcList,
                    (CCC_CER_APP | MANU_CER_APP
                            | MANU_CER_SVC_APP | ALL_APP)));
        }
        AcsLog.d(LOG_TAG, "getAvailableServices() : returning the avlSvcList");

        return avlSvcList;
    }

    /**
     * Function call to retrieve the data object.
     *
     * @param serviceID :- The service id from which data object to be fetched.
     * @param objectID :- Mention which data object to be fetched.
     */
    public void getObject(final int serviceID, final int objectID) {
        AcsLog.d(LOG_TAG, "DataServicesManagerImpl.getObject() : Enter: serviceId="
                + serviceID + ", objectId=" + objectID);
        if (serviceID <= 0) {
            AcsLog.d(LOG_TAG, " returing as serviceId is 0");
            return;
        }
        // Only client-range ids reach DataConnMngr; server-range ids return silently.
        if ((serviceID < CLIENT_SERVICE_START_ID) || (serviceID > CLIENT_SERVICE_END_ID)
                || !checkAccessControl(serviceID)) {
            return;
        }
        if (mCommonAPIService.isTmsEngineStarted() && null != mDataConnMngr) {
            mDataConnMngr.getObject(serviceID,
                    objectID);
        }
    }

    /**
     * Closing the callback on disconnecting with the CommonAPI service.
     */
    public void killListener() {
        AcsLog.d(LOG_TAG, "killListener() : Enter");
        // After kill, a RemoteCallbackList refuses further register calls, so registerCallBack no
        // longer adds to these lists.
        mListenerList.kill();
        mCerListenerList.kill();
        mManuListenerList.kill();
        mManuSvcListenerList.kill();
    }

    /**
     * This function will notify all the registered application's of any change
     * in the services.
     *
     * @param serviceList:- List of available services.
     */
    public synchronized void notifyAvailableServicesChanged(final List<Bundle> serviceList) {
        AcsLog.d(LOG_TAG, "DataServicesManagerImpl.notifyAvailableServicesChanged()");
        // beginBroadcast and finishBroadcast must stay paired. Each RemoteException is caught
        // inside the loop, so one dead client neither stops the others nor skips finishBroadcast.
        int length_nclistener = mListenerList.beginBroadcast();
        // Sent only through mListenerList, which holds every registered app, so each app is told
        // once even if it is also in a certificate list.
        for (int count = 0; count < length_nclistener; count++) {
            try {
                android.os.IInterface listener = mListenerList.getBroadcastItem(count);
                if (listener instanceof IDataServicesListener_2 ) {
                    ((IDataServicesListener_2) listener).onAvailableServicesChanged(serviceList);
                } else if (listener instanceof IDataServicesListener) {
                    ((IDataServicesListener) listener).onAvailableServicesChanged(serviceList);
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
                AcsLog.d(LOG_TAG,
                        "RemoteException in notifyAvailableServicesChanged mListenerList");
            }
        }
        mListenerList.finishBroadcast();
    }

    /**
     * This function will provide the object received for the requested service
     * ID in getObject.
     *
     * @param serviceId:- Service id for the requested data object.
     * @param objectId:- Object id which was requested.
     * @param status:- Status of the getObject request.
     * @param object:- Bundle in which data object has been sent for this
     * service ID.
     */
    public synchronized void notifyGetDataObjectResponse(final int serviceId,
            final int objectId,
            final boolean status,
            final Bundle object) {

        // A service without an entry in mServiceInfo produces no callback at all.
        ServiceInfo ser = mServiceInfo.get(serviceId);
        if (ser == null) {
            return;
        }

        int mAccessCtr = ser.accessCtr;
        AcsLog.d(LOG_TAG, "DataServicesManagerImpl.notifyGetDataObjectResponse():serviceId = "
                + serviceId + " accessCtr = " + mAccessCtr);

        // Recipients come from the single list chosen by accessCtr, not from mListenerList.
        RemoteCallbackList<T> mCallBackList = getCallbackList(mAccessCtr); 
        int length_nclistener = mCallBackList.beginBroadcast();
        final ArrayList<String> subscribedApps = mDataConnMngr
                .getAppListForRegisteredService(serviceId);
        final List<String> appsList = mDataConnMngr.getAppListForSubscribedObject(
                objectId);
        for (int count = 0; count < length_nclistener; count++) {
            try {
                String consumerApp = (String) mCallBackList.getBroadcastCookie(count);

                // The cookie is the package name given to registerCallBack. An app gets the
                // response only if it is registered for the service. When the object's subscriber
                // list is non-empty, the app must also be on that list; a null or empty list lets
                // every app registered for the service through.
                if (subscribedApps != null && subscribedApps.contains(consumerApp)
                        && ((appsList == null)
                        || (appsList.size() == 0)
                        || appsList.contains(consumerApp))) {
                    android.os.IInterface listener = mCallBackList.getBroadcastItem(count);
                    // IDataServicesListener_2 is tested first, so a listener implementing both
                    // interfaces gets onReceivedDataObject rather than onGetDataObjectResponse.
                    if (listener instanceof IDataServicesListener_2) {
                        ((IDataServicesListener_2) listener).onReceivedDataObject(
                                serviceId,
                                objectId, status, object);
                    } else if (listener instanceof IDataServicesListener) {
                        ((IDataServicesListener) listener).onGetDataObjectResponse(serviceId,
                                objectId, status, object);
                    }
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
                AcsLog.d(LOG_TAG, "RemoteException in notifyGetDataObjectResponse");
            }
        }
        mCallBackList.finishBroadcast();

    }

    /**
     * This function will notify all the registered application's for a
     * particular service registration is success or failed it will return the
     * service id and status value which tells whether the service
     * registration is success (true) or failed(false).
     *
     * @param serviceId:- Service Id which application requests for
     * registration.
     * @param status:- Status of the registerToService.
     */
    public synchronized void notifyRegisterForService(final int serviceId,
            final boolean status) {
        AcsLog.d(LOG_TAG, "DataServicesManagerImpl.notifyRegisterForService() "
                + serviceId + " state " + status);
        ServiceInfo ser = mServiceInfo.get(serviceId);
        if (ser == null) {
            return;
        }
        int mAccessCtr = ser.accessCtr;
        // Every app in the chosen list is told, with no filtering by package, whether or not it
        // asked to register.
        RemoteCallbackList<T> mCallBackList = getCallbackList(mAccessCtr); 
        int length_nclistener = mCallBackList.beginBroadcast();
        for (int count = 0; count < length_nclistener; count++) {
            try {
                android.os.IInterface listener = mCallBackList.getBroadcastItem(count);
                if (listener instanceof IDataServicesListener_2) {
                    ((IDataServicesListener_2) listener).onRegisterForService(serviceId, status);
                } else if (listener instanceof IDataServicesListener) {
                    ((IDataServicesListener) listener).onRegisterForService(serviceId, status);
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
                AcsLog.d(
                        LOG_TAG,
                        "RemoteException in notifyRegisterForService mListenerList");
            }
        }
        mCallBackList.finishBroadcast();

    }

    /**
     * This function will notify all the application's registered for a service,
     * whether the setDataObjectResponse is success or failed and notifies the
     * status value which tells whether the set object is sucess(true) or
     * failed(false).
     *
     * @param serviceId:- The service ID for which setDataObjectresponse is
     * requested.
     * @param objectId:- The object ID for which setDataObjectResponse is
     * requested.
     * @param status:- Status of the setDataObjectResponse.
     */
    public synchronized void notifySetDataObjectResponse(final int serviceId,
            final int objectId,
            final boolean status) {
        AcsLog.d(LOG_TAG, "DataServicesManagerImpl.notifySetDataObjectResponse()");
        ServiceInfo ser = mServiceInfo.get(serviceId);
        if (ser == null) {
            return;
        }

        int mAccessCtr = ser.accessCtr;
        // As in notifyRegisterForService, every app in the chosen list gets the result with no
        // per-app filtering.
        RemoteCallbackList<T> mCallBackList = getCallbackList(mAccessCtr); 
        int length_nclistener = mCallBackList.beginBroadcast();
        for (int count = 0; count < length_nclistener; count++) {
            try {
                android.os.IInterface listener = mCallBackList.getBroadcastItem(count);
                if (listener instanceof IDataServicesListener_2) {
                    ((IDataServicesListener_2) listener)
                            .onSetDataObjectResponse(serviceId, objectId, status);
                } else if (listener instanceof IDataServicesListener) {
                    ((IDataServicesListener) listener)
                            .onSetDataObjectResponse(serviceId, objectId, status);
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
                AcsLog.d(
                        LOG_TAG,
                        "RemoteException in notifySetDataObjectResponse mListenerList");
            }
        }
        mCallBackList.finishBroadcast();

    }

    /**
     * This function notifies the application about the response of the
     * subscribe function.
     *
     * @param serviceId:- The service id for which subscribe object is
     * requested.
     * @param objectId:- The object id for which subscribe object is requested.
     * @param status:- status of the subscribeObject
     * @param majvalue:- The major version of the server which it follows
     * @param minValue:- Minor version of the server which it follows
     */
    public synchronized void notifySubscribeResponse(final int serviceId,
            final int objectId, final boolean status, final int majvalue, final int minValue) {
        AcsLog.d(LOG_TAG, "DataServicesManagerImpl.notifySubscribeResponse()");
        ServiceInfo ser = mServiceInfo.get(serviceId);
        if (ser == null) {
            return;
        }
        int mAccessCtr = ser.accessCtr;
        RemoteCallbackList<T> mCallBackList = getCallbackList(mAccessCtr); 
        int length_nclistener = mCallBackList.beginBroadcast();
        final ArrayList<String> subscribedApps = mDataConnMngr
                .getAppListForRegisteredService(serviceId);
        final List<String> appsList = mDataConnMngr.getAppListForSubscribedObject(objectId);
        for (int count = 0; count < length_nclistener; count++) {
            try {
                String consumerApp = (String) mCallBackList.getBroadcastCookie(count);

                // Unlike notifyGetDataObjectResponse, there is no fallback for an empty subscriber
                // list: an app must appear in both lists to be told.
                if (subscribedApps != null && subscribedApps.contains(consumerApp)
                        && appsList != null && appsList.contains(consumerApp)) {
                    android.os.IInterface listener = mCallBackList
                            .getBroadcastItem(count);
                    if (listener instanceof IDataServicesListener_2) {
                        ((IDataServicesListener_2) listener).onSubscribeResponse(serviceId,
                                objectId, status, majvalue, minValue);
                    } else if (listener instanceof IDataServicesListener) {
                        ((IDataServicesListener) listener).onSubscribeResponse(serviceId, objectId,
                                status, majvalue, minValue);
                    }
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
                AcsLog.d(LOG_TAG, "RemoteException in notifySubscribeResponse mListenerList");
            }
        }
        mCallBackList.finishBroadcast();

    }

   /**
     * This function notifies the application when server application on the
     * client device, requests for an update of the data object or the whole
     * data object being stored at the server application.
     * @param serviceId:- Service id for the requested data object.
     * @param objectId:- Object id which was requested.
     * @param isEntire:- Whole object or only the updated list of the object to
     *          be sent reliably
     */
    public synchronized void notifyUpdateObjectRequest(final int serviceId,
            final int objectId,
            final boolean isEntire) {
        AcsLog.d(LOG_TAG, "Enter updateObjectRequest: serviceID: " + serviceId
                + " objectId: " + objectId);

        // Goes to every registered app regardless of the service's accessCtr. Only
        // IDataServicesListener_2 listeners are called; plain IDataServicesListener ones are
        // skipped.
        int length_nclistener = mListenerList.beginBroadcast();
        AcsLog.d(LOG_TAG, "notifyUpdateObjectRequest():length_nclistener= "
                + length_nclistener);
        for (int count = 0; count < length_nclistener; count++) {
            try {
                android.os.IInterface listener = mListenerList.getBroadcastItem(count);
                if (listener instanceof IDataServicesListener_2) {
                    ((IDataServicesListener_2) listener).onDataObjectUpdateRequest(serviceId,
                            objectId, isEntire);
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
                AcsLog.d(LOG_TAG, "RemoteException in notifyUpdateObjectRequest");
            }
        }
        mListenerList.finishBroadcast();
    }

    /**
     * Register the callback listener.
     *
     * @param pkgName name
     * @param listener You must pass in an implementation of
     * <code>IDataServicesListener</code>
     */
    public void registerCallBack(final String pkgName,
            final T listener) {
        AcsLog.d(LOG_TAG, "registerCallBack()");
        Bundle certificationPermission = mCommonAPIService.getUpnpCommonApiUtil()
                .getApplicationCertificationStatus(pkgName);
        mClientprofileNode = TMClientProfileService.getClientProfileFromId(0);
        String upnpManufacturer = mCommonAPIService.getUpnpCommonApiUtil()
                .getApplicationCertifyingEntities(pkgName);
        // A null listener or package name registers nothing in any list.
        if (listener != null && pkgName != null) {
            // Certified apps are placed in extra lists on top of mListenerList. An app whose
            // certifying entity is "CCC" (any case) goes to mCerListenerList. One whose entity
            // equals the device manufacturer exactly goes to both manufacturer lists.
            if (certificationPermission != null
                    && certificationPermission.getBoolean("HAS_VALID_CERTIFICATE")
                    && upnpManufacturer != null) {
                if (upnpManufacturer.equalsIgnoreCase("CCC")) {
                    mCerListenerList.register(listener, pkgName);
                    AcsLog.d(LOG_TAG,
                            "registerCallBack mCerListenerList.register for HAS_VALID_CERTIFICATE");
                }
                if (upnpManufacturer.equals(mClientprofileNode.mManufacturer)) {
                    mManuSvcListenerList.register(listener, pkgName);
                    mManuListenerList.register(listener, pkgName);
                }
            }
            // Every app is added here with pkgName as cookie. The notify methods and unregister
            // match apps by this cookie.
            mListenerList.register(listener, pkgName);
            AcsLog.d(LOG_TAG,
                    "registerCallBack mListenerList.register for no certificate");
        }
        AcsLog.d(LOG_TAG, "registerCallBack() exit");
    }

    /**
     * Function call to register to a service.
     *
     * @param serviceID:- The service id to which a Consumer application has to
     * register
     * @param majorVer:- The major version of the client service.
     * @param minorVer:- Minor version of the client service.
     * @param isCertified:-
     * @param isPersistent:-
     */
    public void registerToService(final int serviceID,
            final int majorVer,
            final int minorVer,
            final boolean isCertified,
            final boolean isPersistent) {
        AcsLog.d(LOG_TAG, "DataServicesManagerImpl.registerToService() : Enter: serviceId="
                + serviceID + ", majorVer=" + majorVer + ", minorVer=" + minorVer);
        if (serviceID <= 0) {
            AcsLog.d(LOG_TAG, " returing as serviceId is 0");
            return;
        }

        // Ids outside both ranges, including 0x4000 between them, are ignored. Server-range ids
        // skip checkAccessControl; client-range ids must pass it.
        if (((serviceID >= CLIENT_SERVICE_START_ID) && (serviceID <= CLIENT_SERVICE_END_ID))
                || ((serviceID >= SERVER_SERVICE_START_ID)
                && (serviceID <= SERVER_SERVICE_END_ID))) {
            if ((((serviceID >= SERVER_SERVICE_START_ID) && (serviceID <= SERVER_SERVICE_END_ID))
                    || checkAccessControl(serviceID))
                    && mCommonAPIService.isTmsEngineStarted()) {
                if (null != mDataConnMngr) {
                    AcsLog.d(LOG_TAG, "registerToService() : mDataConnMngr is not null. so Registering");
                    // The two registerToService overloads differ only in the fourth argument given
                    // to DataConnMngr.register (2 here, 0 in the three-argument form).
                    mDataConnMngr.register(serviceID, majorVer, minorVer,
                            2, isCertified, isPersistent);
                }
            }
        }
    }

    /**
     * Function call to register to a service.
     *
     * @param serviceID:- The service id to which a Consumer application has to
     * register
     * @param majorVer:- The major version of the client service.
     * @param minorVer:- Minor version of the client service.
     */
    public void registerToService(final int serviceID,
            final int majorVer,
            final int minorVer) {
        AcsLog.d(LOG_TAG, "DataServicesManagerImpl.registerToService() : Enter: serviceId="
                + serviceID + ", majorVer=" + majorVer + ", minorVer=" + minorVer);
        if (serviceID <= 0) {
            AcsLog.d(LOG_TAG, " returing as serviceId is 0");
            return;
        }
        if (((serviceID >= CLIENT_SERVICE_START_ID) && (serviceID <= CLIENT_SERVICE_END_ID))
                || ((serviceID >= SERVER_SERVICE_START_ID)
                && (serviceID <= SERVER_SERVICE_END_ID))) {
            if ((((serviceID >= SERVER_SERVICE_START_ID) && (serviceID <= SERVER_SERVICE_END_ID))
                    || checkAccessControl(serviceID))
                    && mCommonAPIService.isTmsEngineStarted()) {
                if (null != mDataConnMngr) {
                    AcsLog.d(LOG_TAG, "registerToService() : mDataConnMngr is not null. so Registering");
                    mDataConnMngr.register(
                            serviceID, majorVer, minorVer, 0);
                }
            }
        }
        AcsLog.d(LOG_TAG, "DataServicesManager.registerToService() : Exit");
    }

    /**
     * To set the instance of the Dataconnmngr sent from the TMClientservice.
     *
     * @param dataconnmngr
     */
    public void setDataConnMngr(final DataConnMngr dataconnmngr) {
        AcsLog.d(LOG_TAG, "setDataConnMngr()");
        mDataConnMngr = dataconnmngr;
    }

    /**
     * Set Dataobject Response. This is required when isEntire Flag is set.
     * when updateObjectRequest is notified. notifyGetDataObjectRespose is
     * replied by application using the data buffer and by calling this funcion
     * this data object is sent to the over the TMS channel. If the isEntire
     * flag is set false then a diff updation over TMS channel happens and this
     * functions is not used.
     *
     * @param serviceId:- Service Id for the object which has sent by the app.
     * @param objectID:- Object ID for the object which has sent by the app.
     * @param xchangeObject:- Pointer where the address of the data buffer is
     * passed.
     */

    public void setDataObjectResponse(final int serviceId,
            final int objectID,
            final long xchangeObject) {
        AcsLog.d(LOG_TAG, "DataServicesManagerImpl.setDataObjectResponse() : Enter");
        if (serviceId <= 0) {
            AcsLog.d(LOG_TAG, " returing as serviceId is 0");
            return;
        }
        // Only server-range ids are accepted here. Unlike registerToService and setObject, they
        // still go through checkAccessControl, so the service needs an mServiceInfo entry that
        // grants access.
        if ((serviceId >= SERVER_SERVICE_START_ID) && (serviceId <= SERVER_SERVICE_END_ID)) {
            if (checkAccessControl(serviceId) && mCommonAPIService.isTmsEngineStarted()) {
                if (null != mDataConnMngr) {
                    AcsLog.d(LOG_TAG, "setObject() : mDataConnMngr is not null. so setting Object");
                    mDataConnMngr.setDataObjectResponse(serviceId,
                            objectID, xchangeObject);
                }
            }
        }
    }

    /**
     * This function transfers the data object to the TMClientservice for
     * sending it to the TMserver. This is called after getobjectResponse is
     * notified from the TMclientservice.
     *
     * @param serviceId:- Service id for the requested data object.
     * @param objectId:- Object id which was requested.
     * @param payload:- Data object which has been sent.
     */
    public void setObject(final int serviceId,
            final int objectId,
            final Bundle payload) {

        AcsLog.d(LOG_TAG, "DataServicesManagerImpl.setObject() : Enter");
        if (serviceId <= 0) {
            AcsLog.d(LOG_TAG, " returing as serviceId is 0");
            return;
        }
        if (((serviceId >= CLIENT_SERVICE_START_ID) && (serviceId <= CLIENT_SERVICE_END_ID))
                || ((serviceId >= SERVER_SERVICE_START_ID)
                && (serviceId <= SERVER_SERVICE_END_ID))) {
            // Same rule as registerToService: server-range ids bypass checkAccessControl, and
            // client-range ids must pass it.
            if ((((serviceId >= SERVER_SERVICE_START_ID)
                    && (serviceId <= SERVER_SERVICE_END_ID))
                    || checkAccessControl(serviceId))
                    && mCommonAPIService.isTmsEngineStarted()) {
                if (null != mDataConnMngr) {
                    AcsLog.d(LOG_TAG, "setObject() : mDataConnMngr is not null. so setting Object");
                    mDataConnMngr.setObject(serviceId, objectId, payload);
                }
            }
        }
    }

    /**
     * Function call used to update the service info which will be configured by
     * application.
     *
     * @param services:- Bundle consisting of the acl, service name of all the
     * services.
     */
    public void setServiceInfo(final List<Bundle> services) {
        AcsLog.d(LOG_TAG, "setServiceInfo enter");
        // Replaces the whole table rather than merging. A repeated SERVICE_ID keeps the last
        // bundle's entry. A missing ACCESS_CONTROL reads as 0 through Bundle.getInt, so the
        // service is listed by getAvailableServices but fails checkAccessControl.
        mServiceInfo.clear();
        for (int i = 0; i < services.size(); i++) {
            // serviceID is left at 0; the SparseArray key carries the id.
            ServiceInfo mService = new ServiceInfo();
            mService.serviceName = services.get(i)
                    .getString("SERVICE_NAME");
            mService.accessCtr = services.get(i)
                    .getInt("ACCESS_CONTROL");
            mServiceInfo.put(
                    services.get(i).getInt("SERVICE_ID"),
                    mService);
            AcsLog.d(LOG_TAG, "sName: " + mService.serviceName + " accessControl "
                    + mService.accessCtr
                    + " sid " + services.get(i).getInt("SERVICE_ID"));
        }
    }

    /**
     * Function call to update ServiceInfo from Client Service Apps List.
     *
     * @param serviceList:- List of service info.
     */
    public void setmServiceInfo(final List<ServiceInfo> serviceList) {
        // Also a full replacement. The ServiceInfo objects are stored as given, keyed by their
        // serviceID, so later changes to them by the caller show up here.
        mServiceInfo.clear();
        AcsLog.d(LOG_TAG, "setmServiceInfo:" +
                serviceList.size());
        for (ServiceInfo svc : serviceList) {
            AcsLog.d(LOG_TAG, "adding ServiceInfo:" +
                    svc.serviceName + ", id:" +
                    svc.serviceID);
            mServiceInfo.put(svc.serviceID, svc);
        }
    }

    /**
     * Function call to subscribe to a data object.
     *
     * @param serviceID:- The service Id for which data object has to be
     * subscribed.
     * @param objectID:- The object ID to which consumer app has to subscribe.
     */
    public void subscribeObject(final int serviceID, final int objectID) {
        AcsLog.d(LOG_TAG, "DataServicesManagerImpl.subscribeObject() : Enter "
                + "with servId = " + serviceID + "objid =" + objectID);
        if (serviceID <= 0) {
            AcsLog.d(LOG_TAG, " returing as serviceId is 0");
            return;
        }
        // As in getObject, only client-range ids that pass checkAccessControl are subscribed.
        if ((serviceID < CLIENT_SERVICE_START_ID) || (serviceID > CLIENT_SERVICE_END_ID)
                || !checkAccessControl(serviceID)) {
            return;
        }
        if (mCommonAPIService.isTmsEngineStarted()) {
            if (null != mDataConnMngr) {
                AcsLog.d(LOG_TAG, "subscribeObject() : mDataConnMngr is not null. so Subscribing");
                mDataConnMngr.subscribeObject(serviceID, objectID);
            }
        }
    }

    /**
     * Function call to unregister the callbacks of the consumer application
     * packages from all the listener lists.
     */
    public synchronized void unregister() {
        final String[] pkgName = mCommonAPIService.getConsumerAppPackageName();
        AcsLog.d(LOG_TAG, "DataServicesManagerImpl.unregister():pkgName : " +
                Arrays.toString(pkgName));
        if (pkgName == null) {
            AcsLog.d(LOG_TAG, "DataServicesManagerImpl.unregister():pkgName is null");
            return;
        }
        if (null != mListenerList) {
            int length_nclistener = mListenerList.beginBroadcast();
            // Indexes come from the snapshot taken by beginBroadcast, so unregistering inside the
            // loop does not shift them. The break removes at most one entry per package name in
            // each list.
            for (String name : pkgName) {
                for (int count = 0; count < length_nclistener; count++) {
                    T listener = mListenerList.getBroadcastItem(count);
                    if (name.equals(mListenerList.getBroadcastCookie(count))) {
                        mListenerList.unregister(listener);
                        break;
                    }
                }
            }
            mListenerList.finishBroadcast();
        }

        if (null != mCerListenerList) {
            int length_nclistener = mCerListenerList.beginBroadcast();
            for (String name : pkgName) {
                for (int count = 0; count < length_nclistener; count++) {
                    T listener = mCerListenerList.getBroadcastItem(count);
                    if (name.equals(mCerListenerList.getBroadcastCookie(count))) {
                        mCerListenerList.unregister(listener);
                        break;
                    }
                }
            }
            mCerListenerList.finishBroadcast();
        }
        if (null != mManuListenerList) {
            int length_nclistener = mManuListenerList.beginBroadcast();
            for (String name : pkgName) {
                for (int count = 0; count < length_nclistener; count++) {
                    T listener = mManuListenerList.getBroadcastItem(count);
                    if (name.equals(mManuListenerList.getBroadcastCookie(count))) {
                        mManuListenerList.unregister(listener);
                        break;
                    }
                }
            }
            mManuListenerList.finishBroadcast();
        }

        if (null != mManuSvcListenerList) {
            int length_nclistener = mManuSvcListenerList.beginBroadcast();
            for (String name : pkgName) {
                for (int count = 0; count < length_nclistener; count++) {
                    T listener = mManuSvcListenerList.getBroadcastItem(count);
                    if (name.equals(mManuSvcListenerList.getBroadcastCookie(count))) {
                        mManuSvcListenerList.unregister(listener);
                        break;
                    }
                }
            }
            mManuSvcListenerList.finishBroadcast();
        }

    }

    /**
     * Function call to unregister events from a particular service.
     *
     * @param serviceID:- The service Id from which the application has to
     * unregister.
     */
    public void unregisterFromService(final int serviceID) {
        AcsLog.d(LOG_TAG, "DataServicesManager.unregisterFromService() : Enter: serviceId=" + serviceID);
        if (serviceID <= 0) {
            AcsLog.d(LOG_TAG, " returing as serviceId is 0");
            return;
        }
        if (((serviceID >= CLIENT_SERVICE_START_ID) && (serviceID <= CLIENT_SERVICE_END_ID))
                || ((serviceID >= SERVER_SERVICE_START_ID)
                && (serviceID <= SERVER_SERVICE_END_ID))) {
            // Same range and access rule as registerToService.
            if ((((serviceID >= SERVER_SERVICE_START_ID) && (serviceID <= SERVER_SERVICE_END_ID))
                    || checkAccessControl(serviceID))
                    && mCommonAPIService.isTmsEngineStarted()) {
                if (null != mDataConnMngr) {
                    AcsLog.d(LOG_TAG, "unregisterFromService() : mDataConnMngr is not null. so UnRegistering");
                    mDataConnMngr.unRegister(serviceID);
                }
            }
        }

    }

    /**
     * Function call to unsubscribe to a particular data object.
     *
     * @param serviceID:- The service Id for which the data object has to be
     * unsubscribed.
     * @param objectID:- The object Id to which the data object has to be
     * unsubscribed.
     */
    public void unsubscribeObject(final int serviceID, final int objectID) {
        AcsLog.d(LOG_TAG, "DataServicesManagerImpl.unsubscribeObject() : Enter:: serviceId="
                + serviceID + ", objectid=" + objectID);
        if (serviceID <= 0) {
            AcsLog.d(LOG_TAG, " returing as serviceId is 0");
            return;
        }
        // As in subscribeObject, server-range ids are never passed on.
        if ((serviceID < CLIENT_SERVICE_START_ID) || (serviceID > CLIENT_SERVICE_END_ID)
                || !checkAccessControl(serviceID)) {
            return;
        }
        if (mCommonAPIService.isTmsEngineStarted()) {
            if (null != mDataConnMngr) {
                AcsLog.d(LOG_TAG, "unsubscribeObject() : mDataConnMngr is not null. so UnSubscribing");
                mDataConnMngr.unSubscribeObject(serviceID, objectID);
            }
        }
    }
}
// CHECKSTYLE:ON
