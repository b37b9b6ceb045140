/*
 * Wraps content-provider access to an application certificate table, a package name table and a
 * per-entity DrabeFen table, all behind one shared instance. Writes go through insertCertificate,
 * which first tries updateCertificate and inserts only when no row has the given app id; both
 * paths also parse the certificate info XML and add one DrabeFen row per entity. Reads rebuild
 * AppEntry objects from cursor rows: stored ordinals become State and AppEntry.TYPE values again,
 * and 1/0 integers become booleans. deleteCertificate reads the package name before it removes the
 * certificate row, so the matching package name and DrabeFen rows can be removed as well. Most
 * methods return null, false, 0 or an empty list when the context is null, the query gives no
 * cursor, or no row matches.
 */
package com.samsung.android.drabefen.acms.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.samsung.android.drabefen.acms.logger.AcmsLog;
import com.samsung.android.drabefen.appmanager.AcmsAppsManager;
import com.samsung.android.drabefen.appmanager.TMSAppInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class is meant to interface with ACMS DB Provider
 *
 */
public class AppEntryInterface {

    /**
     * Log tag passed to every AcmsLog call in this class.
     */
    public final static String TAG = "AcmsAppEntryInterface";

    /**
     * The one shared instance that getAppEntryInterface hands out. cleanup sets it back to null,
     * so the next call builds a fresh instance and reruns the constructor's default inserts, plus
     * the content pass if its flag is still unset.
     */
    public static AppEntryInterface sAppEntryInterface = null;

    /**
     * Context used for every content resolver call. Most public methods check it for null and
     * return null, false, 0 or an empty list before they query.
     */
    public Context mContext;

    // Content category parsing
    public static final String CONTENT_CATEGORY = "contentCategory";

    /**
     * Tag name whose body updateCertInfoToNonDriveMode empties, so that
     * <restricted>...</restricted> becomes an empty element.
     */
    public static final String RESTRICTED_MODE = "restricted";

    /**
     * The possible states of an application in its life cycle
     */
    public static enum State {
        /** Application is installed */
        STATE_INSTALLED,
        /** Application certificate fetch is pending */
        STATE_APPCERT_FETCH_PENDING,
        /** Application certificate fetch is pending due to an administrator action */
        STATE_APPCERT_FETCH_PENDING_MANUAL,
        /** Application certificate fetch is in progress */
        STATE_APPCERT_FETCH_INPROGRESS,
        /** Application certificate fetch is completed */
        STATE_APPCERT_FETCH_COMPLETED,
        /** Application certificate fetch is re-scheduled */
        STATE_APPCERT_FETCH_RETRY,
        /** Application is not certified after the certificate fetch */
        STATE_APPCERT_NON_CERTIFIED,
        /** Scheduled for OCSP certificate query */
        STATE_OCSPCERT_QUERY_PENDING,
        /** Scheduled for OCSP certificate query - due to an administrator action */
        STATE_OCSPCERT_QUERY_PENDING_MANUAL,
        /** OCSP certificate query is in progress */
        STATE_OCSPCERT_QUERY_INPROGRESS,
        /** OCSP certificate query is completed */
        STATE_OCSPCERT_QUERY_COMPLETED,
        /** Application is in query period after the OCSP query completion */
        STATE_OCSPCERT_IN_QUERY_PERIOD,
        /** Application is in base grace period after the OCSP query completion */
        STATE_OCSPCERT_IN_BASE_GRACE_PERIOD,
        /** Application is in drive grace period after the OCSP query completion */
        STATE_OCSPCERT_IN_DRIVE_GRACE_PERIOD,
        /** Device is offline before OCSP query completion */
        STATE_OCSPCERT_MLAWARE_UNCHECKED,
        /** Check if DrabeFen is needed to be revoked - intermittent state */
        STATE_REVOCATION_CHECK,
        /** DrabeFen is marked as revoked after OSCP query completion */
        STATE_OCSPCERT_REVOKED,
        /** Application is in drive grace period after the revocation check */
        STATE_REVOKED_IN_DRIVE_GRACE_PERIOD,
        /** Application is in base grace period after the revocation check */
        STATE_REVOKED_IN_BASE_GRACE_PERIOD,
    }

    /**
     * Columns defining the application certificates details
     */
    public static final class CertData implements BaseColumns {

        /**
        * Name of this table
        */
        public final static String TABLE_NAME = "appcertdata";

        /**
         * Type: TEXT
         */
        public final static String APP_ID = "appId";

        /**
         * Type: TEXT
         */
        public final static String CERTIFICATE_INFO = "certInfo";

        /**
         * Type: INTEGER <br>
         * Values:
         * <ul>
         * <li>STATE_INSTALLED --> Application is installed</li>
         * <li>STATE_APPCERT_FETCH_PENDING --> Application certificate fetch is pending</li>
         * <li>STATE_APPCERT_FETCH_PENDING_MANUAL --> Application certificate fetch is pending due to an admin
         * action</li>
         * <li>STATE_APPCERT_FETCH_INPROGRESS --> Application certificate fetch is in progress</li>
         * <li>STATE_APPCERT_FETCH_COMPLETED --> Application certificate fetch is completed</li>
         * <li>STATE_APPCERT_FETCH_RETRY --> Application certificate fetch is re-scheduled</li>
         * <li>STATE_APPCERT_NON_CERTIFIED --> Application is not certified after the certificate fetch</li>
         * <li>STATE_OCSPCERT_QUERY_PENDING --> Scheduled for OCSP certificate query</li>
         * <li>STATE_OCSPCERT_QUERY_PENDING_MANUAL --> Scheduled for OCSP certificate query - due to an admin action</li>
         * <li>STATE_OCSPCERT_QUERY_INPROGRESS --> OCSP certificate query is in progress</li>
         * <li>STATE_OCSPCERT_QUERY_COMPLETED --> OCSP certificate query is completed</li>
         * <li>STATE_OCSPCERT_IN_QUERY_PERIOD --> Application is in query period after the OCSP query completion</li>
         * <li>STATE_OCSPCERT_IN_BASE_GRACE_PERIOD --> Application is in base grace period after the OCSP query
         * completion</li>
         * <li>STATE_OCSPCERT_IN_DRIVE_GRACE_PERIOD --> Application is in drive grace period after the OCSP query
         * completion</li>
         * <li>STATE_OCSPCERT_REVOKED --> DrabeFen is marked as revoked after OSCP query completion</li>
         * <li>STATE_OCSPCERT_MLAWARE_UNCHECKED --> Device is offline before OCSP query completion</li>
         * <li>STATE_REVOCATION_CHECK --> Check if DrabeFen is needed to be revoked - intermediate state</li>
         * <li>STATE_REVOKED_IN_DRIVE_GRACE_PERIOD --> Application is in drive grace period after the revocation check
         * </li>
         * <li>STATE_REVOKED_IN_BASE_GRACE_PERIOD --> Application is in base grace period after the revocation check
         * </li>
         * </ul>
         */
        public final static String CERTIFICATE_STATE = ("certState");

        /**
         * Type: TEXT
         */
        public final static String CERTIFICATE_ENTITY = "certEntities";

        /**
         * Type: TEXT
         */
        public final static String PACKAGE_NAME = "packagename";

        /**
         * Type: INTEGER <br>
         * 0 - The application certificate query is not pending <br>
         * 1 - The application certificate query is pending
         */
        public final static String IS_PENDING = "isPending";

        /**
         * Type: INTEGER (ordinal of AppEntry.TYPE)
         */
        public final static String CERT_TYPE = "certType";

        /**
         * Type: LONG
         */
        public final static String QUERY_PERIOD = "queryPeriod";

        /**
         * Type: LONG
         */
        public final static String GRACE_PERIOD = "gracePeriod";

        /**
         * Type: INTEGER
         */
        public final static String MAX_RETRY = "maxRetry";

        /**
         * Type: INTEGER
         */
        public final static String IS_CERTIFIED = "isCertified";

        /**
         * Type: INTEGER
         */
        public final static String IS_REVOKED = "isRevoked";

        /**
         * Type: INTEGER
         */
        public final static String IS_IE_RECEIVED = "isInternalErrorReceived";

        /**
         * Type: INTEGER
         */
        public final static String SHOW = "show";

        /**
         * Type: INTEGER, written as 1 or 0 by insertCertificate and updateCertificate, and read
         * back as true when nonzero.
         */
        public final static String IS_MEMBER_APP = "isMemberApp";

