/*
 * Builds and keeps a map of hosted apps, keyed by package name, from the rows of an app-entry
 * content provider, and mirrors it into a local app database. queryApps drives the work: it picks
 * rows by the stored policy, skips removed and unsupported packages, reads labels and launch
 * activities from the PackageManager, and parses each row's certificate XML with fillFromXml or
 * fills defaults. It then sets trust level, icons and remoting info. Each kept app is written
 * through insertIntoAppData and insertIntoEntityData, and afterwards checkFordeletedApps drops map
 * and database entries whose packages did not come back. A registered AppListChangeCallBack hears
 * of each update and removal as it happens, and removeUnsupportedApp needs queryApps to have run
 * first because that is where mAcmsApps is created.
 */
package com.samsung.android.drabefen.appmanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;

import com.samsung.android.drabefen.acms.provider.AppEntryInterface.CertData;
import com.samsung.android.drabefen.acms.utils.WhitelistManager;
import com.samsung.android.drabefen.appmanager.TMSAppInfo.AppCertEntityInfo;
import com.samsung.android.drabefen.appmanager.TMSAppInfo.IconInfo;
import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.android.drabefen.util.AppDbInterface;
import com.samsung.android.drabefen.util.CertificateDbUtil;
import com.samsung.android.drabefen.util.EntityInfo;
import com.samsung.android.drabefen.util.DrabeFenManagerUtil;
import com.samsung.android.drabefen.util.TmsDbInfo;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AcmsAppsManager{

    public static final String TAG = "AcmsAppsManager";
    /**
     * Maps package name to app details. It stays null until the first queryApps call, which
     * refills and prunes it on every run and returns this same map instance when it is non-empty.
     */
    public Map<String, TMSAppInfo> mAcmsApps;
    /**
     * Listener told of updated and removed packages. Null means no notifications are sent, and
     * every caller checks for that.
     */
    public AppListChangeCallBack mAppListChangeCallBack;
    /**
     * Trust level for apps whose row has isCertified equal to 1. It is set on the app and on its
     * display and audio trust levels alike.
     */
    public static final int CERTIFICATE_TRUSTLEVEL = 160;
    /**
     * Trust level for apps whose row is not marked certified.
     */
    public static final int SELF_REGISTERED_TRUSTLEVEL = 96;
    /**
     * certState value that, like a certified flag, makes queryApps give the app a certificate URL.
     */
    public static final int STATE_OCSPCERT_MLAWARE_UNCHECKED = 12;
    public Context mContext;
    /**
     * Policy read once from preferences in the constructor, defaulting to 1. The field is final,
     * so a changed preference only takes effect in a new instance.
     */
    public final int mCurPolicy;
    /**
     * Packages removed by removeUnsupportedApp. queryApps skips them for the life of this
     * instance, so they do not reappear in the map.
     */
    public List<String> mUnsupportedAppList;

    /**
     * Package names whose fallback resolve result is marked with resource status "free" in
     * getResolveInfo.
     */
    public HashMap<String, WhitelistManager.WhiteListProperty> mWhiteList;

    /**
     * Listener for changes to the app list. onUpdated fires after a successful database insert or
     * lookup, and onRemoved fires before a stale entry is deleted.
     */
    public interface AppListChangeCallBack {
        public void onRemoved(String packageName);

        public void onUpdated(String packageName);
    }


    /**
     * Drops a package from the map and the app database, and remembers it so later queryApps runs
     * skip it. Nothing happens when the package is not in the map, so a package is listed once per
     * removal. mAcmsApps must already exist.
     */
    public void removeUnsupportedApp(String packageName) {

        AcsLog.d(TAG, "Enter removeUnsupportedVncApp");
        if(mAcmsApps.containsKey(packageName)){
            mAcmsApps.remove(packageName);
            AppDbInterface.getAppDbInterface(mContext).delete(packageName);
            mUnsupportedAppList.add(packageName);
        }
    }


    /**
     * Create a new AppsManager
     * @param context
     */
    public AcmsAppsManager(Context context) {

        mContext = context;
        // The policy lives in the private "PreferencePolicy" preferences under key "policy". 0
        // limits queries to rows marked shown; any other value reads all rows.
        final SharedPreferences preferences =
                mContext.getSharedPreferences("PreferencePolicy",
                        Context.MODE_PRIVATE);
        mCurPolicy = preferences.getInt("policy", 1);
        mUnsupportedAppList = new ArrayList<String>();
        mWhiteList = WhitelistManager.getWhiteList(context);
        // Without the policy provider the whitelist is empty.
        if (mWhiteList == null) {
            mWhiteList = new HashMap<>();
        }
    }

    /**
     * sets the callback
     */
    public void registerCallback(AppListChangeCallBack callback) {
        AcsLog.d(TAG, "Register AppListChangeCallBack enter");
        // Only one listener is held, and registering replaces any earlier one.
        mAppListChangeCallBack = callback;
        AcsLog.d(TAG, "Register AppListChangeCallBack exit");
    }

    /**
     * reset the callback
     */
    public void deRegisterCallback() {
        AcsLog.d(TAG, "deRegisterCallback AppListChangeCallBack enter");
        // After this, queryApps still updates the map and database but sends no notifications.
        mAppListChangeCallBack = null;
        AcsLog.d(TAG, "deRegisterCallback AppListChangeCallBack exit");
    }
    /**
     * Compares the DB data with the existing app data and updates
     *
     * @param applist
     */
    private void checkFordeletedApps(List<String> applist) {
        AcsLog.d(TAG, "Enter checkFordeletedApps to remove entries");

        // Walks the map with an explicit Iterator so entries can be removed in place. Removing
        // through the map itself during the loop would throw ConcurrentModificationException.
        Iterator<Map.Entry<String, TMSAppInfo>> it = mAcmsApps.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, TMSAppInfo> pairs = it.next();
            // A package is stale when queryApps did not add it to applist this run. That covers
            // uninstalled and unsupported packages, rows whose label could not be read and rows
            // whose XML failed to parse.
            if (!applist.contains(pairs.getKey())) {
                AcsLog.d(TAG, "Package " + pairs.getKey() + " is removed. Hence removing from map");
                AcsLog.d(TAG, "App entry is removed from acms. Hence need to update appList");
                if (mAppListChangeCallBack != null) {
                    // The listener is told before the database row and the map entry go away.
                    mAppListChangeCallBack.onRemoved(pairs.getKey());
                }
                AppDbInterface.getAppDbInterface(mContext).delete(pairs.getKey());
                // remove the map entry
                it.remove();
            }
        }
        AcsLog.d(TAG, "Exit updateMap");
    }

    /**
     * Sets fallback values for an app whose row carries no certificate XML: categories and trust
     * level 0, audio type "application" and orientation "mixed". When a resolved activity is
     * given, its declared screen orientation narrows this to "landscape" or "portrait". Any other
     * orientation, including unspecified, keeps "mixed".
     */
    private void fillDefaultAppInfo(TMSAppInfo app, ResolveInfo info) {
        AcsLog.d(TAG, "fillDefaultAppInfo enter for app " + app.mPackageName);
        app.mAppCategory = 0;
        app.mDisplayInfoContentCategory = 0;
        app.mAudioInfoContentCategory = 0;
        app.mAudioType = "application";
        app.mTrustLevel = 0;
        app.mOrientation = "mixed";
        if (info != null) {

            int orientation = info.activityInfo.screenOrientation;
            switch (orientation) {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                    app.mOrientation = "landscape";
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                    app.mOrientation = "portrait";
                    break;
                default:
                    break;
            }
        }
        AcsLog.d(TAG, "fillDefaultAppInfo exit");
    }

    /**
     * Fills the app info from the appInfo xml of the app certificate.
     *
     * @param info
     * @param content
     * @param xpp
     * @return
     */
    public static TMSAppInfo fillFromXml(TMSAppInfo info, String content, XmlPullParser xpp)
            throws XmlPullParserException, IOException {
        // Makes a single pass over the XML with a pull parser. START_TAG events open sections and
        // allocate icon and entity holders, TEXT events store the text, and END_TAG events copy
        // that text into info or the current holder. Number fields that fail to parse throw
        // NumberFormatException to the caller, where queryApps skips the row.
        AcsLog.d(TAG, "Enter fillFromXml ");
        // These flags record which enclosing element the parser is in, so shared leaf names such
        // as name and contentCategory reach the right field. text holds the last TEXT event and is
        // read at each END_TAG.
        boolean inDisplayInfo = false;
        boolean inAudioInfo = false;
        boolean inEntity = false;
        boolean inIcon = false;
        boolean inAppListEntry=false;
        AppCertEntityInfo entityinfo = null;
        IconInfo iconInfo = null;
        String text = null;

        xpp.setInput(new StringReader(content));
        int eventType = xpp.getEventType();
        // The entity list starts empty on every call, so entities from an earlier app do not carry
        // over. The holder created here is replaced at each entity start tag.
        info.mAppCertInfo.mAppCertificateEntityInfo = new LinkedList<AppCertEntityInfo>();
        entityinfo = new AppCertEntityInfo();
        entityinfo.mServiceList = new LinkedList<String>();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            String tagName = xpp.getName();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (CertificateTags.DISPLAY_INFO_TAG.equalsIgnoreCase(tagName)) {
                        inDisplayInfo = true;
                    } else if (CertificateTags.AUDIO_INFO_TAG.equalsIgnoreCase(tagName)) {
                        inAudioInfo = true;
                    } else if (CertificateTags.ICON_LIST_TAG.equalsIgnoreCase(tagName)) {
                        AcsLog.d(TAG, "Initializing icon list " + info.mPackageName);
                        // A new icon list is made at each iconList start tag, so icons listed
                        // before a second iconList are dropped.
                        info.mIconList = new ArrayList<TMSAppInfo.IconInfo>();
                    } else if (CertificateTags.ENTITY_TAG.equalsIgnoreCase(tagName)) {
                        entityinfo = new AppCertEntityInfo();
                        inEntity = true;
                    } else if (CertificateTags.TARGET_LIST_TAG.equalsIgnoreCase(tagName)
                            && inEntity) {
                        entityinfo.mTargetList = new LinkedList<String>();
                    } else if (CertificateTags.SERVICE_LIST_TAG.equalsIgnoreCase(tagName)
                            && inEntity) {
                        entityinfo.mServiceList = new LinkedList<String>();
                    } else if (CertificateTags.ICON_TAG.equals(tagName)) {
                        iconInfo = new IconInfo();
                        inIcon = true;
                    } else if (CertificateTags.APP_LIST_ENTRY_TAG.equalsIgnoreCase(tagName)) {
                    	// Marks that the next name end tag belongs to the app list entry rather
                    	// than to an entity.
                    	inAppListEntry=true;
                    }
                    break;
                case XmlPullParser.TEXT:
                    text = xpp.getText();
                    break;
                case XmlPullParser.END_TAG:
                    // Checked first, so while inAppListEntry is set a name end tag fills
                    // mAppNameInCert even inside an entity. The flag clears after one use.
                    if(inAppListEntry &&CertificateTags.NAME_TAG.equalsIgnoreCase(tagName)){
                    	info.mAppNameInCert = text;
                    	inAppListEntry=false;
                    }
                    else if (CertificateTags.PROVIDER_NAME_TAG.equalsIgnoreCase(tagName)) {
                        info.mProviderName = text;
                    } else if (CertificateTags.APP_CATEGORY_TAG.equalsIgnoreCase(tagName)) {
                        if (null != text) {
                            // Skips a two-character prefix and reads the rest as hex: "0x00010001"
                            // gives 65537. Text shorter than two characters parses an empty string
                            // and throws NumberFormatException. The cast to int keeps the low 32
                            // bits.
                            info.mAppCategory = (int) Long.parseLong(
                                    text.length() < 2 ? "" : text.substring(2), 16);
                        }

                    } else if (CertificateTags.VARIANT_TAG.equalsIgnoreCase(tagName)) {
                        info.mVariant = text;
                    } else if (CertificateTags.CONTENT_CATEGORY_TAG.equalsIgnoreCase(tagName)) {
                        // contentCategory appears under both displayInfo and audioInfo, and the
                        // open flag decides which field gets it. The flag is cleared here so a
                        // later contentCategory goes to the other section; outside both sections
                        // it is ignored.
                        if (inDisplayInfo) {
                            if (null != text) {
                                try {
                                    // Tries hex after a two-character prefix, then plain decimal.
                                    // "0x10" gives 16. "12" leaves an empty string, so
                                    // NumberFormatException falls back to 12. "5" is too short for
                                    // substring(2), so StringIndexOutOfBoundsException falls back
                                    // to 5. "0xZZ" fails both and throws from parseInt to the
                                    // caller.
                                    info.mDisplayInfoContentCategory = (int) Long
                                            .parseLong(text.substring(2), 16);
                                } catch (NumberFormatException e) {
                                    info.mDisplayInfoContentCategory = Integer.parseInt(text);
                                } catch (StringIndexOutOfBoundsException e2) {
                                    info.mDisplayInfoContentCategory = Integer.parseInt(text);
                                }
                            }
                            inDisplayInfo = false;
                        } else if (inAudioInfo) {
                            if (null != text) {
                                try {
                                    info.mAudioInfoContentCategory = (int) Long
                                            .parseLong(text.substring(2), 16);
                                } catch (NumberFormatException e) {
                                    info.mAudioInfoContentCategory = Integer.parseInt(text);
                                } catch (StringIndexOutOfBoundsException e2) {
                                    info.mAudioInfoContentCategory = Integer.parseInt(text);
                                }
                            }
                            inAudioInfo = false;
                        }
                    } else if (CertificateTags.AUDIO_TYPE_TAG.equals(tagName)) {
                        info.mAudioType = text;
                    } else if (CertificateTags.APP_IDENTIFIER_TAG.equalsIgnoreCase(tagName)) {
                        info.mAppCertInfo.mAppId = text;
                    } else if (CertificateTags.APP_UUID_TAG.equalsIgnoreCase(tagName)) {
                        info.mAppCertInfo.mAppUUID = text;
                    } else if (CertificateTags.PROPERTIES_TAG.equalsIgnoreCase(tagName)) {
                        info.mAppCertInfo.mProperties = text;
                    } else if (CertificateTags.ORIENTATION_TAG.equalsIgnoreCase(tagName)) {
                        info.mOrientation = text;
                    } else if (CertificateTags.PROVIDER_URL_TAG.equalsIgnoreCase(tagName)) {
                        info.mProviderURL = text;
                    } else if (CertificateTags.DESCRIPTION_TAG.equals(tagName)) {
                        info.mDescription = text;
                    } else if (CertificateTags.ICON_MIMETYPE_TAG.equals(tagName)) {
                        if (inIcon) {
                            // Icon fields are kept only between icon start and end tags, where
                            // iconInfo has been created.
                            iconInfo.mMimetype = text;
                        }
                    } else if (CertificateTags.ICON_HEIGHT_TAG.equals(tagName)) {
                        if (inIcon) {
                            // Integer.valueOf throws NumberFormatException for empty or
                            // non-numeric text, which ends the parse for this app.
                            iconInfo.mHeight = Integer.valueOf(text);
                        }
                    } else if (CertificateTags.ICON_WIDTH_TAG.equals(tagName)) {
                        if (inIcon) {
                            iconInfo.mWidth = Integer.valueOf(text);
                        }
                    } else if (CertificateTags.ICON_DEPTH_TAG.equals(tagName)) {
                        if (inIcon) {
                            iconInfo.mDepth = Integer.valueOf(text);
                        }
                    } else if (CertificateTags.ICON_URL_TAG.equals(tagName)) {
                        if (inIcon) {
                            iconInfo.mUrl = text;
                        }
                    } else if (CertificateTags.ICON_TAG.equals(tagName)) {
                        // Appends the finished icon. This relies on mIconList having been created,
                        // as an iconList start tag does.
                        info.mIconList.add(iconInfo);
                        inIcon = false;
                    } else if (inEntity && CertificateTags.NAME_TAG.equalsIgnoreCase(tagName)) {
                        entityinfo.mEntityName = text;
                    } else if (inEntity && CertificateTags.TARGET_TAG.equalsIgnoreCase(tagName)) {
                        if (text != null) {
                            entityinfo.mTargetList = new LinkedList<String>();
                            // Targets arrive as one comma-separated string, so "a,b" becomes [a,
                            // b]. Arrays.asList gives a fixed-size list.
                            entityinfo.mTargetList = Arrays.asList(text.split(","));
                        }
                    } else if (inEntity && CertificateTags.SERVICE_TAG.equalsIgnoreCase(tagName)) {
                        if (null != entityinfo.mServiceList) {
                            // Each service element appends one entry. When the entity's service
                            // list is null, the service is dropped.
                            entityinfo.mServiceList.add(text);
                        }
                    } else if (inEntity && CertificateTags.RESTRICTED_TAG.equalsIgnoreCase(tagName)) {
                        entityinfo.mRestricted = text;
                    } else if (inEntity
                            && CertificateTags.NON_RESTRICTED_TAG.equalsIgnoreCase(tagName)) {
                        entityinfo.mNonrestricted = text;
                    } else if (CertificateTags.SIGNATURE_TAG.equalsIgnoreCase(tagName)) {
                        info.mAppCertInfo.mSignature = text;
                    } else if (CertificateTags.AUDIO_INFO_TAG.equalsIgnoreCase(tagName)) {
                        inAudioInfo = false;
                    } else if (CertificateTags.DISPLAY_INFO_TAG.equalsIgnoreCase(tagName)) {
                        inDisplayInfo = false;
                    } else if (inEntity && CertificateTags.ENTITY_TAG.equalsIgnoreCase(tagName)) {
                        // An entity is stored only when its end tag closes while inEntity is set.
                        // The holder is then cleared, so the next entity needs its own start tag
                        // to create one.
                        info.mAppCertInfo.mAppCertificateEntityInfo.add(entityinfo);
                        entityinfo = null;
                        inEntity = false;
                    }
                    // Cleared after every end tag, so an element with no text of its own, such as
                    // an empty one, reads an empty string rather than the previous element's text.
                    text = "";
                    break;
                default:
                    break;
            }
            eventType = xpp.next();
        }
        // Detaches the string reader so the reused parser holds no content between rows.
        xpp.setInput(null);
        return info;
    }

    /**
     * Sets the icon url and mime type, adding a default icon if none is listed.
     *
     * @param info
     * @return
     */
    private TMSAppInfo fillIconInfo(TMSAppInfo info) {
        // Every icon gets the same PNG mime type and a URL built from the package name, whatever
        // the XML said: package "com.example.app" gives "/com.example.app.png". With no icon list,
        // one such icon is created.
        if (info.mIconList == null) {
            AcsLog.d(TAG, "Icon list is null. Filling default icon details");
            info.mIconList = getArrayList();
            IconInfo iconInfo = getIconInfo();
            iconInfo.mUrl = "/" + info.mPackageName + ".png";
            iconInfo.mMimetype = "image/png";
            info.mIconList.add(iconInfo);
        } else {
            for (int i = 0; i < info.mIconList.size(); i++) {
                info.mIconList.get(i).mMimetype = "image/png";
                info.mIconList.get(i).mUrl = "/" + info.mPackageName + ".png";
            }
        }
        return info;
    }

    /**
     * Reads the app's label string with its resources switched to an English locale. It returns
     * null when the label resource id is 0 or no resources come back. If the package is not found,
     * its rows are deleted from the app-entry provider and null is returned, which makes queryApps
     * skip it.
     */
    private String getApplicationLabel(String packageName) {
        AcsLog.d(TAG, "Get Application Label");
        String label = null;
        PackageManager pm = mContext.getPackageManager();
        try {

            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Configuration configuration = new Configuration();
            configuration.locale = new Locale("en");

            Resources resources = pm.getResourcesForApplication(packageName);
            if (resources != null) {
                // updateConfiguration changes the app's Resources object in place, so the label is
                // read in English whatever the device locale is.
                resources.updateConfiguration(configuration, mContext.getResources().getDisplayMetrics());
                if (appInfo != null && appInfo.labelRes != 0) {
                    label = resources.getString(appInfo.labelRes);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            AcsLog.e(TAG, "Error getting Application Info" + e);
            String where = "packagename" + "=?";
            String selectionArgs[] = {
                packageName
            };
            mContext.getContentResolver().delete(CertificateDbUtil.CONTENT_URI_APP_ENTRY, where,
                    selectionArgs);

        }

        return label;

    }

    private ArrayList<IconInfo> getArrayList() {
        return new ArrayList<IconInfo>();

    }

    /**
     * Reads the clientIds column of the first dev-id-certificate row whose appId matches. It
     * returns an empty string when the id is null, the cursor is null or no row matches.
     */
    private String getClientIds(String appIds_fromCert) {
        String client_ids = "";
        if (null == appIds_fromCert) {

        } else {
            Cursor cursor = mContext.getContentResolver().query(
                    CertificateDbUtil.CONTENT_URI_OF_DEV_ID_CERT,
                    new String[] {
                        "clientIds"
                    },
                    "appId" + "=?", new String[] {
                        appIds_fromCert
                    }, null);

            if (null == cursor) {

            } else {

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    client_ids = cursor.getString(cursor
                            .getColumnIndex(("clientIds")));

                }
                // The cursor is closed whether or not a row was read.
                cursor.close();
            }
        }
        return client_ids;

    }

    private EntityInfo getEntitiInfo() {

        return new EntityInfo();
    }

    private IconInfo getIconInfo() {

        return new IconInfo();

    }

    /**
     * Get the Resolve info for the given package name
     * @param app
     * @return
     */
    private ResolveInfo getResolveInfo(TMSAppInfo app) {
        // The result comes by one of two paths. If any activity in this package answers the launch
        // action, that package's resolved activity is returned. Otherwise a generic default
        // ACTION_VIEW activity is resolved, not tied to the package, and only this path sets
        // app.mResourceStatus.
        ResolveInfo info = null;
        boolean appPresent = false;

        PackageManager packageManager = mContext.getPackageManager();
        
        Intent intent = new Intent("com.drabefen.android.app.LAUNCH");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
    
        // Scans every activity on the device that handles the launch action with the default
        // category. The loop stops at the first one in the target package.
        List<ResolveInfo> activityList = packageManager.queryIntentActivities(intent, 0);
        for (int i = 0; i< activityList.size(); i++) {
            ResolveInfo mResourceInfo = activityList.get(i);
            ActivityInfo mActivityInfo = mResourceInfo.activityInfo;
            // Only used to check whether this package has a DrabeFen launch activity. The actual
            // ResolveInfo is resolved again with the package set.
            if (!app.mPackageName.equals(mActivityInfo.packageName)) {
                continue;
            }
            else {
                intent = new Intent("com.drabefen.android.app.LAUNCH");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setPackage(app.mPackageName);
    
                // Resolving with setPackage picks this package's best match for the intent, and
                // the result can still be null.
                info = mContext.getPackageManager().resolveActivity(intent, 0);
                appPresent = true;
                break;
            }
        }
        
        if (!appPresent) {
            AcsLog.d(TAG, "This is not a launchable app");
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // MATCH_DEFAULT_ONLY limits the result to activities with the default category.
            // queryApps only checks whether it is non-null to decide on VNC remoting and icons.
            info = mContext.getPackageManager().resolveActivity(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);                
            if (null == info) {
                AcsLog.d(TAG, "AcmsAppsManager.getResolveInfo is null");
            }
            else {
                String resourceStatus = "NA";

                // Whitelisted packages get resource status "free" and all others "NA". Nothing is
                // set when resolution fails.
                if (mWhiteList.containsKey(app.mPackageName)) {
                    resourceStatus = "free";
                    AcsLog.d(TAG, "AcmsAppsManager.getResolveInfo exception made for GMap");
                }
                app.mResourceStatus = resourceStatus;
            }
        }
        return info;
    }

    /**
     * Writes the app's package, certified flag and certificate fields as a new row. It then
     * records the row id in app.mAppId and puts the app into the map.
     */
    private void insertIntoAppData(TMSAppInfo app) {
        AcsLog.d(TAG, "Enter insert App data ");
        TmsDbInfo appData = new TmsDbInfo();
        appData.setPackageName(app.mPackageName);
        appData.setCategory(0);
        appData.setAppCertified(app.flagCertified);
        if (app.mAppCertInfo != null) {
            AcsLog.d(TAG, "Certinfo is not null");
            appData.setCertifiedAppId(app.mAppCertInfo.mAppId);
            appData.setCertifiedAppUUID(app.mAppCertInfo.mAppUUID);
            appData.setProperties(app.mAppCertInfo.mProperties);
            appData.setSignature(app.mAppCertInfo.mSignature);
        }
        int appIdOfTmsApp = (int) AppDbInterface.getAppDbInterface(mContext).insert(appData);
        AcsLog.d(TAG, "Insert to db certified app " + appData.getPackageName() + "certified : "
                + appData.isAppCertified());
        // An id of -1 or 0 counts as a failed insert, and the existing id is then looked up by
        // package name. A 0 from that lookup abandons the app, with no callback and no map entry.
        if ((appIdOfTmsApp == -1) || (appIdOfTmsApp == 0)) {

            // check if package entry already exists in the db
            appIdOfTmsApp = AppDbInterface.getAppDbInterface(mContext).getAppIdFromPackageName(
                    app.mPackageName);
            if (appIdOfTmsApp == 0) {
                AcsLog.d(TAG, "Entry not found in db and not able to insert app");
                return;
            }
        }

        if (mAppListChangeCallBack != null) {
            AcsLog.d(TAG, "App state is updated in acms ");
            // Fires before the map is updated, so at that moment mAcmsApps still holds the
            // previous entry for the package, if any.
            mAppListChangeCallBack.onUpdated(appData.getPackageName());
        }

        app.mAppId = appIdOfTmsApp;
        mAcmsApps.put(app.mPackageName, app);
        AcsLog.d(TAG, " Added package : " + app.mPackageName + " with appID" + appIdOfTmsApp);
        AcsLog.d(TAG, "Exit insert AppData");

    }

    /**
     * Stores one entity row per certificate entity, joining the target and service lists into
     * comma-separated strings. Apps without certificate info or with an empty entity list write
     * nothing.
     */
    private void insertIntoEntityData(TMSAppInfo app) {
        AcsLog.d(TAG, "Enter insert Entity data ");
        // Insert entity data to db
        if (app.mAppCertInfo == null || app.mAppCertInfo.mAppCertificateEntityInfo == null
                || app.mAppCertInfo.mAppCertificateEntityInfo.size() == 0) {
            AcsLog.d(TAG, "No entity fields present for current app " + app.mPackageName);
            return;
        } else {

            for (AppCertEntityInfo entity : app.mAppCertInfo.mAppCertificateEntityInfo) {
                EntityInfo entityInfo = getEntitiInfo();
                entityInfo.setPackageName(app.mPackageName);
                entityInfo.setEntityName(entity.mEntityName);
                if (entity.mTargetList != null) {
                    String targetList = "";
                    for (String element : entity.mTargetList) {
                        // Each element gets a trailing comma that is cut after the loop: [a, b]
                        // gives "a,b," and then "a,b". An empty list stays empty.
                        targetList = targetList.concat(element + ",");
                    }
                    entityInfo.setTargets(targetList.isEmpty() ? ""
                            : targetList.substring(0, targetList.length() - 1));
                }
                entityInfo.setRestricted(entity.mRestricted);
                entityInfo.setNonRestricted(entity.mNonrestricted);
                // A null list leaves services unset, while an empty list stores an empty string.
                if (entity.mServiceList != null) {
                    String serviceList = "";
                    for (String element : entity.mServiceList) {
                        serviceList = serviceList.concat(element + ",");
                    }
                    entityInfo.setServices(serviceList.isEmpty() ? ""
                            : serviceList.substring(0, serviceList.length() - 1));
                }
                AppDbInterface.getAppDbInterface(mContext).insert(entityInfo);
            }
            AcsLog.d(TAG, "Exit insert EntityData");
        }
    }


    /**
     * Queries the app entries; under policy 0 only the shown ones.
     *
     * @return
     */
    private Cursor queryBasedOnPolicy(){
    	// Policy 0 selects only rows with show equal to "1", and any other policy selects every
    	// row. Both use CertData.ALL_COLUMNS and no sort order.
    	AcsLog.d(TAG, "Enter queryBasedOnPolicy ");
    	try{
	        if (mCurPolicy == 0) {
	            AcsLog.d(TAG, "Current policy is samsung policy");
	            AcsLog.d(TAG, "Enter queryBasedOnPolicy ");
	            return mContext
	                    .getContentResolver()
	                    .query(
	                            CertificateDbUtil.CONTENT_URI_APP_ENTRY,
	                            CertData.ALL_COLUMNS,
	                            "show" + "=?", new String[] {
	                                "1"
	                            }, null);
	        }
	        else{
	            AcsLog.d(TAG, "Current policy is CCC policy");
	            AcsLog.d(TAG, "Enter queryBasedOnPolicy ");
	            return mContext
	                    .getContentResolver()
	                    .query(
	                            CertificateDbUtil.CONTENT_URI_APP_ENTRY,
	                            CertData.ALL_COLUMNS,
	                            null, null, null);
	        }
       } catch (NullPointerException e) {
    	   // A NullPointerException during the query gives null. queryApps treats that as no data
    	   // and returns the map unchanged.
    	   e.printStackTrace();
            return null;
      }
    }


    /**
     * @param app
     * @return
     */
    private TMSAppInfo setTrustLevelBasedonCertifiedStatus(TMSAppInfo app) {
        // Copies one trust level into the overall, display and audio fields: 160 when
        // flagCertified is true and 96 otherwise. queryApps calls this before the XML is parsed,
        // and fillFromXml writes none of these fields, so the values survive parsing.
        AcsLog.d(TAG, "Setting trust level");
        int trustLevel;
        if (!(app.flagCertified)) {
            AcsLog.d(TAG,
                    "Application is not known as certified. Hence giving self registered trust level");
            trustLevel = SELF_REGISTERED_TRUSTLEVEL;
        } else {
            AcsLog.d(TAG,
                    "Application is certified. Hence giving Application certificate trust level");
            trustLevel = CERTIFICATE_TRUSTLEVEL;
        }
        app.mTrustLevel = trustLevel;
        app.mDisplayInfoTustLevel = trustLevel;
        app.mAudioInfoTustLevel = trustLevel;
        return app;
    }

    /**
     * gets the activity label of package
     *
     * @param packageName
     * @return
     */
    public String getActivityLabel(String packageName) {
        // Prefers the launch activity's own label. If no launch activity resolves, or its info or
        // label resource cannot be found, it falls back to getApplicationLabel, which can return
        // null.
        ActivityInfo activityInfo = null;
        PackageManager packageManager = mContext.getPackageManager();
        Intent intent = new Intent("com.drabefen.android.app.LAUNCH");
        intent.setPackage(packageName);
        ResolveInfo info = packageManager.resolveActivity(intent, 0);

        if (info != null && info.activityInfo != null && info.activityInfo.name != null
                && info.activityInfo.packageName != null) {
            ComponentName component = new ComponentName(info.activityInfo.packageName,
                    info.activityInfo.name);
            try {
                activityInfo = packageManager.getActivityInfo(component, 0);
                Resources resources = packageManager.getResourcesForActivity(component);
                // A labelRes of 0 makes getString throw Resources.NotFoundException, which is
                // handled below.
                return resources.getString(activityInfo.labelRes);
            } catch (PackageManager.NameNotFoundException e) {
                // falls back to the application label below
            } catch (Resources.NotFoundException e) {
                AcsLog.d(TAG, "Activity label resource not found. Using application label");
                return getApplicationLabel(packageName);
            }
        }
        AcsLog.d(TAG, "Activity label name not found. Using application label");
        return getApplicationLabel(packageName);

    }

    /**
     * Queries the db and returns the list of application details hosted on the phone
     *
     * @return
     */
    public Map<String, TMSAppInfo> queryApps() {
        // Rebuilds the app map from the provider in one pass. The steps below run in order for
        // each row, and a continue moves straight to the next cursor row.
        TMSAppInfo app;
        AcsLog.d(TAG, "Enter queryApps ");
        if(mAcmsApps == null){

            mAcmsApps = new HashMap<String, TMSAppInfo>();
        }

        final Cursor cursor = queryBasedOnPolicy();

        if (cursor == null) {
            AcsLog.d(TAG, "cursor is null");
            return mAcmsApps;
        } else {
            List<String> apppackageList = new ArrayList<String>();
            String appInfo;
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                XmlPullParser xpp = null;
                try {
                    // One namespace-aware parser is built per call and reused for every row. If
                    // building it fails, xpp stays null, and rows with XML are then neither parsed
                    // nor given defaults.
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    xpp = factory.newPullParser();
                } catch (XmlPullParserException e) {
                    AcsLog
                            .w(TAG, "AcmsAppsManager.queryApps AppInfoXml XmlPullParserException");
                }

                PackageManager pm = mContext.getPackageManager();
                do {
                    String packageName = cursor.getString(cursor
                            .getColumnIndex("packagename"));

                    // A package that is no longer installed is only reported. It is not added to
                    // apppackageList, so checkFordeletedApps later removes it from the map and
                    // database.
                    if(DrabeFenManagerUtil.isPackageRemoved(packageName, pm)){
                        // Package is no longer installed; let the ACMS service know
                        DrabeFenManagerUtil.notifyAcmsService(packageName, mContext);
                    }else{
                        // Unsupported packages are also left out of apppackageList, so they never
                        // return to the map.
                        if(mUnsupportedAppList.contains(packageName)){
                            AcsLog.d(TAG, "Client does not support this app" + packageName);
                        }else{
                            String appName = "";

                            app = new TMSAppInfo();
                            app.mAppCertInfo = new TMSAppInfo.AppCertInfo();

                            int isCertified = cursor.getInt(cursor
                                    .getColumnIndex(("isCertified")));
                            // isCertified of 1 means certified; any other value does not.
                            app.flagCertified = ((isCertified == 1) ? true : false);
                            app.mPackageName = packageName;

                            int certType = cursor.getInt(cursor.getColumnIndex("certType"));
                            app.mAppCertInfo.certType = certType;

                            // Cert types 2 and 3 carry black-listed client ids, fetched from the
                            // dev-id certificate table by the row's appId.
                            if(((certType == 2) || (certType == 3))){
                                 //fill black listed clients app ids from certificate app
                                String inputappIds_fromCert = cursor.getString(cursor
                                       .getColumnIndex("appId"));
                                app.mAppCertInfo.mBlackListedClients = getClientIds(inputappIds_fromCert);
                            }

                            int certState = cursor.getInt(cursor
                                    .getColumnIndex(("certState")));

                            // A certificate URL "/<package>.crt" goes to certified apps and to
                            // apps whose certState is 12, even when they are not certified.
                            if (app.flagCertified || (certState == STATE_OCSPCERT_MLAWARE_UNCHECKED)) {
                                AcsLog.d(TAG,
                                        "Application is certified. Hence adding url");
                                app.mAppCertifcateUrl = "/" + app.mPackageName + ".crt";
                            }

                            // A null label skips the app and leaves it out of apppackageList, so
                            // any earlier map entry for it is removed at the end.
                            appName = getActivityLabel(app.mPackageName);
                            if (appName == null) {
                                AcsLog.e(TAG, "Error in fetching app label");
                                continue;
                            } else {
                                app.mAppDisplayName = appName;
                            }

                            app = setTrustLevelBasedonCertifiedStatus(app);
                            appInfo = cursor.getString(cursor.getColumnIndex("certInfo"));
                            // Resolved before parsing because fillDefaultAppInfo needs it for
                            // orientation. Later, a non-null result decides whether VNC remoting
                            // and icons are added.
                            ResolveInfo info = getResolveInfo (app);
                            if (null != appInfo) {
                                AcsLog.d(TAG, "queryApps : reading package : "+app.mPackageName);
                                if (null != xpp) {
                                    try {
                                        // Any parse failure, including a bad number in the XML,
                                        // skips the app, so it is dropped from the map at the end
                                        // of this run.
                                        app = fillFromXml(app, appInfo, xpp);
                                     } catch (XmlPullParserException e) {
                                        AcsLog
                                                .w(
                                                        TAG,
                                                        "AcmsAppsManager.queryApps AppInfoXml corrupted");
                                        continue;
                                    } catch (IOException e) {
                                        AcsLog
                                                .w(
                                                        TAG,
                                                        "AcmsAppsManager.queryApps IOException while parsing appInfo xml ");
                                        continue;
                                    } catch (NumberFormatException e) {
                                        AcsLog.w(TAG, "AcmsAppsManager.queryApps NumberFormatException while reading content category");                                
                                        continue;
                                    }
                                }
                            } else {
                                AcsLog.d(TAG, "Appinfo not available from app certificate. Hence filling default values");
                                fillDefaultAppInfo(app, info);

                            }
                            if (info != null) {
                                // A name from the certificate's appListEntry replaces the label
                                // when the two differ ignoring case.
                                if (app.mAppNameInCert != null && !(app.mAppDisplayName.equalsIgnoreCase(app.mAppNameInCert))) {
                                    app.mAppDisplayName = app.mAppNameInCert;
                                }
                                AcsLog.d(TAG, "Adding app " + app.mPackageName + " to category VNC");
                                // Only apps with a resolved activity get VNC remoting and icon
                                // info. Others are still stored, but without them.
                                app.setRemotingInfo("VNC", null, null);
                                AcsLog.d(TAG, "Fill icon info to VNC app");
                                app = fillIconInfo(app);
                            }
                            // Recorded before the insert, so a package whose insert fails stays in
                            // the list, and any existing map entry for it survives
                            // checkFordeletedApps.
                            apppackageList.add(app.mPackageName);
                            AcsLog.d(TAG, "Insert AppData values");
                            insertIntoAppData(app);

                            AcsLog.d(TAG, "queryApps : Insert Entity data values");
                            insertIntoEntityData(app);
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            // Runs only after all rows are read, comparing the map with the packages kept this
            // run. A null cursor returns earlier, so nothing is pruned then.
            checkFordeletedApps(apppackageList);

        }


        // An empty map is answered with a new empty HashMap. Otherwise the live mAcmsApps itself
        // is returned, so callers share it with later queryApps runs and removeUnsupportedApp.
        if (mAcmsApps == null || (mAcmsApps.size() == 0)) {
            AcsLog.d(TAG, "AcmsAppsManager.getApps returning null apps ");
            return new HashMap<String, TMSAppInfo>();
        } else {
            AcsLog.d(TAG, "AcmsAppsManager.getApps returning" + mAcmsApps.size() + " apps");
            return mAcmsApps;
        }
    }


    /**
     * Element names looked for in certificate XML by fillFromXml. Most comparisons ignore case, so
     * "Signature" also matches "signature".
     */
    private static class CertificateTags {
        public static final String APP_CATEGORY_TAG = "appCategory";

        public static final String CONTENT_CATEGORY_TAG = "contentCategory";

        public static final String AUDIO_TYPE_TAG = "audioType";

        public static final String APP_IDENTIFIER_TAG = "appIdentifier";

        public static final String APP_UUID_TAG = "appUUID";

        public static final String NAME_TAG = "name";

        public static final String PROPERTIES_TAG = "properties";

        public static final String ICON_TAG = "icon";

        public static final String ORIENTATION_TAG = "orientation";

        public static final String TARGET_TAG = "target";

        public static final String RESTRICTED_TAG = "restricted";

        public static final String NON_RESTRICTED_TAG = "nonRestricted";

        public static final String ENTITY_TAG = "entity";

        public static final String SERVICE_TAG = "service";

        public static final String SERVICE_LIST_TAG = "serviceList";

        public static final String TARGET_LIST_TAG = "targetList";

        public static final String ICON_LIST_TAG = "iconList";

        public static final String ICON_MIMETYPE_TAG = "mimetype";

        public static final String ICON_HEIGHT_TAG = "height";

        public static final String ICON_WIDTH_TAG = "width";

        public static final String ICON_DEPTH_TAG = "depth";

        public static final String ICON_URL_TAG = "url";

        public static final String PROVIDER_NAME_TAG = "providerName";

        public static final String VARIANT_TAG = "variant";

        public static final String PROVIDER_URL_TAG = "providerURL";

        public static final String APP_LIST_ENTRY_TAG = "appListEntry";

        public static final String DISPLAY_INFO_TAG = "displayInfo";

        public static final String AUDIO_INFO_TAG = "audioInfo";

        public static final String DESCRIPTION_TAG = "description";

        public static final String SIGNATURE_TAG = "Signature";

        public CertificateTags() {}
    }
}
