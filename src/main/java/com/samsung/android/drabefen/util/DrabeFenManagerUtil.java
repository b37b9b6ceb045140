/*
 * Reads and updates the per-app rows behind CertificateDbUtil.CONTENT_URI_APP_ENTRY through the
 * Context's ContentResolver, turning them into package lists, a certification code, or a Bundle
 * that summarizes one app. getAllApps and getCertifiedApps check each package with PackageManager
 * through isPackageRemoved, broadcast a removal notice through notifyAcmsService for any that are
 * gone, and leave those out of the result. getAppListBundle derives a status from isCertified and
 * certState, formats a validity date through createValidDate and getDateFormat, and parses the
 * stored certInfo XML with getLocInfo into a LocationInfo. The show column is read by
 * getApplicationShowValue and getSelectedApps and written by setSelectedApps and clearAllSelected.
 * Each query method closes its cursor before any normal return.
 */
package com.samsung.android.drabefen.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SemSystemProperties;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The static helpers need no instance, while the instance methods reach the ContentResolver and
 * PackageManager through mContext.
 */
public class DrabeFenManagerUtil {

    /** The restricted and nonRestricted location text of an app's certificate. */
    public static class LocationInfo {
        /**
         * Both fields stay null when the parsed XML has no element with the matching name.
         */
        private String mRestricted;
        private String mUnrestricted;

        public String getRestricted() {
            return mRestricted;
        }

        public void setRestricted(String restricted) {
            mRestricted = restricted;
        }

        public String getUnrestricted() {
            return mUnrestricted;
        }

        public void setUnrestricted(String unrestricted) {
            mUnrestricted = unrestricted;
        }
    }
    /**
     * getLocInfo compares these case-insensitively against the local name of each end tag.
     */
    public static final String TAG_NONRESTRICTED = "nonRestricted";
    public static final String TAG_RESTRICTED = "restricted";
    /**
     * getAppListBundle puts this under both location keys when certInfo is null or cannot be
     * parsed.
     */
    public static final String UNABLE_TO_FETCH = "UNABLE TO FETCH";

    /**
     * getAppListBundle treats certType values up to 1 (BASE_CERTIFIED and DRIVE_CERTIFIED) as
     * using the grace period date, and 2 or 3 as using the query period date.
     */
    public static class CERT_TYPE {
        public static final int BASE_CERTIFIED = 0;
        public static final int DEV_BASE_CERTIFIED = 2;
        public static final int DEV_DRIVE_CERTIFIED = 3;
        public static final int DRIVE_CERTIFIED = 1;
    }

    /**
     * In this class certState is only compared with these values: when an app is not certified, a
     * certState of 3 or more, other than 12, makes it NONCERTIFIED.
     */
    public static class State {
        public static final int STATE_APPCERT_FETCH_COMPLETED = 3;
        public static final int STATE_APPCERT_FETCH_INPROGRESS = 2;
        public static final int STATE_APPCERT_FETCH_PENDING = 1;
        public static final int STATE_APPCERT_FETCH_RETRY = 4;
        public static final int STATE_APPCERT_NON_CERTIFIED = 5;
        public static final int STATE_INSTALLED = 0;
        public static final int STATE_OCSPCERT_IN_BASE_GRACE_PERIOD = 10;
        public static final int STATE_OCSPCERT_IN_DRIVE_GRACE_PERIOD = 11;
        public static final int STATE_OCSPCERT_IN_QUERY_PERIOD = 9;
        public static final int STATE_OCSPCERT_MLAWARE_UNCHECKED = 12;
        public static final int STATE_OCSPCERT_QUERY_COMPLETED = 8;
        public static final int STATE_OCSPCERT_QUERY_INPROGRESS = 7;
        public static final int STATE_OCSPCERT_QUERY_PENDING = 6;
        public static final int STATE_OCSPCERT_REVOKED = 13;
        public static final int STATE_REVOKED_IN_BASE_GRACE_PERIOD = 15;
        public static final int STATE_REVOKED_IN_DRIVE_GRACE_PERIOD = 14;
    }

    public static final String TAG = "DrabeFenManagerUtil";
    /**
     * The field is public and not final, and every instance method reads it at call time, so
     * replacing it affects later calls.
     */
    public Context mContext;