        /**
         * All the columns of this table
         */
        public static final String[] ALL_COLUMNS = {
                APP_ID, CERTIFICATE_INFO, CERTIFICATE_STATE, CERTIFICATE_ENTITY, PACKAGE_NAME, IS_PENDING, CERT_TYPE,
                QUERY_PERIOD, GRACE_PERIOD, MAX_RETRY, IS_CERTIFIED, IS_REVOKED, IS_IE_RECEIVED, SHOW, IS_MEMBER_APP
        };

    }

    /**
     * Singleton method to get the constructed AppEntryInterface object
     *
     * @return AppEntryInterface object
     */
    public synchronized static AppEntryInterface getAppEntryInterface(Context context) {
        // Synchronized so that two threads cannot both see null and build two instances. The
        // context from the first call is the one kept; context arguments on later calls are
        // ignored while the instance exists.
        if (sAppEntryInterface == null) {
            sAppEntryInterface = new AppEntryInterface(context);
        }

        return sAppEntryInterface;
    }

    /**
     * Creates a new AppEntryInterface object with given context
     *
     * @param context - Context
     */

    public AppEntryInterface(Context context) {
        // Stored first because checkIfPkgNameExists, insertToPkgNameContent and getAllApps, all
        // called below, read mContext.
        mContext = context;
        // Default entries for the package name table. Each is stored exactly as written, including
        // the two in package/class component form, and equality on pkgname is the only duplicate
        // check.
        String[] pkgnames = new String[] {
                "com.samsung.android.app.drabefen", // MLServer
                "com.samsung.android.drivelink.stub", // DriveLink Service
                "com.samsung.android.app.cocktailbarservice", // CockTailbar Service
                "com.android.server.telecom", //Telecom Service
                "com.sec.android.inputmethod", //HWKeyboard
                "com.sec.android.inputmethod.iwnnime.japan/.standardcommon.IWnnLanguageSwitcher",
                "com.samsung.inputmethod/.SamsungIME"
        };

        /**
         * Insert system package names default values into AcmsPkgNameProvide
         */
        for (int i = 0; i < pkgnames.length; i++) {
            // Checking before inserting keeps repeated construction, for example after cleanup,
            // from adding duplicate rows for these defaults. The check and the insert are two
            // separate provider calls, not one atomic step.
            if (checkIfPkgNameExists(pkgnames[i]) == false)
                insertToPkgNameContent(pkgnames[i]);
        }

        // One-time population of DrabeFen content from rows already in the certificate table.
        // The flag is set only after the loop finishes, so if the process stops midway the whole
        // pass runs again on the next construction. apply writes the flag asynchronously.
        SharedPreferences mlContentPrefs = context.getSharedPreferences("ml_content", 0);
        // Mode 0 is Context.MODE_PRIVATE. A missing key reads as false, so on first use the pass
        // below runs.
        boolean isContentStored = mlContentPrefs.getBoolean("content_stored", false);
        if (!isContentStored) {
            // getAllApps returns an empty list rather than null when the table is empty or
            // unreadable, so this loop needs no null check and the flag is still set afterwards.
            for (AppEntry entry : getAllApps()) {
                insertDrabeFenContent(entry);
            }
            SharedPreferences.Editor editor = mlContentPrefs.edit();
            // Set even when no rows existed. After that, DrabeFen rows come only from
            // insertCertificate and updateCertificate.
            editor.putBoolean("content_stored", true);
            editor.apply();
        }
    }

    /**
     * Returns true only when the package name table has at least one row equal to pkgName. A null
     * cursor, no match, or a NullPointerException from the resolver all give false, and callers
     * then insert the name.
     */
    private boolean checkIfPkgNameExists(String pkgName) {
        try {
            Cursor cursor = mContext.getContentResolver().query(
                    AcmsPkgNameProvide.CONTENT_URI_PKGNAMES,
                    new String[] {
                            "pkgname"
                    }, "pkgname=?", new String[] {
                            pkgName
                    }, null);
            if (cursor == null) {
                return false;
            }
            // The result of moveToFirst is not used; only the row count decides the answer.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
            } else {
                // Logged on the miss path because callers insert the name right after a false
                // result.
                AcmsLog.d(TAG, " now updating certified pkgname value:" + pkgName);
                cursor.close();
                return false;
            }
            cursor.close();
        } catch (final NullPointerException e) {
            e.printStackTrace();
            return false;
        }

