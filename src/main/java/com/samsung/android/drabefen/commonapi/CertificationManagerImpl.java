/*
 * Keeps a RemoteCallbackList of client listeners, each registered with its package name as cookie,
 * and answers certification queries by asking the UPnP common-API utility. When the engine is not
 * started, a needed package name or the utility is missing, or the utility returns null, the
 * queries return fixed "Not Available" or false defaults instead of null, except for the
 * identifier list. The notify methods walk the list between beginBroadcast and finishBroadcast
 * while holding the object lock, calling the ICertificationListener_2 method where a client
 * implements it and otherwise the ICertificationListener one. unregister drops callbacks whose
 * cookie matches one of the consumer package names the service helper reports.
 */
package com.samsung.android.drabefen.commonapi;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.drabefen.android.commonapi.ICertificationListener;
import com.drabefen.android.commonapi.ICertificationListener_2;
import com.samsung.android.drabefen.util.AcsLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Certification Manager to manage all certification based APIs.
 */
public class CertificationManagerImpl<T extends IInterface> {

    /**
     * Each entry's cookie is the package name given to registerCallBack; the notify and unregister
     * methods read it back with getBroadcastCookie to choose entries.
     */
    public final RemoteCallbackList<T> mClinetListener;

    public static final String LOG_TAG = "CertificationManagerImpl";

    public CommonAPIService.CommonApiSvcManagerUtil mCommonAPIService;

    public CertificationManagerImpl(CommonAPIService.CommonApiSvcManagerUtil mCommonAPIService) {
        this.mCommonAPIService = mCommonAPIService;
        mClinetListener = new RemoteCallbackList<T>();
    }

    /**
     * Asks about a consumer package on behalf of a caller-given host package rather than the
     * service's own; only the host name is null-checked, and the utility takes the consumer first
     * and the host second.
     */
    public Bundle getAnyApplicationCertificationInformation(String hostPackageName,
            String consumePackage) {

        AcsLog.d(LOG_TAG,
                "CertificationManagerImpl.getAnyApplicationCertificationInformation()");
        Bundle mBundle = null;

        if (mCommonAPIService.isTmsEngineStarted() && hostPackageName != null
                && mCommonAPIService.getUpnpCommonApiUtil() != null) {

            mBundle = mCommonAPIService.getUpnpCommonApiUtil()
                    .getApplicationCertificationInformation(consumePackage, hostPackageName);

        } else {
            AcsLog.d(
                    LOG_TAG,
                    "Returning default values because packagename or getUpnpCommonApiUtil is null ");
            // Defaults set ENTITY, RESTRICTED and NONRESTRICTED to "Not Available" and CERTIFIED
            // to false, the same four keys the null check below fills, so the caller never
            // receives null.
            mBundle = new Bundle();
            mBundle.putString("ENTITY", "Not Available");
            mBundle.putBoolean("CERTIFIED", false);
            mBundle.putString("RESTRICTED", "Not Available");
            mBundle.putString("NONRESTRICTED", "Not Available");
        }

        // Covers the case where the utility was reached but returned null.
        if (mBundle == null) {
            mBundle = new Bundle();
            mBundle.putString("ENTITY", "Not Available");
            mBundle.putBoolean("CERTIFIED", false);
            mBundle.putString("RESTRICTED", "Not Available");
            mBundle.putString("NONRESTRICTED", "Not Available");
        }

        return mBundle;
    }

    /**
     * Status of an arbitrary package; the defaults here store both keys as the String "Not
     * Available", while getApplicationCertificationStatus stores the same keys as boolean false,
     * so readers of these keys must handle either type.
     */
    public Bundle getAnyApplicationCertificationStatus(String packageName) {

        AcsLog.d(LOG_TAG,
                "CertificationManagerImpl.getAnyApplicationCertificationStatus()");
        Bundle mBundle = null;

        if (mCommonAPIService.isTmsEngineStarted() && packageName != null
                && mCommonAPIService.getUpnpCommonApiUtil() != null) {
            mBundle = mCommonAPIService.getUpnpCommonApiUtil()
                    .getApplicationCertificationStatus(packageName);
        } else {
            AcsLog
                    .d(LOG_TAG,
                            "Returning default values because package name or getUpnpCommonApiUtil is null ");
            mBundle = new Bundle();
            mBundle.putString("HAS_VALID_CERTIFICATE", "Not Available");
            mBundle.putString("ADVERTISED_AS_CERTIFIEDAPP", "Not Available");
        }

        if (mBundle == null) {
            mBundle = new Bundle();
            mBundle.putString("HAS_VALID_CERTIFICATE", "Not Available");
            mBundle.putString("ADVERTISED_AS_CERTIFIEDAPP", "Not Available");
        }

        return mBundle;
    }