    public DrabeFenManagerUtil(Context context) {
        this.mContext = context;
    }

    /**
     * Turns the skeleton into a pattern suited to the locale, which may reorder the fields or
     * change the separators; the skeleton only names which fields are wanted.
     */
    public static String getDateFormat(Locale locale) {
        return DateFormat.getBestDateTimePattern(locale, "yyyy-MM-dd HH:mm");
    }

    /**
     * Walks the pull parser events and keeps the latest text; each start or end tag resets it to
     * empty, so an end tag receives only the text directly before it. For example,
     * <a><restricted>X</restricted><nonRestricted/></a> gives restricted X and an empty
     * unrestricted, while a missing element leaves its field null. Namespace awareness makes
     * getName return the local name, so prefixed tags still match. Parse errors propagate to the
     * caller.
     */
    private LocationInfo getLocInfo(String xmlpayload) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xmlPullParser = factory.newPullParser();
        xmlPullParser.setInput(new StringReader(xmlpayload));
        int eventType = xmlPullParser.getEventType();
        String text = null;
        LocationInfo locInfoObj = new LocationInfo();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name = xmlPullParser.getName();
            if (eventType == XmlPullParser.START_TAG) {
                // Whitespace before an empty element is not its text.
                text = "";
            } else if (eventType == XmlPullParser.END_TAG) {
                if (TAG_RESTRICTED.equalsIgnoreCase(name)) {
                    locInfoObj.setRestricted(text);
                } else if (TAG_NONRESTRICTED.equalsIgnoreCase(name)) {
                    locInfoObj.setUnrestricted(text);
                }
                // Clearing here keeps a parent's end tag from taking a child's text:
                // <restricted><b>X</b></restricted> gives restricted an empty string, not X.
                text = "";
            } else if (eventType == XmlPullParser.TEXT) {
                text = xmlPullParser.getText();
            }
            eventType = xmlPullParser.next();
        }
        return locInfoObj;
    }

    /**
     * Any successful lookup means the package is installed, and the returned info is discarded;
     * only NameNotFoundException counts as removed.
     */
    public static boolean isPackageRemoved(String pkgName, PackageManager mPm) {
        try {
            mPm.getPackageInfo(pkgName, 1);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package has been removed: " + pkgName);
            return true;
        }
    }

    /**
     * Sends an explicit broadcast to one named receiver class inside the TMSERVER_APP_NAME
     * package, with the package name under the package extra.
     */
    public static void notifyAcmsService(String pkgName, Context mContext) {
        Intent intent = new Intent("com.samsung.android.drabefen.PACKAGE_REMOVED");
        intent.setClassName(TM_Constants.TMSERVER_APP_NAME, "com.samsung.android.drabefen.acms.receivers.AcmsPackageEventListener");
        intent.putExtra("package", pkgName);
        mContext.sendBroadcast(intent);
    }

    /**
     * Only the VALID status yields a date; any other status returns N/A. Date reads timeVal as
     * epoch milliseconds, and a new SimpleDateFormat is built on each call from the default
     * locale's pattern.
     */
    public String createValidDate(String appStatus, long timeVal) {
        String createDate = "N/A";
        if (appStatus.equals("VALID")) {
            Date date = new Date(timeVal);
            createDate = new SimpleDateFormat(getDateFormat(Locale.getDefault())).format(date);
        }
        return createDate;
    }

    /**
     * Returns null, not an empty list, when the query gives no cursor. Otherwise it returns every
     * stored package that is still installed, in cursor order, and reports removed ones through
     * notifyAcmsService before dropping them.
     */
    public ArrayList<String> getAllApps() {
        Log.d(TAG, "Enter getAllApps");
        PackageManager mPm = this.mContext.getPackageManager();
        Cursor cursor = this.mContext.getContentResolver().query(CertificateDbUtil.CONTENT_URI_APP_ENTRY, new String[]{"packagename"}, null, null, null);
        if (cursor == null) {
            Log.d(TAG, "Cursor is null");
            return null;
        }
        ArrayList<String> appList = new ArrayList();
        // The do-while may read right after moveToFirst only because the count was checked to be
        // positive.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String pkgName = cursor.getString(cursor.getColumnIndex("packagename"));
                if (isPackageRemoved(pkgName, mPm)) {
                    notifyAcmsService(pkgName, this.mContext);
                } else {
                    appList.add(pkgName);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        Log.d(TAG, "Exit getAllApps. sending  " + appList.size() + " apps");
        return appList;
    }

    /**
     * Only the first matching row is read. Returns null for a null name, a null cursor or no
     * matching row.
     */
    public Bundle getAppListBundle(String pkgName) {
        Log.d(TAG, "Enter getAppListBundle : Package " + pkgName);
        if (pkgName == null) {
            Log.d(TAG, "Package name is null ");
            return null;
        }
        String whereClause = "packagename =?";
        String[] selectionArgs = new String[]{pkgName};
        String[] projection = new String[]{"certEntities", "isCertified", "certType", "queryPeriod", "gracePeriod", "isRevoked", "certInfo", "certState"};
        Cursor cursor = this.mContext.getContentResolver().query(CertificateDbUtil.CONTENT_URI_APP_ENTRY, projection, whereClause, selectionArgs, null);
        if (cursor == null) {
            Log.d(TAG, "cursor is null");
            return null;
        }
        Bundle mBundle = new Bundle();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String entities = cursor.getString(cursor.getColumnIndex("certEntities"));
            int certified = cursor.getInt(cursor.getColumnIndex("isCertified"));
            long queryPeriod = cursor.getLong(cursor.getColumnIndex("queryPeriod"));
            long grace_period = cursor.getLong(cursor.getColumnIndex("gracePeriod"));
            int certType = cursor.getInt(cursor.getColumnIndex("certType"));
            String infoXml = cursor.getString(cursor.getColumnIndex("certInfo"));
            int certState = cursor.getInt(cursor.getColumnIndex("certState"));
            // The cursor is closed early because every value needed has already been copied into
            // locals.
            cursor.close();
            LocationInfo mLocInfoObj = null;
            // isCertified 1 gives VALID whatever the state. Otherwise a certState of 5 gives
            // NONCERTIFIED, while 2 or 12 give UNCHECKED.
            String appStatus = certified == 1 ? "VALID" : (certState >= 3 && certState != 12) ? "NONCERTIFIED" : "UNCHECKED";
            // certType 0 or 1 picks gracePeriod, and 2 or 3 pick queryPeriod; the chosen value
            // only shows when the status is VALID.
            String validity = createValidDate(appStatus, certType <= 1 ? grace_period : queryPeriod);
            try {
                // A parse failure is only printed, which leaves mLocInfoObj null so both location
                // keys fall back to UNABLE_TO_FETCH.
                mLocInfoObj = infoXml != null ? getLocInfo(infoXml) : null;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            mBundle.putString("pkgName", pkgName);
            mBundle.putString("EntitiesName", entities);
            mBundle.putString("AppStatus", appStatus);
            mBundle.putString("VALID_DATE", validity);
            if (mLocInfoObj != null) {
                // These may be null when the XML lacked the matching element.
                mBundle.putString("RESTRICTED", mLocInfoObj.getRestricted());
                mBundle.putString("NONRESTRICTED", mLocInfoObj.getUnrestricted());
            } else {
                mBundle.putString("RESTRICTED", UNABLE_TO_FETCH);
                mBundle.putString("NONRESTRICTED", UNABLE_TO_FETCH);
            }
            Log.d(TAG, "Exit getAppListBundle");
            return mBundle;
        }
        cursor.close();
        Log.e(TAG, "Exit cursor.getcount() <= 0 getAppListBundle");
        return null;
    }

    /**
     * Returns false for a null name, no cursor or no row, and true only when show is exactly 1.
     */
    public boolean getApplicationShowValue(String pkgName) {
        String message = "cursor is null";
        boolean show = false;
        Log.d(TAG, "Enter getApplicationShowValue : Package " + pkgName);
        if (pkgName == null) {
            Log.d(TAG, "Package name is null ");
            return false;
        }
        Cursor cursor = this.mContext.getContentResolver().query(CertificateDbUtil.CONTENT_URI_APP_ENTRY, new String[]{"show"}, "packagename=?", new String[]{pkgName}, null);
        if (cursor == null) {
            Log.d(TAG, message);
            return false;
        }
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            show = cursor.getInt(cursor.getColumnIndex("show")) == 1;
        }
        cursor.close();
        Log.d(TAG, "Exit getApplicationShowValue");
        return show;
    }

    // Returns 0 for ML aware, 1 for CCC certified, 2 for member certified, 3 if unknown
    public int getCertificationInfo(String pkgName) {
        // isCertified counts as certified for any nonzero value, while isMemberApp must be exactly
        // 1 for the member result. A certified row with isMemberApp 0 or any other value gives 1.
        Log.d(TAG, "Enter getCertificationInfo : Package " + pkgName);
        if (pkgName == null) {
            Log.d(TAG, "Package name is null ");
            return 3;
        }
        Cursor cursor = this.mContext.getContentResolver().query(CertificateDbUtil.CONTENT_URI_APP_ENTRY, new String[]{"isCertified", "isMemberApp"}, "packagename=?", new String[]{pkgName}, null);
        if (cursor == null) {
            Log.d(TAG, "cursor is null");
            return 3;
        } else if (cursor.getCount() <= 0) {
            Log.d(TAG, "Application is NOT PRESENT");
            cursor.close();
            return 3;
        } else {
            cursor.moveToFirst();
            int isCertified = cursor.getInt(cursor.getColumnIndex("isCertified"));
            int isMemberApp = cursor.getInt(cursor.getColumnIndex("isMemberApp"));
            if (isCertified != 0) {
                if (isMemberApp == 1) {
                    Log.d(TAG, "Application is MEMBER CERTIFIED");
                    cursor.close();
                    return 2;
                } else {
                    Log.d(TAG, "Application is CCC CERTIFIED");
                    cursor.close();
                    return 1;
                }
            }
            Log.d(TAG, "Application is ML_AWARE");
            cursor.close();
            return 0;
        }
    }

    /**
     * Returns null when there is no cursor. Otherwise it returns installed certified packages:
     * isMemberApp 0 is always kept, 1 is kept only after the manufacturer check, and any other
     * value is dropped.
     */
    public List<String> getCertifiedApps() {
        Log.d(TAG, "Enter getCertifiedApps");
        PackageManager mPm = this.mContext.getPackageManager();
        String whereClause = "isCertified=?";
        String[] selectionArgs = new String[]{"1"};
        String[] projection = new String[]{"certEntities", "packagename", "isCertified", "isMemberApp"};
        Cursor cursor = this.mContext.getContentResolver().query(CertificateDbUtil.CONTENT_URI_APP_ENTRY, projection, whereClause, selectionArgs, null);
        if (cursor == null) {
            Log.d(TAG, "Cursor is null");
            return null;
        }
        // Read once per call, before the loop, and shared by every row.
        String manufacturer = SemSystemProperties.get("net.drabefen.manufacturer");
        List<String> appList = new ArrayList();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                boolean isRemoved = false;
                String pkgName = cursor.getString(cursor.getColumnIndex("packagename"));
                if (isPackageRemoved(pkgName, mPm)) {
                    isRemoved = true;
                    notifyAcmsService(pkgName, this.mContext);
                }
                if (!isRemoved) {
                    if (cursor.getInt(cursor.getColumnIndex("isMemberApp")) == 0) {
                        appList.add(pkgName);
                    } else if (cursor.getInt(cursor.getColumnIndex("isMemberApp")) == 1) {
                        // Member certified apps count only for the device's own manufacturer
                        String certifyingEntities = cursor.getString(cursor.getColumnIndex("certEntities"));
                        // contains is a substring test, so a manufacturer value of AB also matches
                        // an entity string such as XABY. A null property value excludes every
                        // member app.
                        if (manufacturer != null && certifyingEntities.contains(manufacturer)) {
                            appList.add(pkgName);
                            Log.d(TAG, "manufacturer : " + manufacturer + ", member certified app : " + pkgName);
                        }
                    }
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        Log.d(TAG, "Exit getCertifiedApps.sending  " + appList.size() + " apps");
        return appList;
    }

    /**
     * Returns null for a null name, no cursor or no row; the stored column itself may also be
     * null.
     */
    public String getCertifyingEntities(String pkgName) {
        Log.d(TAG, "Enter getCertifyingEntities : Package " + pkgName);
        if (pkgName == null) {
            Log.d(TAG, "Package name is null ");
            return null;
        }
        String whereClause = "packagename =?";
        String[] selectionArgs = new String[]{pkgName};
        String[] projection = new String[]{"certEntities"};
        Cursor cursor = this.mContext.getContentResolver().query(CertificateDbUtil.CONTENT_URI_APP_ENTRY, projection, whereClause, selectionArgs, null);
        if (cursor == null) {
            Log.d(TAG, "cursor is null");
            return null;
        } else if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String entities = cursor.getString(cursor.getColumnIndex("certEntities"));
            cursor.close();
            Log.d(TAG, "Exit getCertifyingEntities");
            return entities;
        } else {
            cursor.close();
            Log.d(TAG, "Exit getCertifyingEntities");
            return null;
        }
    }

    /**
     * Unlike getAllApps, this does not check whether the packages are still installed. Returns
     * null when there is no cursor and an empty list when no row has show 1.
     */
    public List<String> getSelectedApps() {
        Log.d(TAG, "Enter getSelectedApps");
        String whereClause = "show=?";
        String[] selectionArgs = new String[]{"1"};
        String[] projection = new String[]{"packagename", "show"};
        Cursor cursor = this.mContext.getContentResolver().query(CertificateDbUtil.CONTENT_URI_APP_ENTRY, projection, whereClause, selectionArgs, null);
        if (cursor == null) {
            Log.d(TAG, "Cursor is null");
            return null;
        }
        List<String> appList = new ArrayList();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                appList.add(cursor.getString(cursor.getColumnIndex("packagename")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        Log.d(TAG, "Exit getSelectedApps. sending  " + appList.size() + " apps");
        return appList;
    }

    /**
     * Sets show to 0 for every listed package in one update. Returns false without updating for a
     * null or empty list, and true once the update has run, even if no row matched.
     */
    public boolean clearAllSelected(List<String> packageNames) {
        Log.d(TAG, "Enter clearAllSelected");
        // The empty check also keeps the substring below from getting an end index of -1.
        if (packageNames == null || packageNames.size() == 0) {
            Log.d(TAG, "Nothing is there to update");
            return false;
        }
        ContentValues cv = new ContentValues();
        int show = 0;
        cv.put("show", Integer.valueOf(show));
        StringBuilder placeHolders = new StringBuilder();
        // show is reused as the loop counter; the 0 already put into cv does not change.
        show = 0;
        while (show < packageNames.size()) {
            placeHolders.append("?,");
            show++;
        }
        // Three names build ?,?,?, and dropping the last comma gives packagename IN (?,?,?), with
        // one bound argument per name.
        String updateWhereClause = "packagename IN (" + placeHolders.substring(0, placeHolders.length() - 1) + ")";
        String[] updateArgs = (String[]) packageNames.toArray(new String[0]);
        int updatedRows = this.mContext.getContentResolver().update(CertificateDbUtil.CONTENT_URI_APP_ENTRY, cv, updateWhereClause, updateArgs);
        Log.d(TAG, "Exit clearAllSelected. Updated " + updatedRows + " rows");
        return true;
    }

    /**
     * Works like clearAllSelected but writes show 1 instead of 0; packages not in the list keep
     * their current value.
     */
    public boolean setSelectedApps(List<String> packageNames) {
        Log.d(TAG, "Enter setSelectedApps");
        if (packageNames == null || packageNames.size() == 0) {
            Log.d(TAG, "Nothing is there to update");
            return false;
        }
        ContentValues cv = new ContentValues();
        int show = 1;
        cv.put("show", Integer.valueOf(show));
        StringBuilder placeHolders = new StringBuilder();
        // Resetting show to 0 for counting leaves the 1 stored in cv unchanged.
        show = 0;
        while (show < packageNames.size()) {
            placeHolders.append("?,");
            show++;
        }
        String updateWhereClause = "packagename IN (" + placeHolders.substring(0, placeHolders.length() - 1) + ")";
        String[] updateArgs = (String[]) packageNames.toArray(new String[0]);
        int updatedRows = this.mContext.getContentResolver().update(CertificateDbUtil.CONTENT_URI_APP_ENTRY, cv, updateWhereClause, updateArgs);
        Log.d(TAG, "Exit setSelectedApps. Updated " + updatedRows + " rows");
        return true;
    }
}
