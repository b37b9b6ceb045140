/*
 * Answers app certification queries and sends out certification change events, using a
 * TMSAppManager lookup. Query methods resolve a package name to its TMSAppInfo and return null for
 * unknown or uncertified packages. Otherwise they read the certifying entity list into Bundles,
 * lists or a comma-joined string. With no manager present they return fixed defaults or null. The
 * three notify methods pass a string and a result code to each registered ICommonApiCallBack. One
 * shared instance is created by getUpnpCommonApiUtil and torn down by deinit, which also drops the
 * manager and the callback list.
 */
package com.samsung.android.drabefen.upnpdevice;

import android.os.Bundle;

import com.samsung.android.drabefen.appmanager.TMSAppInfo;
import com.samsung.android.drabefen.appmanager.TMSAppManager;
import com.samsung.android.drabefen.commonapi.ICommonApiCallBack;
import com.samsung.android.drabefen.util.AcsLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UpnpCommonApiUtil {

    /* Android TAG */
    public static final String TAG = "TMSUpnpCommonApiUtil";

    /**
     * May be null, in which case each query method takes its no-manager branch instead of looking
     * up packages.
     */
    public TMSAppManager mTmsAppManager = null;

    /**
     * Registered listeners, in registration order. Duplicates and null entries are kept, and the
     * notify methods skip nulls. deinit sets this to null.
     */
    public ArrayList<ICommonApiCallBack> mCommonApiCallBack = null;


    /* To save singleton instance */
    public volatile static UpnpCommonApiUtil sUpnpCommonApiUtil = null;

    public UpnpCommonApiUtil(TMSAppManager mTmsAppManager) {
        this.mTmsAppManager = mTmsAppManager;
        mCommonApiCallBack = new ArrayList<ICommonApiCallBack>();
    }

    /**
     * Clears the fields of the old instance as well as the static reference. Anyone still holding
     * that old instance sees a null manager and a null list, so its queries take their no-manager
     * branch and its notify methods do nothing.
     */
    public synchronized static void deinit() {
        if (sUpnpCommonApiUtil != null) {
            sUpnpCommonApiUtil.mTmsAppManager = null;
            sUpnpCommonApiUtil.mCommonApiCallBack = null;
            sUpnpCommonApiUtil = null;
        }
    }

    /**
     * The argument is used only when no instance exists. Later calls return the existing instance
     * with its original manager. After deinit, the next call builds a fresh instance with an empty
     * callback list.
     */
    public static UpnpCommonApiUtil getUpnpCommonApiUtil(TMSAppManager mTmsAppManager) {
        if (sUpnpCommonApiUtil == null) {
            sUpnpCommonApiUtil = new UpnpCommonApiUtil(mTmsAppManager);
        }
        return sUpnpCommonApiUtil;
    }

    /**
     * Each callback receives UPDATE_CERTIFICATION_STATUS_CHANGE with sVal unchanged, on the
     * caller's thread and in list order. A callback that registers or unregisters during onEvent
     * changes the list mid-iteration, and the for-each then throws
     * ConcurrentModificationException.
     */
    public void acmsAppStateChanged(String sVal) {
        AcsLog.d(TAG, "Enter acmsAppStateChanged " + sVal);
        if (mCommonApiCallBack != null) {
            AcsLog.d(TAG, "mCommonApiCallBack is not null");
            for (ICommonApiCallBack cb : mCommonApiCallBack) {
                if (cb != null) {
                    cb.onEvent(ICommonApiCallBack.ResultCode.UPDATE_CERTIFICATION_STATUS_CHANGE, sVal);
                }
            }
        }
        AcsLog.d(TAG, "Exit acmsAppStateChanged ");

    }

    /**
     * Same fan-out as acmsAppStateChanged, with
     * UPDATE_CERTIFIED_APPLICATION_IDENTIFIER_LIST_CHANGE as the code.
     */
    public void acmsCertifiedAppIdentifierListChanged(String sVal) {
        AcsLog.d(TAG, "Enter acmsAppIdListChanged " + sVal);
        if (mCommonApiCallBack != null) {
            AcsLog.d(TAG, "mCommonApiCallBack is not null");
            for (ICommonApiCallBack cb : mCommonApiCallBack) {
                if (cb != null) {
                    cb.onEvent(ICommonApiCallBack.ResultCode.UPDATE_CERTIFIED_APPLICATION_IDENTIFIER_LIST_CHANGE,
                            sVal);
                }
            }
        }
        AcsLog.d(TAG, "Exit acmsAppIdListChanged ");
    }

    /**
     * Same fan-out as acmsAppStateChanged, with UPDATE_APP_PACKAGE_NAME_CHANGE as the code.
     */
    public void appPackageChanged(String sVal) {
        AcsLog.d(TAG, "Enter appPackageChanged " + sVal);
        if (mCommonApiCallBack != null) {
            AcsLog.d(TAG, "mCommonApiCallBack is not null");
            for (ICommonApiCallBack cb : mCommonApiCallBack) {
                if (cb != null) {
                    cb.onEvent(ICommonApiCallBack.ResultCode.UPDATE_APP_PACKAGE_NAME_CHANGE, sVal);
                }
            }
        }
        AcsLog.d(TAG, "Exit appPackageChanged ");
    }

    /**
     * With no manager, returns all four keys with CERTIFIED false and single-space strings. An
     * unknown or uncertified package gives null. No entity list, or no matching entity, gives only
     * ENTITY plus CERTIFIED false. A match gives all four keys taken from that entity.
     */
    public Bundle getApplicationCertificationInformation(String entity, String packageName) {
        AcsLog.d(TAG, "Enter getApplicationCertificationStatus for package" + packageName);

        if (mTmsAppManager == null) {
            AcsLog.d(TAG,
                    "mTmsAppManager object is null..!"
                            + " So, returning default values for getApplicationCertificationInformation");
            Bundle bundle = new Bundle();
            bundle.putString("ENTITY", " ");
            bundle.putBoolean("CERTIFIED", false);
            bundle.putString("RESTRICTED", " ");
            bundle.putString("NONRESTRICTED", " ");
            AcsLog.d(TAG,
                    "mTmsAppManager object is null..!"
                            + " So, returned default values for getApplicationCertificationInformation ");
            return bundle;
        }
        TMSAppInfo appInfo = mTmsAppManager.getAppInfoFromAppName(packageName);
        if (appInfo == null) {
            AcsLog.e(TAG, "Package does not exists :" + packageName);
            return null;
        }
        if (!appInfo.flagCertified) {
            AcsLog.e(TAG, "Application is not certified : " + packageName);
            return null;
        }
        Bundle bundle = new Bundle();
        List<TMSAppInfo.AppCertEntityInfo> appCertEntityInfoList = (appInfo.mAppCertInfo == null) ? null
                : appInfo.mAppCertInfo.mAppCertificateEntityInfo;
        if (appCertEntityInfoList == null) {
            bundle.putString("ENTITY", entity);
            bundle.putBoolean("CERTIFIED", false);
            return bundle;
        }
        Iterator<TMSAppInfo.AppCertEntityInfo> itrEntiyInfo = appCertEntityInfoList.iterator();
        // The first entity whose name equals the requested one wins; for example, entity B against
        // entries A, B, B returns the first B. entity must be non-null once an entity list exists,
        // since entity.equals is called on it.
        while (itrEntiyInfo.hasNext()) {
            TMSAppInfo.AppCertEntityInfo appcertInfoList = itrEntiyInfo.next();
            if (entity.equals(appcertInfoList.mEntityName)) {
                bundle.putString("ENTITY", appcertInfoList.mEntityName);
                bundle.putBoolean("CERTIFIED", true);
                bundle.putString("RESTRICTED", appcertInfoList.mRestricted);
                bundle.putString("NONRESTRICTED", appcertInfoList.mNonrestricted);
                return bundle;
            }
        }
        bundle.putString("ENTITY", entity);
        bundle.putBoolean("CERTIFIED", false);
        return bundle;
    }

    public List<String> getApplicationCertificationServiceList(String packageName) {
        AcsLog.d(TAG, "Enter getApplicationCertificationServiceList for package" + packageName);
        if (mTmsAppManager == null) {
            AcsLog.d(TAG,
                    "mTmsAppManager object is null..!"
                            + " So, returning null values for getApplicationCertificationServiceList");
            return null;
        }
        TMSAppInfo appInfo = mTmsAppManager.getAppInfoFromAppName(packageName);
        if (appInfo == null) {
            AcsLog.e(TAG, "Package does not exists :" + packageName);
            return null;
        }
        if (!appInfo.flagCertified) {
            AcsLog.e(TAG, "Application is not certified : " + packageName);
            return null;
        }
        // Null comes back for no manager or an unknown or uncertified package. A certified app
        // without entity info gets an empty list instead, so callers can tell the cases apart.
        List<String> serviceList = new ArrayList<String>();
        if ((appInfo.mAppCertInfo == null)
                || (appInfo.mAppCertInfo.mAppCertificateEntityInfo == null)
                || (appInfo.mAppCertInfo.mAppCertificateEntityInfo.size() == 0)) {
            AcsLog.d(TAG, "Exit getApplicationCertificationServiceList with serviceList "
                    + serviceList);
            return serviceList;
        }

        // Service lists of all entities are appended in entity order and duplicates are kept; for
        // example, [s1, s2] and [s2] give [s1, s2, s2]. Entities with a null list add nothing.
        for (TMSAppInfo.AppCertEntityInfo itrEntiyInfo : appInfo.mAppCertInfo.mAppCertificateEntityInfo) {
            if (itrEntiyInfo.mServiceList != null) {
                serviceList.addAll(itrEntiyInfo.mServiceList);
            }
            AcsLog.d(TAG, "getApplicationCertificationServiceList with serviceList "
                    + serviceList);
        }
        AcsLog.d(TAG, "Exit getApplicationCertificationServiceList with serviceList " + serviceList);
        return serviceList;

    }

    /**
     * Unlike the other queries, this returns a Bundle for uncertified apps too, and both keys
     * carry the same flagCertified value. Null is returned only for an unknown package.
     */
    public Bundle getApplicationCertificationStatus(String packageName) {
        AcsLog.d(TAG, "Enter getApplicationCertificationStatus for package" + packageName);

        if (mTmsAppManager == null) {
            AcsLog.d(TAG,
                    "mTmsAppManager object is null..!"
                            + " So, returning default values for ApplicationCertificationStatus");
            Bundle bundle = new Bundle();
            bundle.putBoolean("HAS_VALID_CERTIFICATE", false);
            bundle.putBoolean("ADVERTISED_AS_CERTIFIEDAPP", false);
            AcsLog.d(TAG,
                    "mTmsAppManager object is null..!"
                            + " So, returned default values for ApplicationCertificationStatus ");
            return bundle;
        }

        TMSAppInfo appInfo = mTmsAppManager.getAppInfoFromAppName(packageName);
        if (appInfo == null) {
            AcsLog.e(TAG, "Package does not exists :" + packageName);
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("HAS_VALID_CERTIFICATE", appInfo.flagCertified);
        bundle.putBoolean("ADVERTISED_AS_CERTIFIEDAPP", appInfo.flagCertified);

        AcsLog.d(TAG, "Exit getApplicationCertificationStatus");
        return bundle;
    }

    /**
     * Returns a single space when no manager is present and null for unknown or uncertified
     * packages. It returns an empty string when no entities are recorded, and otherwise the entity
     * names joined by commas.
     */
    public String getApplicationCertifyingEntities(String packageName) {
        AcsLog.d(TAG, "Enter getApplicationCertificationStatus for package" + packageName);

        if (mTmsAppManager == null) {
            AcsLog.d(TAG,
                    "mTmsAppManager object is null..!"
                            + " So, returning null values for getApplicationCertifyingEntities");
            return " ";
        }
        TMSAppInfo appInfo = mTmsAppManager.getAppInfoFromAppName(packageName);
        if (appInfo == null) {
            AcsLog.e(TAG, "Package does not exists :" + packageName);
            return null;
        }
        if (!appInfo.flagCertified) {
            AcsLog.e(TAG, "Application is not certified : " + packageName);
            return null;
        }
        String entities = "";
        if ((appInfo.mAppCertInfo != null) && (appInfo.mAppCertInfo.mAppCertificateEntityInfo != null)
                && (appInfo.mAppCertInfo.mAppCertificateEntityInfo.size() != 0)) {
            for (TMSAppInfo.AppCertEntityInfo itrEntiyInfo : appInfo.mAppCertInfo.mAppCertificateEntityInfo) {
                // Each name is followed by a comma, so entities X and Y build X,Y, and the
                // trailing comma is cut below to give X,Y. A null name is concatenated as the text
                // null.
                entities = entities + itrEntiyInfo.mEntityName + ",";
            }
        }

        AcsLog.d(TAG, "Exit getApplicationCertificationStatus with entities " + entities);
        // Drop the trailing separator, if any entity was added
        if (entities.isEmpty()) {
            return entities;
        }
        return entities.substring(0, entities.length() - 1);
    }

    /**
     * Passes the manager's list through as returned. Null means either that there is no manager or
     * that the manager returned null.
     */
    public List<String> getCertifiedApplicationsIdentifierList() {
        AcsLog.d(TAG, "Enter getCertifiedApplicationsIdentifierList");

        if (mTmsAppManager == null) {
            AcsLog.d(TAG,
                    "mTmsAppManager object is null..!"
                            + " So, returning default values for getCertifiedApplicationsIdentifierList");
            return null;
        }

        List<String> appList = mTmsAppManager.getCertifiedAppIdentifierList();
        if (appList == null) {
            AcsLog.e(TAG, "App list empty");
            return null;
        }

        return appList;
    }

    /**
     * Must run before deinit on this instance, because the list is used without a null check. The
     * same callback can be added more than once and then receives each event once per entry.
     */
    public void registerCommonApiCallBack(ICommonApiCallBack callBack) {
        AcsLog.d(TAG, "UpnpCommonApiUtil. registerCommonApiCallBack() - Enter");
        mCommonApiCallBack.add(callBack);
    }

    /**
     * ArrayList.remove drops only the first matching entry, so a callback added twice needs two
     * calls.
     */
    public void unRegisterCommonApiCallBack(ICommonApiCallBack callBack) {
        AcsLog.d(TAG, "UpnpCommonApiUtil. UnregisterCommonApiCallBack() - Enter");
        mCommonApiCallBack.remove(callBack);
    }
}