    public String
            getAnyApplicationCertifyingEntities(String packageName) {

        AcsLog.d(LOG_TAG,
                "CertificationManagerImpl.getAnyApplicationCertifyingEntities()");
        String certifyingEntity = null;

        // The null check is on the service's own package name, not on the packageName argument,
        // which is passed to the utility as given.
        if (mCommonAPIService.isTmsEngineStarted() && mCommonAPIService.getAppPackageName() != null
                && mCommonAPIService.getUpnpCommonApiUtil() != null) {
            certifyingEntity = mCommonAPIService.getUpnpCommonApiUtil()
                    .getApplicationCertifyingEntities(packageName);
            // A null answer from the utility becomes "Not Available", so this method never returns
            // null.
            if (certifyingEntity == null)
                certifyingEntity = "Not Available";
        } else {
            AcsLog
                    .d(LOG_TAG,
                            "CertificationManagerImpl.getAnyApplicationCertifyingEntities() : Package or getUpnpCommonApiUtil is null");
            certifyingEntity = "Not Available";
        }

        return certifyingEntity;

    }

    /**
     * The service's own package acts as host and the argument is the consumer being asked about,
     * mirroring getAnyApplicationCertificationInformation with a fixed host.
     */
    public Bundle getApplicationCertificationInformation(String packageName) {

        AcsLog.d(LOG_TAG, "CertificationManagerImpl.getApplicationCertificationInformation()");
        Bundle mBundle = null;
        String hostPackage = null;

        hostPackage = mCommonAPIService.getAppPackageName();

        if (mCommonAPIService.isTmsEngineStarted() && hostPackage != null
                && mCommonAPIService.getUpnpCommonApiUtil() != null) {

            mBundle = mCommonAPIService.getUpnpCommonApiUtil()
                    .getApplicationCertificationInformation(packageName, hostPackage);

        } else {
            AcsLog.d(LOG_TAG,
                    "Returning default values because packname or getUpnpCommonApiUtil is null ");
            mBundle = new Bundle();
            mBundle.putString("ENTITY", "Not Available");
            mBundle.putBoolean("CERTIFIED", false);
            mBundle.putString("RESTRICTED", "Not Available");
            mBundle.putString("NONRESTRICTED", "Not Available");
        }

        if (mBundle == null) {
            mBundle = new Bundle();
            mBundle.putString("ENTITY", "Not Available");
            mBundle.putBoolean("CERTIFIED", false);
            mBundle.putString("RESTRICTED", "Not Available");
            mBundle.putString("NONRESTRICTED", "Not Available");
        }

        return mBundle;
    }

    /**
     * Reports status for the service's own package only, with boolean false defaults for both
     * keys.
     */
    public Bundle getApplicationCertificationStatus() {

        AcsLog.d(LOG_TAG, "CertificationManagerImpl.getApplicationCertificationStatus()");
        Bundle mBundle = null;
        String packageName = mCommonAPIService.getAppPackageName();
        AcsLog.d(LOG_TAG, "getAppPackageName" + packageName);

        if (mCommonAPIService.isTmsEngineStarted() && packageName != null
                && mCommonAPIService.getUpnpCommonApiUtil() != null) {
            mBundle = mCommonAPIService.getUpnpCommonApiUtil()
                    .getApplicationCertificationStatus(packageName);
        } else {
            AcsLog
                    .d(LOG_TAG,
                            "Returning default values because packname or getUpnpCommonApiUtil is null ");
            mBundle = new Bundle();
            mBundle.putBoolean("HAS_VALID_CERTIFICATE", false);
            mBundle.putBoolean("ADVERTISED_AS_CERTIFIEDAPP", false);
        }

        if (mBundle == null) {
            mBundle = new Bundle();
            mBundle.putBoolean("HAS_VALID_CERTIFICATE", false);
            mBundle.putBoolean("ADVERTISED_AS_CERTIFIEDAPP", false);
        }

        return mBundle;
    }