        // Reached only after a matching row was found and the cursor closed.
        return true;
    }

    /**
     * Turns one entry's certificate info XML into DrabeFen rows. The entity list is created empty
     * first so that fillFromXml has a list to add to; each parsed entity then becomes one insert
     * keyed by the entry's package name.
     */
    private void insertDrabeFenContent(AppEntry entry) {
        try {
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            // Namespace awareness is set on the factory before the parser is created, because
            // factory settings apply to parsers made after them.
            parserFactory.setNamespaceAware(true);
            XmlPullParser parser = parserFactory.newPullParser();

            TMSAppInfo appInfo = new TMSAppInfo();
            appInfo.mAppCertInfo = new TMSAppInfo.AppCertInfo();
            appInfo.mAppCertInfo.mAppCertificateEntityInfo = new ArrayList<TMSAppInfo.AppCertEntityInfo>();
            // Parsing fills appInfo in place. If it throws one of the two caught exceptions,
            // control jumps to the catch blocks before any row is inserted for this entry.
            AcmsAppsManager.fillFromXml(appInfo, entry.getCertificateInfo(), parser);

            AcmsLog.d(TAG, "insertDrabeFenContent:" + entry.isCertified());
            // When either field is null after parsing, no rows are written and the method ends
            // quietly.
            if (appInfo.mAppCertInfo != null && appInfo.mAppCertInfo.mAppCertificateEntityInfo != null) {
                // One ContentValues object is reused for every entity. The clear() at the top of
                // each pass stops the previous entity's SERVICE_LIST from carrying over into an
                // entity whose list is null.
                ContentValues values = new ContentValues();
                ContentResolver resolver = mContext.getContentResolver();
                for (TMSAppInfo.AppCertEntityInfo entityInfo : appInfo.mAppCertInfo.mAppCertificateEntityInfo) {
                    values.clear();
                    // The certified flag and the package name are the same on every row for this
                    // entry; only the entity fields change from row to row.
                    values.put("HAS_VALID_CERTIFICATE", entry.isCertified());
                    values.put("APPLICATION_ID", entry.getPackageName());
                    values.put("ENTITY", entityInfo.mEntityName);
                    values.put("RESTRICTED", entityInfo.mRestricted);
                    values.put("NONRESTRICTED", entityInfo.mNonrestricted);
                    // Service names are joined with no separator, so a list holding "a" and "b" is
                    // stored as "ab".
                    if (entityInfo.mServiceList != null) {
                        StringBuilder sb = new StringBuilder("");
                        for (String str : entityInfo.mServiceList) {
                            sb.append(str);
                        }
                        values.put("SERVICE_LIST", sb.toString());
                    }
                    // The returned uri is only logged; a null result is not treated as an error.
                    Uri uri = resolver.insert(DrabeFenProvider.URI_CERT_INFO, values);
                    AcmsLog.d(TAG, "insertDrabeFenContent:" + uri + ":" + entityInfo.mEntityName);
                }
            }
        } catch (XmlPullParserException e) {
            // Parse failures are logged and swallowed, so callers such as insertCertificate still
            // return true.
            AcmsLog.w(TAG, "insertDrabeFenContent XmlPullParserException");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Function is used to insert certified package names to AcmsPkgName
     * Content
     */
    private void insertToPkgNameContent(String pkgName) {
        // A null name is rejected before the provider is touched.
        if (pkgName == null) {
            AcmsLog.e(TAG, "ERROR: trying to insert NULL pkgName in database");
            return;
        }
        ContentValues values = new ContentValues();

        AcmsLog.d(TAG, "inserting certified pkgname value:" + pkgName);
        values.put("pkgname", pkgName);
        // Holds the message for whichever exception was caught. The success path returns before it
        // reaches the log call below.
        String exception_msg = null;
        try {
            mContext.getContentResolver().insert(AcmsPkgNameProvide.CONTENT_URI_PKGNAMES, values);
            return;
        } catch (final IllegalArgumentException e) {
            exception_msg = "IllegalArgumentException in insertToPkgNameContent";
        } catch (final NullPointerException em) {
            exception_msg = "NullPointerException in insertToPkgNameContent";
        }
        AcmsLog.d(TAG, exception_msg);
    }

    /**
     * Call this method when the object is no more needed
     */
    public void cleanup() {
        // Clears only the static reference. This object keeps its context and still works for
        // anyone who holds it.
        AcmsLog.d(TAG, "AppEntryInterface: Inside CleanUp");
        sAppEntryInterface = null;
    }

    /**
     * Inserts application certificate details into the database
     *
     * @param entry - The application certificate details to be inserted into
     * the database
     */
    public boolean insertCertificate(AppEntry entry) {
        // Works as an upsert: updateCertificate runs first, and the insert branch runs only when
        // it returns false, for example when no row has this app id. Returns true after a
        // successful update or an attempted insert, and false only when the context is null.
        ContentValues values = new ContentValues();
        String pkgname = null;
        pkgname = entry.getPackageName();
        AcmsLog.i(TAG, "insertCertificate : enter2:  " + pkgname);

        if (updateCertificate(entry) == false) {
            AcmsLog.i(TAG, "insertCertificate : Certificate not present, hence inserting");

            // Contents need to be inserted
            values.put(CertData.APP_ID, entry.getAppId());
            values.put(CertData.CERTIFICATE_INFO, entry.getCertificateInfo());
            // State is stored as its ordinal, so the order of the State constants is part of the
            // stored format; getState maps the number back to a constant.
            values.put(CertData.CERTIFICATE_STATE, entry.getState().ordinal());
            if (entry.getEntity() != null) {
                values.put(CertData.CERTIFICATE_ENTITY, entry.getEntity());
            }
            values.put(CertData.PACKAGE_NAME, entry.getPackageName());
            // Booleans are stored as 1 or 0 here, and readers treat any nonzero value as true.
            values.put(CertData.IS_PENDING, entry.isPending() ? 1 : 0);

            AppEntry.TYPE type = entry.getType();
            // A missing type is stored as BASE_CERTIFIED, so the column always holds an ordinal
            // that indexes into AppEntry.TYPE.values() when read back.
            type = type == null ? AppEntry.TYPE.BASE_CERTIFIED : type;
            values.put(CertData.CERT_TYPE, type.ordinal());
            // Nullable fields are left out of the insert when null, so those columns take whatever
            // default the table gives them.
            if (entry.getQueryPeriod() != null) {
                values.put(CertData.QUERY_PERIOD, entry.getQueryPeriod());
            }
            if (entry.getGracePeriod() != null) {
                values.put(CertData.GRACE_PERIOD, entry.getGracePeriod());
            }
            if (entry.getMaxRetry() != null) {
                values.put(CertData.MAX_RETRY, entry.getMaxRetry());
            }
            values.put(CertData.IS_CERTIFIED, entry.isCertified() ? 1 : 0);
            values.put(CertData.IS_REVOKED, entry.isRevoked() ? 1 : 0);
            values.put(CertData.IS_IE_RECEIVED, entry.isInternalErrorReceived() ? 1 : 0);
            values.put(CertData.IS_MEMBER_APP, entry.isMemberApp() ? 1 : 0);

            // Checked only on this insert path; updateCertificate does its own check.
            if (mContext == null) {
                AcmsLog.e(TAG, "Context is null");
                return false;
            }

            // Keeps the package name table in step with the certificate table, before the
            // certificate row is added.
            if (checkIfPkgNameExists(pkgname) == false) {
                insertToPkgNameContent(pkgname);
            }

            // The certificate row goes in before the DrabeFen rows, and the insert result is not
            // checked.
            mContext.getContentResolver().insert(AcmsDbProvider.CONTENT_URI, values);
            // Adds one DrabeFen row per entity parsed from this entry's certificate info.
            insertDrabeFenContent(entry);
        }
        return true;
    }

    /**
     * Updates application certificate details in the database
     *
     * @param entry - The application certificate details to be updated into
     * the database. The entries which are not null in entry are only
     * updated.
     * @return - true or false
     */

    public boolean updateCertificate(AppEntry entry) {
        // Partial update of the row with the entry's app id. Text, state, type and period fields
        // are written only when non-null, while the boolean flags are always overwritten from the
        // entry. App id and package name are never changed here. Returns false when the context or
        // cursor is null or no row matches, which is what lets insertCertificate fall through to
        // an insert.
        ContentValues values = new ContentValues();

        String error = "";
        final Context context = mContext;
        if (context == null) {
            error = "updateCertificate: context is NULL";
            AcmsLog.e(TAG, error);
            return false;
        }
        // The existence check needs only the app id column; the row count decides between updating
        // and reporting not found.
        Cursor cursor = mContext.getContentResolver().query(AcmsDbProvider.CONTENT_URI,
                new String[] {
                    CertData.APP_ID
                }, CertData.APP_ID + "=?",
                new String[] {
                    entry.getAppId()
                }, null);
        if (cursor == null) {
            error = "updateCertificate: cursor is NULL";
            AcmsLog.e(TAG, error);
            return false;
        }
        if (cursor.getCount() > 0) {
            AcmsLog.i(TAG, "updateCertificate : Certificate already present, hence updating");

            if (entry.getCertificateInfo() != null) {
                values.put(CertData.CERTIFICATE_INFO, entry.getCertificateInfo());
            }
            if (entry.getState() != null) {
                values.put(CertData.CERTIFICATE_STATE, entry.getState().ordinal());
            }
            if (entry.getEntity() != null) {
                values.put(CertData.CERTIFICATE_ENTITY, entry.getEntity());
            }

            values.put(CertData.IS_PENDING, entry.isPending());

            if (entry.getType() != null) {
                values.put(CertData.CERT_TYPE, entry.getType().ordinal());
            }
            if (entry.getQueryPeriod() != null) {
                values.put(CertData.QUERY_PERIOD, entry.getQueryPeriod());
            }
            if (entry.getGracePeriod() != null) {
                values.put(CertData.GRACE_PERIOD, entry.getGracePeriod());
            }
            if (entry.getMaxRetry() != null) {
                values.put(CertData.MAX_RETRY, entry.getMaxRetry());
            }
            // Always written, so an entry built with default flags resets them in the stored row.
            values.put(CertData.IS_CERTIFIED, entry.isCertified() ? 1 : 0);
            values.put(CertData.IS_REVOKED, entry.isRevoked() ? 1 : 0);
            values.put(CertData.IS_IE_RECEIVED, entry.isInternalErrorReceived() ? 1 : 0);
            values.put(CertData.IS_MEMBER_APP, entry.isMemberApp() ? 1 : 0);

            // The update reaches every row with this app id. The row count is only logged and does
            // not affect the return value.
            final int noOfRows = mContext.getContentResolver().update(AcmsDbProvider.CONTENT_URI,
                    values, "appId=?", new String[] {
                        entry.getAppId()
                    });
            AcmsLog.i(TAG, "Updated " + noOfRows + "row : appId =" + entry.getAppId());
            // DrabeFen rows are parsed and inserted from the current certificate info after each
            // successful update.
            insertDrabeFenContent(entry);
            cursor.close();
            return true;
        } else {
            cursor.close();
            error = "updateCertificate: Given appId not found!!";
            AcmsLog.e(TAG, error);
            return false;
        }
    }

    /**
     * Factory used by most of the read methods; getAppEntryfromAppId calls the AppEntry
     * constructor directly instead.
     */
    private AppEntry getAppEntry() {
        return new AppEntry();
    }

    /**
     * Checks the certificate table, not the package name table that checkIfPkgNameExists reads.
     * True means at least one certificate row carries this package name; a null context, null
     * name, null cursor or NullPointerException gives false.
     */
    public boolean isPkgNamePresent(String pkgName) {
        final Context context = mContext;
        if ((context == null) || (pkgName == null)) {
            return false;
        }
        try {
            final Cursor cursor = mContext.getContentResolver().query(
                    AcmsDbProvider.CONTENT_URI, new String[] {
                            CertData.PACKAGE_NAME
                    }, CertData.PACKAGE_NAME + "=?", new String[] {
                            pkgName
                    }, null);
            if (cursor == null) {
                return false;
            } else {
                if (cursor.getCount() == 0) {
                    cursor.close();
                    return false;
                }
                cursor.close();
            }
        } catch (final NullPointerException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns applications having the given appId
     *
     * @param appId
     * @return - application certificate details
     */
    public AppEntry getAppEntryfromAppId(String appId) {
        // Returns null for a null context, a null cursor or no matching row. When several rows
        // match, only the first is used.
        String error = "";
        final Context context = mContext;
        if (context == null) {
            error = "getAppEntryfromAppId: context is NULL";
            AcmsLog.e(TAG, error);
            return null;
        }
        final Cursor cursor = mContext.getContentResolver().query(
                AcmsDbProvider.CONTENT_URI, CertData.ALL_COLUMNS,
                CertData.APP_ID + "=?", new String[] {
                    appId
                }, null);
        if (cursor == null) {
            error = "getAppEntryfromAppId: cursor is NULL";
            AcmsLog.e(TAG, error);
            return null;
        } else {
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }
            cursor.moveToFirst();

            AppEntry entry = new AppEntry();
            entry.setAppId(cursor.getString(cursor.getColumnIndex(CertData.APP_ID)));
            entry.setCertificateInfo(cursor.getString(cursor
                    .getColumnIndex(CertData.CERTIFICATE_INFO)));
            // getState clamps ordinals that are too high. The type ordinal below is instead used
            // directly as an index into AppEntry.TYPE.values().
            entry.setState(getState(cursor.getInt(cursor
                    .getColumnIndex(CertData.CERTIFICATE_STATE))));

            entry.setEntity(cursor.getString(cursor.getColumnIndex(CertData.CERTIFICATE_ENTITY)));
            entry.setPackageName(cursor.getString(cursor.getColumnIndex(CertData.PACKAGE_NAME)));
            // Integer flags become booleans through != 0, so any nonzero stored value reads as
            // true.
            entry.setIsPending(cursor.getInt(cursor.getColumnIndex(CertData.IS_PENDING)) != 0);
            entry.setQueryPeriodInMillis(cursor.getLong(cursor.getColumnIndex(CertData.QUERY_PERIOD)));
            entry.setGracePeriodInMillis(cursor.getLong(cursor
                    .getColumnIndex(CertData.GRACE_PERIOD)));
            entry.setType(AppEntry.TYPE.values()[(cursor.getInt(cursor
                    .getColumnIndex(CertData.CERT_TYPE)))]);
            entry.setMaxRetry((cursor.getInt(cursor.getColumnIndex(CertData.MAX_RETRY))));
            entry.setIsCertified(cursor.getInt(cursor.getColumnIndex(CertData.IS_CERTIFIED)) != 0);
            entry.setIsRevoked(cursor.getInt(cursor.getColumnIndex(CertData.IS_REVOKED)) != 0);
            entry.setIsInternalErrorReceived(cursor.getInt(cursor
                    .getColumnIndex(CertData.IS_IE_RECEIVED)) != 0);
            entry.setIsMemberApp(cursor.getInt(cursor.getColumnIndex(CertData.IS_MEMBER_APP)) != 0);

            cursor.close();
            return entry;
        }
    }

    /**
     * Returns application having the given packageName
     *
     * @param packageName
     * @return - application certificate details
     */
    public AppEntry getAppEntryFromPackage(String packageName) {
        // Same column mapping as getAppEntryfromAppId, but matched on package name. If several
        // rows share the name, only the first row the cursor gives is returned.
        String error = "";
        final Context context = mContext;
        if (context == null) {
            error = "getAppEntryFromPackage: context is NULL";
            AcmsLog.e(TAG, error);
            return null;
        }
        final Cursor cursor = mContext.getContentResolver().query(
                AcmsDbProvider.CONTENT_URI, CertData.ALL_COLUMNS,
                CertData.PACKAGE_NAME + "=?", new String[] {
                    packageName
                }, null);
        if (cursor == null) {
            error = "getAppEntryFromPackage: cursor is NULL";
            AcmsLog.e(TAG, error);
            return null;
        } else {
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }
            cursor.moveToFirst();

            AppEntry entry = getAppEntry();
            entry.setAppId(cursor.getString(cursor.getColumnIndex(CertData.APP_ID)));
            entry.setCertificateInfo(cursor.getString(cursor
                    .getColumnIndex(CertData.CERTIFICATE_INFO)));
            entry.setState(getState(cursor.getInt(cursor
                    .getColumnIndex(CertData.CERTIFICATE_STATE))));

            entry.setEntity(cursor.getString(cursor.getColumnIndex(CertData.CERTIFICATE_ENTITY)));
            entry.setPackageName(cursor.getString(cursor.getColumnIndex(CertData.PACKAGE_NAME)));
            entry.setIsPending(cursor.getInt(cursor.getColumnIndex(CertData.IS_PENDING)) != 0);
            entry.setQueryPeriodInMillis(cursor.getLong(cursor.getColumnIndex(CertData.QUERY_PERIOD)));
            entry.setGracePeriodInMillis(cursor.getLong(cursor
                    .getColumnIndex(CertData.GRACE_PERIOD)));
            entry.setType(AppEntry.TYPE.values()[(cursor.getInt(cursor
                    .getColumnIndex(CertData.CERT_TYPE)))]);
            entry.setMaxRetry((cursor.getInt(cursor.getColumnIndex(CertData.MAX_RETRY))));
            entry.setIsCertified(cursor.getInt(cursor.getColumnIndex(CertData.IS_CERTIFIED)) != 0);
            entry.setIsRevoked(cursor.getInt(cursor.getColumnIndex(CertData.IS_REVOKED)) != 0);
            entry.setIsInternalErrorReceived(cursor.getInt(cursor
                    .getColumnIndex(CertData.IS_IE_RECEIVED)) != 0);
            entry.setIsMemberApp(cursor.getInt(cursor.getColumnIndex(CertData.IS_MEMBER_APP)) != 0);

            cursor.close();
            return entry;
        }
    }

    /**
     * Deletes application certificate details having the given appId
     *
     * @param appId
     * @return - true or false
     */
    public boolean deleteCertificate(String appId) {
        String packageName = null;

        // A null app id returns false without touching any table.
        if (appId == null) {
            AcmsLog.d(TAG, "App not found in DB Hence ignore");
            return false;
        }
        // The package name must be read before the certificate row is deleted, because it comes
        // from that same row. It is then used to clear the package name table and the DrabeFen
        // rows.
        packageName = getPackageName(appId);

        int noOfRows = 0;
        // All rows with this app id are removed in a single call.
        noOfRows = mContext.getContentResolver().delete(AcmsDbProvider.CONTENT_URI,
                CertData.APP_ID + "=?", new String[] {
                    appId
                });
        AcmsLog.d(TAG, "delete pkgname:" + packageName);
        int delrow = mContext.getContentResolver().delete(AcmsPkgNameProvide.CONTENT_URI_PKGNAMES,
                "pkgname=?", new String[] {
                    packageName
                });
        deleteDrabeFenContent(packageName);

        // Package name and DrabeFen rows are deleted even when no certificate row matched. Only
        // the certificate row count decides the return value.
        if (delrow == 0)
            AcmsLog.e(TAG, packageName + " is not found in packagenamedb");
        if (noOfRows == 0) {
            AcmsLog.e(TAG, appId + " appId Not found in db");
            return false;
        }
        return true;
    }

    private void deleteDrabeFenContent(String packageName) {
        // Removes every DrabeFen row whose APPLICATION_ID equals the package name.
        // insertDrabeFenContent writes that same value, so all of the app's entity rows go at
        // once.
        int delRow = mContext.getContentResolver().delete(DrabeFenProvider.URI_CERT_INFO,
                "APPLICATION_ID =? ", new String[] {
                    packageName
                });
        AcmsLog.d(TAG, "deleteDrabeFenContent:" + packageName +
                ":" + delRow);
    }

    /**
     * Returns all the stored applications
     *
     * @return - List of application certificate details
     */
    public List<AppEntry> getAllApps() {
        // The list is created first and returned on every path. Callers get an empty list, never
        // null, when the context or cursor is null or the table is empty.
        List<AppEntry> list = new ArrayList<AppEntry>();

        String error = "";
        final Context context = mContext;
        if (context == null) {
            error = "getAllApps: context is NULL";
            AcmsLog.e(TAG, error);
            return list;
        }
        final Cursor cursor = mContext.getContentResolver().query(
                AcmsDbProvider.CONTENT_URI, CertData.ALL_COLUMNS, null, null, null);
        if (cursor == null) {
            error = "getAllApps: cursor is NULL";
            AcmsLog.e(TAG, error);
            return list;
        }
        if (cursor.getCount() == 0) {
            error = "getAllApps: Cursor.getCount is zero";
            AcmsLog.e(TAG, error);
        } else {
            // Calling moveToFirst before the do-while is safe here because the count is known to
            // be above zero; moveToNext returns false after the last row and ends the loop.
            cursor.moveToFirst();
            do {
                AppEntry entry = getAppEntry();
                entry.setAppId(cursor.getString(cursor.getColumnIndex(CertData.APP_ID)));
                entry.setCertificateInfo(cursor.getString(cursor
                        .getColumnIndex(CertData.CERTIFICATE_INFO)));
                entry.setState(getState(cursor.getInt(cursor
                        .getColumnIndex(CertData.CERTIFICATE_STATE))));
                entry.setEntity(cursor.getString(cursor
                        .getColumnIndex(CertData.CERTIFICATE_ENTITY)));
                entry.setPackageName(cursor.getString(cursor.getColumnIndex(CertData.PACKAGE_NAME)));
                entry.setIsPending(cursor.getInt(cursor.getColumnIndex(CertData.IS_PENDING)) != 0);
                entry.setQueryPeriodInMillis(cursor.getLong(cursor
                        .getColumnIndex(CertData.QUERY_PERIOD)));
                entry.setGracePeriodInMillis(cursor.getLong(cursor
                        .getColumnIndex(CertData.GRACE_PERIOD)));
                entry.setType(AppEntry.TYPE.values()[(cursor.getInt(cursor
                        .getColumnIndex(CertData.CERT_TYPE)))]);
                entry.setMaxRetry((cursor.getInt(cursor.getColumnIndex(CertData.MAX_RETRY))));
                entry.setIsCertified(cursor.getInt(cursor.getColumnIndex(CertData.IS_CERTIFIED)) != 0);
                entry.setIsRevoked(cursor.getInt(cursor.getColumnIndex(CertData.IS_REVOKED)) != 0);
                entry.setIsInternalErrorReceived(cursor.getInt(cursor
                        .getColumnIndex(CertData.IS_IE_RECEIVED)) != 0);
                entry.setIsMemberApp(cursor.getInt(cursor.getColumnIndex(CertData.IS_MEMBER_APP)) != 0);
                list.add(entry);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return list;
    }

    public List<AppEntry> getAllCertifiedApps() {

        // Unlike getAllApps, returns null rather than an empty list when the context or cursor is
        // null or no row is certified.
        String error = "";
        final Context context = mContext;
        if (context == null) {
            error = "getAllCertifiedApps: context is NULL";
            AcmsLog.e(TAG, error);
            return null;
        }

        // Sent as the string "1" in the selection args, to match rows written with IS_CERTIFIED
        // set to 1.
        int certified = 1;

        final Cursor cursor = mContext.getContentResolver().query(
                AcmsDbProvider.CONTENT_URI,
                CertData.ALL_COLUMNS,
                CertData.IS_CERTIFIED + "=?",
                new String[] {
                    String.valueOf(certified)
                }, null);
        if (cursor == null) {
            error = "getAllCertifiedApps: cursor is NULL";
            AcmsLog.e(TAG, error);
            return null;
        }
        if (cursor.getCount() == 0) {
            error = "getAllCertifiedApps: Cursor.getCount is zero";
            AcmsLog.e(TAG, error);
            cursor.close();
            return null;
        }
        List<AppEntry> list = new ArrayList<AppEntry>();
        cursor.moveToFirst();
        do {
            AppEntry entry = getAppEntry();
            entry.setAppId(cursor.getString(cursor.getColumnIndex(CertData.APP_ID)));
            entry.setCertificateInfo(cursor.getString(cursor
                    .getColumnIndex(CertData.CERTIFICATE_INFO)));
            entry.setState(getState(cursor.getInt(cursor
                    .getColumnIndex(CertData.CERTIFICATE_STATE))));
            entry.setEntity(cursor.getString(cursor.getColumnIndex(CertData.CERTIFICATE_ENTITY)));
            entry.setPackageName(cursor.getString(cursor.getColumnIndex(CertData.PACKAGE_NAME)));
            entry.setIsPending(cursor.getInt(cursor.getColumnIndex(CertData.IS_PENDING)) != 0);
            entry.setQueryPeriodInMillis(cursor.getLong(cursor.getColumnIndex(CertData.QUERY_PERIOD)));
            entry.setGracePeriodInMillis(cursor.getLong(cursor
                    .getColumnIndex(CertData.GRACE_PERIOD)));
            entry.setType(AppEntry.TYPE.values()[(cursor.getInt(cursor
                    .getColumnIndex(CertData.CERT_TYPE)))]);
            entry.setMaxRetry((cursor.getInt(cursor.getColumnIndex(CertData.MAX_RETRY))));
            entry.setIsCertified(cursor.getInt(cursor.getColumnIndex(CertData.IS_CERTIFIED)) != 0);
            entry.setIsRevoked(cursor.getInt(cursor.getColumnIndex(CertData.IS_REVOKED)) != 0);
            entry.setIsInternalErrorReceived(cursor.getInt(cursor
                    .getColumnIndex(CertData.IS_IE_RECEIVED)) != 0);
            entry.setIsMemberApp(cursor.getInt(cursor.getColumnIndex(CertData.IS_MEMBER_APP)) != 0);
            list.add(entry);
        } while (cursor.moveToNext());
        cursor.close();

        return list;
    }

    public List<AppEntry> getAllUncheckedApps() {

        // Reads every row and filters in code rather than in the query. Returns null when the
        // table is empty or unreadable, but an empty list when rows exist and none pass the
        // filter.
        String error = "";
        final Context context = mContext;
        if (context == null) {
            error = "getAllUncheckedApps: context is NULL";
            AcmsLog.e(TAG, error);
            return null;
        }

        final Cursor cursor = mContext.getContentResolver().query(
                AcmsDbProvider.CONTENT_URI, CertData.ALL_COLUMNS, null, null, null);
        if (cursor == null) {
            error = "getAllUncheckedApps: cursor is NULL";
            AcmsLog.e(TAG, error);
            return null;
        }
        if (cursor.getCount() == 0) {
            error = "getAllUncheckedApps: Cursor.getCount is zero";
            AcmsLog.e(TAG, error);
            cursor.close();
            return null;
        }
        List<AppEntry> list = new ArrayList<AppEntry>();
        cursor.moveToFirst();
        do {
            // Raw stored ordinal, compared before any clamping by getState.
            int certState = cursor.getInt(cursor.getColumnIndex(CertData.CERTIFICATE_STATE));
            // Keeps ordinals 0 to 3 (STATE_INSTALLED through STATE_APPCERT_FETCH_INPROGRESS) plus
            // STATE_OCSPCERT_MLAWARE_UNCHECKED, which is ordinal 14. A row with state 4 is
            // skipped, while rows with state 2 or 14 are kept. Reordering State would change this
            // set.
            if (certState < ((State.STATE_APPCERT_FETCH_COMPLETED).ordinal()) ||
                    certState == ((State.STATE_OCSPCERT_MLAWARE_UNCHECKED).ordinal())) {
                AppEntry entry = getAppEntry();
                entry.setAppId(cursor.getString(cursor.getColumnIndex(CertData.APP_ID)));
                entry.setCertificateInfo(cursor.getString(cursor
                        .getColumnIndex(CertData.CERTIFICATE_INFO)));
                entry.setState(getState(cursor.getInt(cursor
                        .getColumnIndex(CertData.CERTIFICATE_STATE))));
                entry.setEntity(cursor.getString(cursor
                        .getColumnIndex(CertData.CERTIFICATE_ENTITY)));
                entry.setPackageName(cursor.getString(cursor.getColumnIndex(CertData.PACKAGE_NAME)));
                entry.setIsPending(cursor.getInt(cursor.getColumnIndex(CertData.IS_PENDING)) != 0);
                entry.setQueryPeriodInMillis(cursor.getLong(cursor
                        .getColumnIndex(CertData.QUERY_PERIOD)));
                entry.setGracePeriodInMillis(cursor.getLong(cursor
                        .getColumnIndex(CertData.GRACE_PERIOD)));
                entry.setType(AppEntry.TYPE.values()[(cursor.getInt(cursor
                        .getColumnIndex(CertData.CERT_TYPE)))]);
                entry.setMaxRetry((cursor.getInt(cursor.getColumnIndex(CertData.MAX_RETRY))));
                entry.setIsCertified(cursor.getInt(cursor.getColumnIndex(CertData.IS_CERTIFIED)) != 0);
                entry.setIsRevoked(cursor.getInt(cursor.getColumnIndex(CertData.IS_REVOKED)) != 0);
                entry.setIsInternalErrorReceived(cursor.getInt(cursor
                        .getColumnIndex(CertData.IS_IE_RECEIVED)) != 0);
                entry.setIsMemberApp(cursor.getInt(cursor.getColumnIndex(CertData.IS_MEMBER_APP)) != 0);
                list.add(entry);
            }
        } while (cursor.moveToNext());

        cursor.close();
        return list;
    }

    /**
     * Returns the stored certificate information for given AppId
     *
     * @param appId
     * @return - certificate information
     */
    public String getCertificateInfoForAppId(String appId) {
        // Requires a non-null mContext, because it is used here without a check. Returns the first
        // matching row's certificate info, or null when the cursor is null or no row matches.
        final Cursor cursor = mContext
                .getContentResolver()
                .query(AcmsDbProvider.CONTENT_URI,
                        new String[] {
                                CertData.CERTIFICATE_INFO
                        }, CertData.APP_ID + "=?",
                        new String[] {
                                appId
                        }, null);
        if (cursor == null) {
            return null;
        }
        String value = null;
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            value = cursor.getString(cursor.getColumnIndex(CertData.CERTIFICATE_INFO));
        }

        cursor.close();
        return value;
    }

    /**
     * Returns the application query period for given AppId
     *
     * @param appId
     * @return - application query period
     */
    public long getQueryPeriod(String appId) {
        // Returns 0 for a null context, a null cursor or no matching row, so callers cannot tell a
        // missing app from a stored period of 0.
        String error = "";
        final Context context = mContext;
        if (context == null) {
            error = "getQueryPeriod: context is NULL";
            AcmsLog.e(TAG, error);
            return 0;
        }

        final Cursor cursor = mContext.getContentResolver().query(
                AcmsDbProvider.CONTENT_URI,
                new String[] {
                    CertData.QUERY_PERIOD
                }, CertData.APP_ID + "=?",
                new String[] {
                    appId
                }, null);
        if (cursor == null) {
            return 0;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return 0;
        }
        cursor.moveToFirst();
        long value = cursor.getLong(cursor.getColumnIndex(CertData.QUERY_PERIOD));
        cursor.close();
        return value;
    }

    /**
     * Returns next application which is having lesser query period
     *
     * @return - application query period
     */
    public long getNextQueryPeriod() {
        // Pairs with getNextQueryPeriodAppId. The two methods run separate queries, so a write
        // between the calls can make the period and the app id come from different rows.
        String error = "";
        final Context context = mContext;
        if (context == null) {
            error = "getNextQueryPeriod: context is NULL";
            AcmsLog.e(TAG, error);
            return 0;
        }

        // The sort order string carries LIMIT 1, which asks for only the row with the smallest
        // query period.
        final Cursor cursor = mContext.getContentResolver().query(
                AcmsDbProvider.CONTENT_URI,
                new String[] {
                    CertData.QUERY_PERIOD
                }, null, null, CertData.QUERY_PERIOD + " ASC LIMIT 1");
        // No cursor and an empty table both give 0, the same value as a stored period of 0.
        if (cursor == null) {
            AcmsLog.i(TAG, "Error occured in query : getNextScheduledEntry");
            return 0;
        }

        if (cursor.getCount() < 1) {
            AcmsLog.i(TAG, "No results for query : getNextScheduledEntry");
            cursor.close();
            return 0;
        }

        cursor.moveToFirst();
        long value = cursor.getLong(cursor.getColumnIndex(CertData.QUERY_PERIOD));
        cursor.close();
        return value;
    }

    /**
     * Returns the appId of the application which is having the least query period
     *
     * @return - appId of the next application
     */
    public String getNextQueryPeriodAppId() {
        String error = "";
        final Context context = mContext;
        if (context == null) {
            error = "getNextQueryPeriodAppId: context is NULL";
            AcmsLog.e(TAG, error);
            return null;
        }

        // Same ordering as getNextQueryPeriod. When several rows tie on the smallest period, this
        // query does not fix which app id comes back.
        final Cursor cursor = mContext.getContentResolver().query(
                AcmsDbProvider.CONTENT_URI,
                new String[] {
                        CertData.APP_ID, CertData.QUERY_PERIOD
                }, null, null,
                CertData.QUERY_PERIOD + " ASC LIMIT 1");
        if (cursor == null) {
            AcmsLog.i(TAG, "Error occured in query : getNextScheduledEntry");
            return null;
        }

        if (cursor.getCount() < 1) {
            AcmsLog.i(TAG, "No results for query : getNextScheduledEntry");
            cursor.close();
            return null;
        }

        cursor.moveToFirst();
        String value = cursor.getString(cursor.getColumnIndex(CertData.APP_ID));
        cursor.close();
        return value;
    }

    /**
     * Returns next application which is having lesser grace period
     *
     * @return - application grace period
     */
    public long getNextGracePeriod() {
        // Grace period counterpart of getNextQueryPeriod; returns 0 when there is no context, no
        // cursor or no row.
        String error = "";
        final Context context = mContext;
        if (context == null) {
            error = "getNextGracePeriod: context is NULL";
            AcmsLog.e(TAG, error);
            return 0;
        }

        // Sorted ascending on GRACE_PERIOD with LIMIT 1, so a single smallest value is read.
        final Cursor cursor = mContext.getContentResolver().query(
                AcmsDbProvider.CONTENT_URI,
                new String[] {
                    CertData.GRACE_PERIOD
                }, null, null, CertData.GRACE_PERIOD + " ASC LIMIT 1");
        if (cursor == null) {
            AcmsLog.i(TAG, "Error occured in query : getNextScheduledEntry");
            return 0;
        }

        if (cursor.getCount() < 1) {
            AcmsLog.i(TAG, "No results for query : getNextScheduledEntry");
            cursor.close();
            return 0;
        }

        cursor.moveToFirst();
        long value = cursor.getLong(cursor.getColumnIndex(CertData.GRACE_PERIOD));
        cursor.close();
        return value;
    }

    /**
     * Returns the appId of the application which is having the least grace period
     *
     * @return - appId of the next application
     */
    public String getNextGracePeriodAppId() {
        // Returns the app id of the row with the smallest grace period, or null. Like the
        // query-period pair, this runs separately from getNextGracePeriod.
        String error = "";
        final Context context = mContext;
        if (context == null) {
            error = "getNextGracePeriodAppId: context is NULL";
            AcmsLog.e(TAG, error);
            return null;
        }

        final Cursor cursor = mContext.getContentResolver().query(
                AcmsDbProvider.CONTENT_URI,
                new String[] {
                        CertData.APP_ID, CertData.GRACE_PERIOD
                }, null, null,
                CertData.GRACE_PERIOD + " ASC LIMIT 1");
        if (cursor == null) {
            AcmsLog.i(TAG, "Error occured in query : getNextScheduledEntry");
            return null;
        }

        if (cursor.getCount() < 1) {
            AcmsLog.i(TAG, "No results for query : getNextScheduledEntry");
            cursor.close();
            return null;
        }

        cursor.moveToFirst();
        String value = cursor.getString(cursor.getColumnIndex(CertData.APP_ID));
        cursor.close();
        return value;
    }

    public String getPackageName(String appId) {
        // A null app id is rejected before the context check. deleteCertificate runs this lookup
        // before its delete, while the row still exists.
        if (appId == null) {
            AcmsLog.d(TAG, "AppID is null: Hence ignore");
            return null;
        }
        String error = "";
        final Context context = mContext;
        if (context == null) {
            error = "getPackageName: context is NULL";
            AcmsLog.e(TAG, error);
            return null;
        }

        final Cursor cursor = mContext.getContentResolver().query(
                AcmsDbProvider.CONTENT_URI,
                new String[] {
                    CertData.PACKAGE_NAME
                }, CertData.APP_ID + "=?",
                new String[] {
                    appId
                }, null);
        if (cursor == null) {
            return null;
        }
        String value = null;
        // Only the first matching row is read.
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            value = cursor.getString(cursor.getColumnIndex(CertData.PACKAGE_NAME));
        }

        cursor.close();
        return value;
    }

    public String getAppId(String packageName) {
        // Reverse of getPackageName. A null package or context, a null cursor or no match gives
        // null, and with several matching rows the first one wins.
        if (packageName == null || mContext == null) {
            AcmsLog.d(TAG, "Package or context is null");
            return null;
        }

        final Cursor cursor = mContext.getContentResolver().query(
                AcmsDbProvider.CONTENT_URI,
                new String[] {
                    CertData.APP_ID
                }, CertData.PACKAGE_NAME + "=?",
                new String[] {
                    packageName
                }, null);
        if (cursor == null) {
            AcmsLog.e(TAG, "getAppId: cursor is NULL");
            return null;
        }
        String value = null;
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            value = cursor.getString(cursor.getColumnIndex(CertData.APP_ID));
        }

        cursor.close();
        return value;
    }

    public int getMaxRetry(String appId) {
        // Returns 0 for a null context, a null cursor or no row, the same value as a stored max
        // retry of 0.
        String error = "";
        final Context context = mContext;
        if (context == null) {
            error = "getMaxRetry: context is NULL";
            AcmsLog.e(TAG, error);
            return 0;
        }

        final Cursor cursor = mContext.getContentResolver().query(
                AcmsDbProvider.CONTENT_URI,
                new String[] {
                    CertData.MAX_RETRY
                }, CertData.APP_ID + "=?",
                new String[] {
                    appId
                }, null);
        if (cursor == null) {
            return 0;
        }
        int value = 0;
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            value = cursor.getInt(cursor.getColumnIndex(CertData.MAX_RETRY));
        }

        cursor.close();
        return value;
    }

    public State getState(int val) {
        // Clamps high values to the last constant. State has 19 constants, so ordinals 0 to 18 map
        // straight through, and a stored 25 becomes STATE_REVOKED_IN_BASE_GRACE_PERIOD, ordinal
        // 18.
        if (val > (State.STATE_REVOKED_IN_BASE_GRACE_PERIOD).ordinal()) {
            val = (State.STATE_REVOKED_IN_BASE_GRACE_PERIOD).ordinal();
        }
        // Indexing into values() turns the clamped ordinal back into a constant.
        return State.values()[val];
    }

    public List<AppEntry> getExpiredApps(long time) {
        // Selects rows where either period is below time. For time 1000, a row with query period
        // 1500 and grace period 900 is included, and a row with 1500 and 1200 is not. Both
        // comparisons use the same time, so it must be in the same units as the stored periods.
        // Returns null, not an empty list, when nothing matches.
        String error = "";
        final Context context = mContext;
        if (context == null) {
            error = "getExpiredApps: context is NULL";
            AcmsLog.e(TAG, error);
            return null;
        }
        final Cursor cursor = mContext.getContentResolver().query(
                AcmsDbProvider.CONTENT_URI, CertData.ALL_COLUMNS,
                CertData.QUERY_PERIOD + "<?" + " " + " OR " + CertData.GRACE_PERIOD + "<?",
                new String[] {
                        String.valueOf(time), String.valueOf(time)
                }, null);
        if (cursor == null) {
            error = "getExpiredApps: cursor is NULL";
            AcmsLog.e(TAG, error);
            return null;
        }
        if (cursor.getCount() == 0) {
            error = "getExpiredApps: cursor size is 0";
            cursor.close();
            AcmsLog.e(TAG, error);
            return null;
        }
        AcmsLog.d(TAG, "No of Expired apps: " + cursor.getCount());
        cursor.moveToFirst();
        List<AppEntry> list = new ArrayList<AppEntry>();
        do {
            AppEntry entry = getAppEntry();
            entry.setAppId(cursor.getString(cursor.getColumnIndex(CertData.APP_ID)));
            entry.setCertificateInfo(cursor.getString(cursor
                    .getColumnIndex(CertData.CERTIFICATE_INFO)));
            entry.setState(getState(cursor.getInt(cursor
                    .getColumnIndex(CertData.CERTIFICATE_STATE))));
            entry.setEntity(cursor.getString(cursor.getColumnIndex(CertData.CERTIFICATE_ENTITY)));
            entry.setPackageName(cursor.getString(cursor.getColumnIndex(CertData.PACKAGE_NAME)));
            entry.setIsPending(cursor.getInt(cursor.getColumnIndex(CertData.IS_PENDING)) != 0);
            entry.setQueryPeriodInMillis(cursor.getLong(cursor.getColumnIndex(CertData.QUERY_PERIOD)));
            entry.setGracePeriodInMillis(cursor.getLong(cursor
                    .getColumnIndex(CertData.GRACE_PERIOD)));
            entry.setType(AppEntry.TYPE.values()[(cursor.getInt(cursor
                    .getColumnIndex(CertData.CERT_TYPE)))]);
            entry.setMaxRetry((cursor.getInt(cursor.getColumnIndex(CertData.MAX_RETRY))));
            entry.setIsCertified(cursor.getInt(cursor.getColumnIndex(CertData.IS_CERTIFIED)) != 0);
            entry.setIsRevoked(cursor.getInt(cursor.getColumnIndex(CertData.IS_REVOKED)) != 0);
            entry.setIsInternalErrorReceived(cursor.getInt(cursor
                    .getColumnIndex(CertData.IS_IE_RECEIVED)) != 0);
            entry.setIsMemberApp(cursor.getInt(cursor.getColumnIndex(CertData.IS_MEMBER_APP)) != 0);
            list.add(entry);
        } while (cursor.moveToNext());

        cursor.close();
        return list;
    }

    public List<AppEntry> getPendingJobs() {
        // Returns every row whose IS_PENDING equals 1 as an AppEntry, or null when the context or
        // cursor is null or nothing is pending.
        String error = "";
        final Context context = mContext;
        if (context == null) {
            error = "getPendingJobs: context is NULL";
            AcmsLog.e(TAG, error);
            return null;
        }

        int isPending = 1;

        final Cursor cursor = mContext.getContentResolver().query(
                AcmsDbProvider.CONTENT_URI, CertData.ALL_COLUMNS,
                CertData.IS_PENDING + "=?", new String[] {
                        String.valueOf(isPending)
                }, null);
        if (cursor == null) {
            error = "getPendingJobs: cursor is NULL";
            AcmsLog.e(TAG, error);
            return null;
        }

        if (cursor.getCount() == 0) {
            error = "getPendingJobs: cursor size is 0";
            cursor.close();
            AcmsLog.e(TAG, error);
            return null;
        }

        cursor.moveToFirst();
        List<AppEntry> list = new ArrayList<AppEntry>();
        do {
            AppEntry entry = getAppEntry();
            entry.setAppId(cursor.getString(cursor.getColumnIndex(CertData.APP_ID)));
            entry.setCertificateInfo(cursor.getString(cursor
                    .getColumnIndex(CertData.CERTIFICATE_INFO)));
            entry.setState(getState(cursor.getInt(cursor
                    .getColumnIndex(CertData.CERTIFICATE_STATE))));
            entry.setEntity(cursor.getString(cursor.getColumnIndex(CertData.CERTIFICATE_ENTITY)));
            entry.setPackageName(cursor.getString(cursor.getColumnIndex(CertData.PACKAGE_NAME)));
            entry.setIsPending(cursor.getInt(cursor.getColumnIndex(CertData.IS_PENDING)) != 0);
            entry.setQueryPeriodInMillis(cursor.getLong(cursor.getColumnIndex(CertData.QUERY_PERIOD)));
            entry.setGracePeriodInMillis(cursor.getLong(cursor
                    .getColumnIndex(CertData.GRACE_PERIOD)));
            entry.setType(AppEntry.TYPE.values()[(cursor.getInt(cursor
                    .getColumnIndex(CertData.CERT_TYPE)))]);
            entry.setMaxRetry((cursor.getInt(cursor.getColumnIndex(CertData.MAX_RETRY))));
            entry.setIsCertified(cursor.getInt(cursor.getColumnIndex(CertData.IS_CERTIFIED)) != 0);
            entry.setIsRevoked(cursor.getInt(cursor.getColumnIndex(CertData.IS_REVOKED)) != 0);
            entry.setIsInternalErrorReceived(cursor.getInt(cursor
                    .getColumnIndex(CertData.IS_IE_RECEIVED)) != 0);
            entry.setIsMemberApp(cursor.getInt(cursor.getColumnIndex(CertData.IS_MEMBER_APP)) != 0);
            list.add(entry);
        } while (cursor.moveToNext());

        cursor.close();
        return list;
    }

    /**
     * Make certificate update for developer certificates and update all the
     * certificates which is having same developer id
     *
     * @param entry - App Entry object
     * @return true or false
     */
    public boolean updateDevApps(AppEntry entry) {
        // Copies one entry's status to every app that shares its developer id. The entry's own row
        // must exist and have a DEV_BASE_CERTIFIED or DEV_DRIVE_CERTIFIED type.
        // DevIdCertEntryInterface then maps the app id to a dev id and the dev id to all of its
        // app ids, and each of those rows gets the same values.
        if (mContext == null) {
            AcmsLog.e(TAG, "updateDevApps: Context is null");
            return false;
        }
        ContentValues values = new ContentValues();
        // Only the stored type is read; it decides whether this is a developer certificate.
        final Cursor cursor = mContext.getContentResolver().query(
                AcmsDbProvider.CONTENT_URI, new String[] {
                    CertData.CERT_TYPE
                },
                CertData.APP_ID + "=?", new String[] {
                    entry.getAppId()
                }, null);

        // check Whether cursor is null or not
        if (cursor == null) {
            AcmsLog.e(TAG, "updateDevApps: Cursor is null");
            return false;
        }
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            // Both developer types are compared against the stored ordinal, so this check depends
            // on the AppEntry.TYPE order matching what was written.
            if (cursor.getInt(cursor
                    .getColumnIndex(AppEntryInterface.CertData.CERT_TYPE)) == AppEntry.TYPE.DEV_BASE_CERTIFIED
                    .ordinal()
                    || cursor.getInt(cursor
                            .getColumnIndex(AppEntryInterface.CertData.CERT_TYPE)) == AppEntry.TYPE.DEV_DRIVE_CERTIFIED
                            .ordinal()) {
                // For developer certificates we need to update for all the
                // packages whose devId matches
                String devAppId = DevIdCertEntryInterface.getDevIdCertEntryInterface(mContext)
                        .getDevIdforAppId(entry.getAppId());

                AcmsLog.i(TAG, "devId  " + devAppId);
                List<String> list = DevIdCertEntryInterface.getDevIdCertEntryInterface(mContext)
                        .getAppIdsFromDevId(devAppId);
                // A null list ends the method with false. An empty non-null list skips the loop
                // and still returns true.
                if (list == null) {
                    AcmsLog.d(TAG, "No app found for given devId");
                    cursor.close();
                    return false;
                }
                AcmsLog.i(TAG, "updateCertificate : Certificate present, updating");

                // Certificate info, entity and the member flag are never written here, so each app
                // keeps its own values for those columns.
                if (entry.getState() != null) {
                    values.put(CertData.CERTIFICATE_STATE, entry.getState().ordinal());
                }

                if (entry.getQueryPeriod() != null) {
                    values.put(CertData.QUERY_PERIOD, entry.getQueryPeriod());
                }
                if (entry.getGracePeriod() != null) {
                    values.put(CertData.GRACE_PERIOD, entry.getGracePeriod());
                }
                if (entry.getMaxRetry() != null) {
                    values.put(CertData.MAX_RETRY, entry.getMaxRetry());
                }

                if (entry.getType() != null) {
                    values.put(CertData.CERT_TYPE, entry.getType().ordinal());
                }
                values.put(CertData.IS_CERTIFIED, entry.isCertified());
                values.put(CertData.IS_PENDING, entry.isPending());
                values.put(CertData.IS_REVOKED, entry.isRevoked() ? 1 : 0);
                values.put(CertData.IS_IE_RECEIVED, entry.isInternalErrorReceived() ? 1 : 0);
                // Holds only the last update's count, so the log below reports the rows changed
                // for the final app id, not the total.
                int noOfRows = 0;
                AcmsLog.i(TAG, "appIds  ");
                // Update all the certificates information for the devId
                for (String appId : list) {
                    AcmsLog.i(TAG, "updating for " + appId);
                    noOfRows = mContext.getContentResolver().update(AcmsDbProvider.CONTENT_URI,
                            values,
                            "appId=?", new String[] {
                                appId
                            });
                }
                AcmsLog.i(TAG, "Updated " + noOfRows + "rows");
                cursor.close();
                return true;
            }
            // The row exists but its type is not a developer type, so nothing is updated.
            cursor.close();
            AcmsLog.e(TAG, "updateCertificate: Given certificate is not developer certificate ");
            return false;
        }
        cursor.close();
        AcmsLog.e(TAG, "updateCertificate: Given appId not present in the database ");
        return false;
    }

    /**
     * Returns the stored certificate information of the application with the
     * restricted content category bit and the restricted services cleared
     *
     * @param entry - App Entry object
     * @return updated certificate information, or null if none is stored
     */
    public String updateCertInfoToNonDriveMode(AppEntry entry) {
        String certInfo = null;
        AcmsLog.d(TAG, "updateCertInfoToNonDriveMode");
        // Reads through the shared instance from getAppEntryInterface rather than through this
        // object.
        AppEntryInterface entryInterface = AppEntryInterface.getAppEntryInterface(mContext);
        certInfo = entryInterface.getCertificateInfoForAppId(entry.getAppId());
        // Returns null when no info is stored, before any string handling.
        if (certInfo == null) {
            AcmsLog.d(TAG, "no certificate info is present in DB for this appId" + entry.getAppId());
            return certInfo;
        }

        AcmsLog.d(TAG, "CertInfo: " + certInfo);

        try {

            // Update the content category information
            String strCC = null;
            int contentCategory = 0;
            // Tags are plain strings without attributes, so the search matches only a
            // <contentCategory> element written exactly that way.
            String sTag = getStartTag(CONTENT_CATEGORY);
            String eTag = getEndTag(CONTENT_CATEGORY);

            // Takes the text between the first opening tag and the first closing tag. A missing
            // tag makes indexOf return -1, which makes substring throw
            // StringIndexOutOfBoundsException, caught below.
            strCC = certInfo.substring(certInfo.indexOf(sTag) + sTag.length(), certInfo.indexOf(eTag));

            // Both forms are read as hex: "0x10005" and "10005" each parse to 65541.
            if (strCC.startsWith("0x")) {
                contentCategory = Integer.parseInt(strCC.substring(2), 16);
            } else {
                contentCategory = Integer.parseInt(strCC, 16);
            }

            // Reset the restricted bit (Enable all the services)
            contentCategory &= ~0x10000;

            // update the certificate info
            String updatedStrCC = "0x" + Integer.toHexString(contentCategory);
            // Continuing the example, 65541 with bit 0x10000 cleared is 5, written back as "0x5".
            // The element becomes <contentCategory>0x5</contentCategory>, with the 0x prefix added
            // even if the stored text had none.
            String newCC = sTag + updatedStrCC + eTag;
            String oldCC = sTag + strCC + eTag;
            // replace swaps every occurrence of the exact old element text. oldCC is rebuilt from
            // the original text, so it matches whether or not that text had the 0x prefix.
            certInfo = certInfo.replace(oldCC, newCC);
            AcmsLog.d(TAG, "new CertInfo after content category update:");
            AcmsLog.d(TAG, certInfo);

            // Reset the services information (Enable all the services)
            sTag = getStartTag(RESTRICTED_MODE);
            eTag = getEndTag(RESTRICTED_MODE);

            // Same first-tag search, now for the restricted element. Its body is dropped entirely,
            // so <restricted>x</restricted> becomes <restricted></restricted>.
            strCC = certInfo.substring(certInfo.indexOf(sTag) + sTag.length(), certInfo.indexOf(eTag));
            certInfo = certInfo.replace(sTag + strCC + eTag, sTag + eTag);
            AcmsLog.d(TAG, "new CertInfo after restricted mode update:");
            AcmsLog.d(TAG, certInfo);

        } catch (final StringIndexOutOfBoundsException e) {
            // After any caught error the method still returns certInfo with whatever replacements
            // finished before the failure; for example, the content category is already updated
            // when only the restricted tag is missing.
            e.printStackTrace();
        } catch (final NumberFormatException nme) {
            nme.printStackTrace();
        } catch (final NullPointerException en) {
            en.printStackTrace();
        }

        return certInfo;
    }

    private String getStartTag(String msg) {
        // Builds an opening tag such as <restricted>, with no attributes or whitespace.
        return "<" + msg + ">";
    }

    private String getEndTag(String msg) {
        // Builds the matching closing tag, such as </restricted>.
        return "</" + msg + ">";
    }
}
