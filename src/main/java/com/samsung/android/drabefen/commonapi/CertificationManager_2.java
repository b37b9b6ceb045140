/*
 * Exposes application-certification queries to client apps through the ICertificationManager_2
 * Binder stub and forwards every query, notification and listener call to one
 * CertificationManagerImpl typed for ICertificationListener_2. Change events reach clients by a
 * fixed route: handleEvent(SERVICE_STARTED) registers an inner listener with the UPnP common-API
 * utility, that listener turns status or list updates into notify calls, and the impl broadcasts
 * them to registered clients. SERVICE_STOPPED detaches the same listener instance, so nothing is
 * forwarded while the service is stopped.
 */
package com.samsung.android.drabefen.commonapi;

import android.os.Bundle;

import com.drabefen.android.commonapi.ICertificationListener_2;
import com.drabefen.android.commonapi.ICertificationManager_2;
import com.samsung.android.drabefen.util.AcsLog;

import java.util.List;

public class CertificationManager_2 extends ICertificationManager_2.Stub implements ITMServerListener,
        ICertificationMngr {
    public static final String LOG_TAG = "TMSCertificationManager_2";

    /**
     * Service helper shared with the impl; handleEvent uses it to reach the UPnP common-API
     * utility.
     */
    public CommonAPIService.CommonApiSvcManagerUtil mCommonAPIService_2;

    /**
     * One instance is created per manager and passed to both register and unregister, so a stop
     * event removes exactly the listener a start event added.
     */
    public CertificationStatusChangeListener mCertificationStatusChangeListener;

    /**
     * Holds the client listener list and does the real work; every Binder method below only logs
     * and delegates here.
     */
    public final CertificationManagerImpl<ICertificationListener_2> mCertificationMngrImpl;

    /**
     * Listener is built here so it exists before the first handleEvent; the impl gets the same
     * service helper as this class.
     */
    public CertificationManager_2(CommonAPIService.CommonApiSvcManagerUtil mCommonAPIService) {
        super();
        mCommonAPIService_2 = mCommonAPIService;
        mCertificationMngrImpl = new CertificationManagerImpl<ICertificationListener_2>(mCommonAPIService);
        mCertificationStatusChangeListener = new CertificationStatusChangeListener();
    }

    /**
     * The returned Bundle comes unchanged from the impl, including whatever it returns for an
     * unknown package.
     */
    @Override
    public Bundle getAnyApplicationCertificationInformation(String packageName, String callingPkgName) {
        AcsLog.d(LOG_TAG, "CertificationManager.getAnyApplicationCertificationInformation()");
        return mCertificationMngrImpl.getAnyApplicationCertificationInformation(packageName, callingPkgName);
    }

    @Override
    public Bundle getAnyApplicationCertificationStatus(String AppIdentifier) {
        AcsLog.d(LOG_TAG, "CertificationManager.getAnyApplicationCertificationStatus()");
        return mCertificationMngrImpl.getAnyApplicationCertificationStatus(AppIdentifier);
    }

    @Override
    public String getAnyApplicationCertifyingEntities(String packageName) {
        AcsLog.d(LOG_TAG, "CertificationManager.getAnyApplicationCertifyingEntities()");
        return mCertificationMngrImpl.getAnyApplicationCertifyingEntities(packageName);
    }

    /**
     * Unlike the getAny variants, this form takes only the caller's own package name, and the two
     * methods below take none.
     */
    @Override
    public Bundle getApplicationCertificationInformation(String callingPkgName) {
        AcsLog.d(LOG_TAG, "getApplicationCertificationInformation()");
        return mCertificationMngrImpl.getApplicationCertificationInformation(callingPkgName);
    }

    @Override
    public Bundle getApplicationCertificationStatus() {
        AcsLog.d(LOG_TAG, "getApplicationCertificationStatus()");
        return mCertificationMngrImpl.getApplicationCertificationStatus();
    }

    @Override
    public String getApplicationCertifyingEntities() {
        AcsLog.d(LOG_TAG, "getApplicationCertifyingEntities()");
        return mCertificationMngrImpl.getApplicationCertifyingEntities();
    }

    @Override
    public List<String> getCertifiedApplicationsIdentifierList() {
        AcsLog.d(LOG_TAG, "CertificationManager.getCertifiedApplicationsIdentifierList()");
        return mCertificationMngrImpl.getCertifiedApplicationsIdentifierList();
    }

    /**
     * Null events and events other than start and stop are ignored.
     */
    @Override
    public void handleEvent(Event event) {
        if (event != null) {
            if (event == Event.SERVICE_STARTED) {
                AcsLog.d(LOG_TAG, "handleEvent(): engine is set");
                // If the utility is absent at start, the listener is never registered, and clients
                // get no change callbacks until a later start event finds it.
                if (mCommonAPIService_2.getUpnpCommonApiUtil() != null) {
                    mCommonAPIService_2.getUpnpCommonApiUtil().registerCommonApiCallBack(
                            mCertificationStatusChangeListener);
                }
            } else if (event == Event.SERVICE_STOPPED) {
                AcsLog.d(LOG_TAG, "handleEvent() engine is null");
                if (mCommonAPIService_2.getUpnpCommonApiUtil() != null) {
                    mCommonAPIService_2.getUpnpCommonApiUtil().unRegisterCommonApiCallBack(
                            mCertificationStatusChangeListener);
                }
            }
        }
    }

    public void killListener() {
        AcsLog.d(LOG_TAG, "CertificationManager_2.killListener() : Enter");
        mCertificationMngrImpl.killListener();

    }

    @Override
    public void notifyCertStatusForAllPackage() {
        AcsLog.d(LOG_TAG, "CertificationManager_2.notifyAllPackage()");
        mCertificationMngrImpl.notifyCertStatusForAllPackage();
    }

    /**
     * Also called by the inner listener below; the string is passed through without checks.
     */
    public void notifyCertificationStatusChanged(String certStatus) {
        mCertificationMngrImpl.notifyCertificationStatusChanged(certStatus);
    }

    public void notifyCertifiedApplicationsListChanged(String pkgName) {
        mCertificationMngrImpl.notifyCertifiedApplicationsListChanged(pkgName);
    }

    /**
     * Package name and listener go to the impl, which uses the package name later to find
     * listeners to remove.
     */
    public void registerCallBack(String packageName, ICertificationListener_2 callBack) {
        AcsLog.d(LOG_TAG, "registerCallBack(): enter");
        mCertificationMngrImpl.registerCallBack(packageName, callBack);
        AcsLog.d(LOG_TAG, "registerCallBack() exit");
    }

    @Override
    public void unregister() {
        mCertificationMngrImpl.unregister();
    }

    /**
     * For both handled event types the response must be a String, because the cast is unchecked
     * and anything else throws ClassCastException.
     */
    private class CertificationStatusChangeListener implements ICommonApiCallBack {
        @Override
        public void onEvent(ResultCode eventType, Object response) {
            switch (eventType) {
            case UPDATE_CERTIFICATION_STATUS_CHANGE:
                AcsLog.d(LOG_TAG, "onEvent(): notifyCertificationStatusChanged");
                notifyCertificationStatusChanged((String) response);
                break;
            case UPDATE_CERTIFIED_APPLICATION_IDENTIFIER_LIST_CHANGE:
                AcsLog.d(LOG_TAG, "certificationManager.onEvent(): notifyCertifiedApplicationsListChanged");
                notifyCertifiedApplicationsListChanged((String) response);
                break;

            // Other result codes are dropped, so only these two kinds of update reach clients.
            default:
                break;
            }

        }
    }

}