    /**
     * Same flow as getAnyApplicationCertifyingEntities but always for the service's own package;
     * never returns null.
     */
    public String getApplicationCertifyingEntities() {

        AcsLog.d(LOG_TAG, "CertificationManagerImpl.getApplicationCertifyingEntities()");
        String certifyingEntity = null;
        String packageName = mCommonAPIService.getAppPackageName();
        if (mCommonAPIService.isTmsEngineStarted() && mCommonAPIService.getAppPackageName() != null
                && mCommonAPIService.getUpnpCommonApiUtil() != null) {
            certifyingEntity = mCommonAPIService.getUpnpCommonApiUtil()
                    .getApplicationCertifyingEntities(packageName);
            if (certifyingEntity == null)
                certifyingEntity = "Not Available";
        } else {
            AcsLog
                    .d(LOG_TAG,
                            "CertificationManagerImpl.getApplicationCertifyingEntities() : Package or getUpnpCommonApiUtil is null");
            certifyingEntity = "Not Available";
        }

        return certifyingEntity;

    }

    /**
     * Returns null when the engine is not started, the utility is missing, or the utility itself
     * returns null; otherwise the utility's list is returned as is, with no default list.
     */
    public List<String> getCertifiedApplicationsIdentifierList() {
        AcsLog.d(LOG_TAG,
                        "CertificationManagerImpl.getCertifiedApplicationsIdentifierList()");
        List<String> packageList = null;
        if (mCommonAPIService.isTmsEngineStarted()
                && mCommonAPIService.getUpnpCommonApiUtil() != null) {
            packageList = mCommonAPIService.getUpnpCommonApiUtil()
                    .getCertifiedApplicationsIdentifierList();
            if (packageList == null)
                return null;
            else
                return packageList;
        } else {
            AcsLog.d(LOG_TAG,
                    "Returning default values because getUpnpCommonApiUtil is null ");
        }
        return null;
    }

    public void killListener() {
        AcsLog.d(LOG_TAG, "CertificationManagerImpl.killListener() : Enter");
        // RemoteCallbackList.kill unregisters every callback and disables the list, so later
        // registerCallBack calls no longer add entries.
        mClinetListener.kill();
    }

    /**
     * Synchronized because a RemoteCallbackList allows one broadcast at a time; a second
     * beginBroadcast before finishBroadcast throws IllegalStateException.
     */
    public synchronized void notifyCertStatusForAllPackage() {

        AcsLog.d(LOG_TAG, "CertificationManagerImpl.notifyAllPackage()");

        ICertificationListener certificationListener = null;

        ICertificationListener_2 certificationListener_2 = null;

        // beginBroadcast takes a snapshot of the registered callbacks and returns its size;
        // getBroadcastItem indexes into that snapshot.
        int noOfClient = mClinetListener.beginBroadcast();

        for (int i = 0; i < noOfClient; i++) {

            try {
                AcsLog
                        .d(LOG_TAG,
                                "CertificationManagerImpl.notifyAllPackage() : notifying callback");
                T clientListener = mClinetListener.getBroadcastItem(i);

                // The newer interface is tested first so a client implementing it gets that call,
                // with the older interface as fallback; a client implementing neither is skipped.
                if (clientListener instanceof ICertificationListener_2) {
                    certificationListener_2 = (ICertificationListener_2) clientListener;
                    certificationListener_2.onCertificationStatusChanged();
                } else {
                    if (clientListener instanceof ICertificationListener) {
                        certificationListener = (ICertificationListener) clientListener;
                        certificationListener.onCertificationStatusChanged();
                    }
                }
            } catch (RemoteException e) {
                // A failing client is only logged, and the loop goes on to notify the rest.
                AcsLog
                        .d(LOG_TAG,
                                "CertificationManagerImpl.notifyAllPackage() : Exception in notifying callback");
                e.printStackTrace();
            }
        }

        // Must follow every beginBroadcast, or the next broadcast on this list fails.
        mClinetListener.finishBroadcast();

    }

