/*
 * Binder-facing certification service: each query and notification call is forwarded to one
 * CertificationManagerImpl typed for ICertificationListener, which owns the registered client
 * callbacks. handleEvent attaches the inner status listener to the UPnP common-API utility when
 * the service starts and detaches it when the service stops, so change events are only received
 * between those two events. When the utility reports a certification change, the inner listener
 * passes the package name on to notifyCertificationStatusChanged, which reaches only the clients
 * registered under that name.
 */
package com.samsung.android.drabefen.commonapi;

import android.os.Bundle;

import com.drabefen.android.commonapi.ICertificationListener;
import com.drabefen.android.commonapi.ICertificationManager;
import com.samsung.android.drabefen.util.AcsLog;

/**
 * Certification Manager to manage all certification based APIs.
 */
public class CertificationManager extends ICertificationManager.Stub implements
        ITMServerListener, ICertificationMngr {
    /**
     * Created once in the constructor with the same service helper this class holds, so both read
     * the same engine state and the same callback list serves every call.
     */
    public final CertificationManagerImpl<ICertificationListener> mCertificationMngrImpl;

    /**
     * Created once, so the very same object is passed to registerCommonApiCallBack on start and to
     * unRegisterCommonApiCallBack on stop.
     */
    public CertificationStatusChangeListener mCertificationStatusChangeListener;

    public CommonAPIService.CommonApiSvcManagerUtil mCommonAPIService;

    public static final String LOG_TAG = "TMSCertificationManager";

    public CertificationManager(CommonAPIService.CommonApiSvcManagerUtil mCommonAPIService) {
        this.mCommonAPIService = mCommonAPIService;
        mCertificationMngrImpl = new CertificationManagerImpl<ICertificationListener>(
                mCommonAPIService);
        mCertificationStatusChangeListener = new CertificationStatusChangeListener();
    }

    @Override
    public Bundle getApplicationCertificationInformation(String packageName) {

        AcsLog.d(LOG_TAG, "CertificationManager.getApplicationCertificationInformation()");
        return mCertificationMngrImpl.getApplicationCertificationInformation(packageName);
    }

    @Override
    public Bundle getApplicationCertificationStatus() {

        AcsLog.d(LOG_TAG, "CertificationManager.getApplicationCertificationStatus()");
        return mCertificationMngrImpl.getApplicationCertificationStatus();
    }

    @Override
    public String getApplicationCertifyingEntities() {

        AcsLog.d(LOG_TAG, "CertificationManager.getApplicationCertifyingEntities()");
        return mCertificationMngrImpl.getApplicationCertifyingEntities();
    }

    @Override
    public void handleEvent(Event ev) {
        // Null events and any event other than start or stop are ignored.
        if (ev != null) {
            if (ev == Event.SERVICE_STARTED) {
                AcsLog.d(LOG_TAG, "certificationManager.handleEvent(): engine is set");
                // The utility is looked up again on each event and the step is skipped when it is
                // null, so a start event that arrives before the utility exists registers nothing,
                // and nothing here retries later.
                if (mCommonAPIService.getUpnpCommonApiUtil() != null) {
                    mCommonAPIService.getUpnpCommonApiUtil()
                            .registerCommonApiCallBack(mCertificationStatusChangeListener);
                }
            } else if (ev == Event.SERVICE_STOPPED) {
                AcsLog.d(LOG_TAG, "certificationManager.handleEvent() engine is null");
                if (mCommonAPIService.getUpnpCommonApiUtil() != null) {
                    mCommonAPIService.getUpnpCommonApiUtil()
                            .unRegisterCommonApiCallBack(mCertificationStatusChangeListener);
                }
            }
        }

    }

    public void killListener() {
        AcsLog.d(LOG_TAG, "CertificationManager.killListener() : Enter");
        mCertificationMngrImpl.killListener();
    }

    @Override
    public void notifyCertStatusForAllPackage() {

        AcsLog.d(LOG_TAG, "CertificationManager.notifyAllPackage()");
        mCertificationMngrImpl.notifyCertStatusForAllPackage();
    }

    /**
     * Not part of the binder interface; called by the inner listener when the utility reports a
     * change for one package.
     */
    public void notifyCertificationStatusChanged(String packageName) {
        mCertificationMngrImpl.notifyCertificationStatusChanged(packageName);
    }

    /**
     * The package name becomes the callback's cookie in the impl's list, which is what later
     * per-package notification and unregister match against.
     */
    public void registerCallBack(String packageName, ICertificationListener callback) {

        AcsLog.d(LOG_TAG, "CertificationManager.registerCallBack()");
        mCertificationMngrImpl.registerCallBack(packageName, callback);
        AcsLog.d(LOG_TAG, "CertificationManager.registerCallBack() exit");
    }

    @Override
    public void unregister() {
        mCertificationMngrImpl.unregister();
    }

    /**
     * Receives result codes from the UPnP utility; only UPDATE_CERTIFICATION_STATUS_CHANGE is
     * acted on and every other code is dropped.
     */
    private class CertificationStatusChangeListener implements ICommonApiCallBack {
        @Override
        public void onEvent(ResultCode event, Object bundle) {
            switch (event) {
                case UPDATE_CERTIFICATION_STATUS_CHANGE: {
                    AcsLog.d(LOG_TAG,
                            "certificationManager.onEvent(): notifyCertificationStatusChanged");
                    // The payload of this event is cast to String and used as the package name; a
                    // payload of another type would throw ClassCastException here.
                    notifyCertificationStatusChanged((String) bundle);
                    break;
                }
                default:
                    break;
            }
        }
    }

}