    public synchronized void notifyCertificationStatusChanged(String packageName) {

        String pkgName;

        ICertificationListener certificationListener = null;

        ICertificationListener_2 certificationListener_2 = null;

        int endIndex = mClinetListener.beginBroadcast();
        for (int i = 0; i < endIndex; i++) {

            try {
                // registerCallBack only registers with a non-null package name, so cookies added
                // there are non-null for the equals call below.
                pkgName = (String) mClinetListener.getBroadcastCookie(i);
                // Exact, case-sensitive match: with clients registered under "com.a" and "com.b",
                // a change for "com.a" notifies only the first.
                if (pkgName.equals(packageName)) {
                    AcsLog.d(LOG_TAG,
                            "CertificationManagerImpl.notifyAudioBlocked() for package:"
                                    + packageName);
                    T clientListener = mClinetListener.getBroadcastItem(i);
                    if (clientListener instanceof ICertificationListener_2) {
                        certificationListener_2 = (ICertificationListener_2) clientListener;
                        certificationListener_2.onCertificationStatusChanged();
                    } else {
                        if (clientListener instanceof ICertificationListener) {
                            certificationListener = (ICertificationListener) clientListener;
                            certificationListener.onCertificationStatusChanged();
                        }
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
        mClinetListener.finishBroadcast();
    }

    public synchronized void notifyCertifiedApplicationsListChanged(String applicationsIdentifiers) {
        int endIndex = mClinetListener.beginBroadcast();
        // Splits on commas with no trimming and drops trailing empty parts: "a,b," gives [a, b],
        // "a, b" gives [a, " b"], and "" gives one empty string.
        ArrayList<String> packageList = new ArrayList<String>(
                Arrays.asList(applicationsIdentifiers.split(",")));
        for (int i = 0; i < endIndex; i++) {
            try {
                T clientListener = mClinetListener.getBroadcastItem(i);
                // Only clients of the newer interface receive the list; clients of the older
                // interface are skipped without a call.
                if (clientListener instanceof ICertificationListener_2) {
                    ICertificationListener_2 mCertificateStatusListener = (ICertificationListener_2) clientListener;
                    mCertificateStatusListener.onCertifiedApplicationListChanged(packageList);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        mClinetListener.finishBroadcast();
    }

    /**
     * A null callback or package name is ignored without any error, so nothing is registered and
     * the caller is not told.
     */
    public void registerCallBack(String packageName, T callback) {

        AcsLog.d(LOG_TAG, "CertificationManagerImpl.registerCallBack()");
        if (callback != null && packageName != null) {
            mClinetListener.register(callback, packageName);
        }
        AcsLog.d(LOG_TAG, "CertificationManagerImpl.registerCallBack() exit");

    }

    /**
     * Removes callbacks for the consumer packages the service helper reports; when it reports null
     * nothing is removed.
     */
    public synchronized void unregister() {
        String[] pkgNames = mCommonAPIService.getConsumerAppPackageName();
        AcsLog.d(LOG_TAG,
                        "CertificationManagerImpl.unregister():pkgName= "
                                + Arrays.toString(pkgNames));

        if (null == pkgNames) {
            return;
        }

        String pkgName;

        if (mClinetListener != null) {
            // The broadcast snapshot keeps indexes stable while entries are unregistered inside
            // the loop, since removal changes the live list, not the snapshot.
            int endIndex = mClinetListener.beginBroadcast();
            for (String item : pkgNames) {
                for (int i = 0; i < endIndex; i++) {
                    pkgName = (String) mClinetListener.getBroadcastCookie(i);
                    // The break removes only the first matching entry per name: with names
                    // {"com.a"} and two callbacks both under "com.a", one is removed and the other
                    // stays registered.
                    if (item.equals(pkgName)) {
                        mClinetListener.unregister(mClinetListener.getBroadcastItem(i));
                        break;
                    }
                }
            }
            mClinetListener.finishBroadcast();
        }
    }

}
