/*
 * Wraps content-provider calls on an application table and an entity table behind one shared
 * instance that getAppDbInterface creates lazily and deinit discards. Each method turns its
 * arguments into a selection string with "?" arguments, calls the ContentResolver from the stored
 * context, and turns the cursor or row count into a plain result: -1, 0 or null on a miss. The two
 * insert methods first try to update an existing row matched by package name, or by package and
 * entity name, and insert a new row only when none is found. Searches across both tables go
 * through a join URI, and one lookup reads a separate certificate provider. Several instance
 * methods are synchronized on the instance, and the two static entry points on the class.
 */
package com.samsung.android.drabefen.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Interface to database. This provides required APIs for accessing db and is single instance class to avoid raise
 * conditions
 */

public class AppDbInterface {
    public static final String TAG = "AcmsAppDbInterface";
    /**
     * Shared instance handed out by getAppDbInterface; deinit sets it back to null so the next
     * call builds a new one.
     */
    public static AppDbInterface sAppDbInterface = null;
    /**
     * Context used for every ContentResolver call; methods that find it null log and return their
     * failure value instead of querying.
     */
    public Context mContext = null;

    /**
     * Result codes of updateIfAppInfoExists, which insert(TmsDbInfo) uses to choose between
     * reporting an update, inserting, or giving up.
     */
    private static class UpdateResult {
        public static final int UPDATED = 0;
        public static final int NOT_UPDATED = 1;
        /**
         * Returned when the context or package name is missing, the cursor is null, or no row has
         * the package name; insert(TmsDbInfo) treats it as "insert a new row".
         */
        public static final int INVALID = 2;
    }

    /**
     * Only stores the context; no database access happens until a method is called.
     */
    public AppDbInterface(Context context) {
        Log.d(TAG, "AppDbInterface :In private constructor");
        mContext = context;
    }

    /**
     * Checks the context and whether the "appdb" file exists in the app's database directory, so
     * the delete and getAppId methods return early before the database has been created.
     */
    private boolean dbExists() {
        if (null != mContext && mContext.getDatabasePath("appdb").exists()) {
            return true;
        }

        Log.d(TAG, "Db does not exists");
        return false;
    }

    /**
     * Calls AppDbHelper.deinit first, then drops the shared instance, so a later getAppDbInterface
     * call creates a new object with whatever context it is given.
     */
    public synchronized static void deinit() {
        Log.d(TAG, "Enter deinit Appdbinterface");
        AppDbHelper.deinit();
        sAppDbInterface=null;
    }

    /**
     * Creates the shared instance on the first call; later calls return the same object, so the
     * context passed on those calls is ignored unless the stored one is null.
     */
    public synchronized static AppDbInterface getAppDbInterface(Context context) {
        if (null == sAppDbInterface) {
            sAppDbInterface = new AppDbInterface(context);
        }
        // Fills in a missing context from a later caller, for example when the first call passed
        // null.
        if (sAppDbInterface.mContext == null && context != null) {
            Log.d(TAG, "Previously set context was null. Hence updating with new context");
            sAppDbInterface.mContext = context;
        }
        return sAppDbInterface;
    }

    /**
     * Reads the numeric row id from the last path segment of the URI returned by insert, e.g. a
     * URI ending in "/7" gives 7; with no last segment it returns -1, and Integer.parseInt throws
     * NumberFormatException on a non-numeric segment.
     */
    private int getIdFromURI(Uri uri) {
        int appID = -1;
        // get id from the uri
        String sId = uri.getLastPathSegment();
        if (null != sId) {
            appID = Integer.parseInt(sId);
        }
        return appID;
    }

    /**
     * Updates every appdata row whose packageName equals the one in cv and returns the provider's
     * row count, or -1 when the context or package name is missing or an SQLiteException is
     * caught, since ret keeps its initial -1 then.
     */
    private synchronized long updateAppdata(ContentValues cv) {
        Log.d(TAG, "Enter update AppData");

        long updateCount = -1;
        int ret=-1;
        if (null == mContext) {
            Log.d(TAG, "AppDbInterface.updateAppdata() : Context is null");
            return updateCount;
        }

        // Check for package name. If no package name is given return -1
        String packager_name = cv.getAsString("packageName");

        if (null == packager_name) {
            Log.d(TAG, "AppDbInterface.updateAppdata() : package name is null");
            return updateCount;
        }
        // Any other exception from the resolver is not caught here and propagates to the caller.
        try{
            ret= mContext.getContentResolver().update(AppDbProvider.CONTENT_URI_APPDATA, cv,
                        "packageName=?", new String[] { packager_name });
            }
        catch( SQLiteException e){
            e.getStackTrace();
        }
        // A count of 0, meaning no row changed, is returned as 0 and not as -1.
        updateCount=ret;
        Log.d(TAG, "Exit update with result" + updateCount);
        return updateCount;
    }

    /**
     * Returns true only after it has found an entity row with the same pkg_name and e_name and
     * issued an update for it. It returns false when the context, pkg_name or e_name is missing,
     * the cursor is null, or no such row exists, so the caller then inserts instead.
     */
    private synchronized boolean updateEntityInfoIfExists(ContentValues cv) {
        Log.d(TAG, "Enter updateIfExists for entity info");
        // Check for package name. If no package name is given return false
        String packager_name = cv.getAsString("pkg_name");
        if (null == mContext) {
            Log.d(TAG, "Context is null");
            return false;
        }
        if (null == packager_name) {
            Log.d(TAG, "No package name specified");
            return false;
        }
        // Extract entity name as well
        String entity_name = cv.getAsString("e_name");
        if (null == entity_name) {
            Log.d(TAG, "No entity name specified");
            return false;
        }
        // Only the row count matters here; the single projected column is never read.
        Cursor cursor = mContext.getContentResolver().query(AppDbProvider.CONTENT_URI_ENTITYDATA,
                new String[] { "pkg_name" },
                "pkg_name=? AND e_name=?", new String[] { packager_name,
                        entity_name }, null, null);
        if (cursor == null) {
            Log.d(TAG, "cursor is null");
            return false;
        }
        if (0 == cursor.getCount()) {
            Log.d(TAG, "No row found with given package name");
            cursor.close();
            return false;
        } else {
            cursor.close();
            Log.d(TAG, "Package name and entity already exists. Needs to update " + packager_name);
            // Removes pkg_name from cv before the update, so the SET list carries only the other
            // columns while the WHERE arguments still pin the package; cv is the caller's object,
            // so the caller sees this removal.
            cv.remove("pkg_name");
            mContext.getContentResolver().update(AppDbProvider.CONTENT_URI_ENTITYDATA, cv,
                    "pkg_name=? AND e_name=?",
                    new String[] { packager_name, entity_name });
            return true;
        }
    }

    /**
     * Decides whether insert(TmsDbInfo) should update an existing app row. isCertified is used
     * only in a log message; the certified value to write is already in cv.
     */
    private int updateIfAppInfoExists(ContentValues cv, boolean isCertified) {
        Log.d(TAG, "Enter isUpdateNeeded ");
        int updateResult = UpdateResult.INVALID;

        if (null == mContext) {
            Log.d(TAG, "updateIfAppInfoExists: Context is null");
            return updateResult;
        }

        // Check for package name. If no package name is given return invalid
        String packager_name = cv.getAsString("packageName");
        if (null == packager_name) {
            Log.d(TAG, "updateIfAppInfoExists : No package name specified");
            return updateResult;
        }

        // Looks up the package in appdata; only the count is used to decide between update and
        // insert.
        Cursor cursor = mContext.getContentResolver().query(AppDbProvider.CONTENT_URI_APPDATA,
                new String[] { "packageName", "certified" },
                "packageName=?",
                new String[] { packager_name }, null);
        if (null == cursor) {
            Log.d(TAG, "updateIfAppInfoExists: cursor is null");
            return updateResult;
        }
        // No existing row: returns INVALID, which the caller reads as "insert a new row".
        if (0 == cursor.getCount()) {
            Log.d(TAG, "updateIfAppInfoExists : No app found in table with given package name");
            cursor.close();
            return updateResult;
        } else {
            // check if it is vnc app . If so update the data. Otherwise skipit
            if (null != cv.getAsInteger("category")
                    && 0 != cv.getAsInteger("category")) {
                Log.d(TAG, "Update should not be called for non vnc app");
                cursor.close();
                return UpdateResult.NOT_UPDATED;
            }

            cursor.moveToFirst();
            Log.d(TAG, "Certificate state for" + packager_name + "is changed with value: " + isCertified);

            // Reached only when cv has no category or category 0, so other categories are never
            // updated through this path. Any result from updateAppdata other than -1, including 0
            // rows changed, is reported as UPDATED.
            if (-1 == updateAppdata(cv)) {
                Log.d(TAG, "Certificate state not changed ");
                cursor.close();
                return UpdateResult.NOT_UPDATED;
            } else {
                cursor.close();
                return UpdateResult.UPDATED;

            }
        }
    }

    /**
     * Removes entire data from database.
     */
    public synchronized void delete() {
        if (null == mContext) {
            Log.d(TAG, "Context is null");
            return;
        }
        // Clears entity rows before app rows, then removes the appdata entry from the provider's
        // sequence URI so nothing about the old data remains after the three calls.
        mContext.getContentResolver().delete(AppDbProvider.CONTENT_URI_ENTITYDATA, null, null);
        mContext.getContentResolver().delete(AppDbProvider.CONTENT_URI_APPDATA, null, null);
        // The selection names the appdata table, so only that table's sequence entry is removed.
        mContext.getContentResolver().delete(
                AppDbProvider.CONTENT_DELETE_SEQ,
                "name=?",
                new String[] { "appdata" });
    }

    /**
     * Removes application based on appId.
     * 
     * @param appId
     *            : Application ID
     */
    public boolean delete(int appId) {
        Log.d(TAG, "Enter delete appId" + appId);

        // dbExists also guards against a null context, which the code below relies on.
        if (false == dbExists()) {
            return false;
        }

        // appId is matched against _id as text; the return value is true if at least one row went.
        int deletedCount = mContext.getContentResolver().delete(AppDbProvider.CONTENT_URI_APPDATA,
                "_id=?", new String[] { String.valueOf(appId) });
        if (0 < deletedCount) {
            Log.d(TAG, "Exit delete appId with " + deletedCount + "deleted");
            return true;
        }
        Log.d(TAG, "Exit delete with no rows deleted");
        return false;
    }

    /**
     * Removes application based on packageName.
     * 
     * @param packageName
     *            : Package name
     */
    public boolean delete(String packageName) {
        Log.d(TAG, "Enter delete package name" + packageName);

        if (false == dbExists()) {
            return false;
        }
        // Removes only the appdata row; entity rows for this package stay unless deleteEntity is
        // also called.
        int deletedCount = mContext.getContentResolver().delete(AppDbProvider.CONTENT_URI_APPDATA,
                "packageName=?", new String[] { packageName });
        if (0 < deletedCount) {
            Log.d(TAG, "Exit delete package name with " + deletedCount + "deleted");
            return true;
        }
        Log.d(TAG, "Exit delete with no rows deleted");
        return false;
    }

    /**
     * Removes applications based on category.
     * 
     * @param category
     *            : Category
     */
    public boolean deleteCategory(int category) {
        Log.d(TAG, "Enter delete Category");

        if (false == dbExists()) {
            return false;
        }
        // Deletes every app in the category regardless of certified state; returns false when
        // nothing matched.
        int deletedCount = mContext.getContentResolver().delete(AppDbProvider.CONTENT_URI_APPDATA,
                "category=? ", new String[] { String.valueOf(category)});
        if (0 < deletedCount) {
            Log.d(TAG, "Exit delete category name with " + deletedCount + "deleted");
            return true;
        }

        Log.d(TAG, "Exit delete with no rows deleted");
        return false;
    }

    /**
     * Removes applications based on category and certified state.
     * 
     * @param category
     *            : Category
     * @param is_certified
     *            : certified state of the app
     */
    public boolean deleteCategory(AppDbHelper.Category category, boolean is_certified) {
        Log.d(TAG, "Enter delete Category name" + category.toString());

        if (false == dbExists()) {
            return false;
        }
        // String.valueOf renders category through its toString, so rows match only when their
        // category column holds that text; certified is compared as "1" or "0", the same encoding
        // insert writes.
        int deletedCount = mContext.getContentResolver().delete(
                AppDbProvider.CONTENT_URI_APPDATA,
                "category=? AND certified=?",
                new String[] { String.valueOf(category), is_certified ? "1" : "0" });
        if (0 < deletedCount) {
            Log.d(TAG, "Exit delete category name with " + deletedCount + "deleted");
            return true;
        }
        Log.d(TAG, "Exit delete with no rows deleted");
        return false;
    }

    /**
     * delete the entity for given package
     * 
     * @param pkg_name
     *            : Package name
     */
    public void deleteEntity(String pkg_name) {
        Log.d(TAG, "Enter delete entity for package " + pkg_name);
        if (null == mContext) {
            Log.d(TAG, "AppDbInterface.deleteEntity() : Context is null");
            return;
        }
        // Deletes all entity rows of the package, whatever their e_name; the count is only logged
        // and nothing is returned.
        int count = mContext.getContentResolver().delete(AppDbProvider.CONTENT_URI_ENTITYDATA,
                "pkg_name=?", new String[] { pkg_name });
        Log.d(TAG, "Exit delete Entity by deleting " + count + " rows");
    }

    /**
     * Get the application id of a package name
     * 
     * @param pkg_name
     *            : Package name
     */
    public int getAppId(String pkg_name) {
        Log.d(TAG, "Enter getAppId of a package");

        if (false == dbExists()) {
            return -1;
        }
        // Returns the _id of the first matching row, or -1 when the database file is missing, the
        // cursor is null or no row matches.
        Cursor cursor = mContext.getContentResolver().query(AppDbProvider.CONTENT_URI_APPDATA,
                new String[] { "_id" }, "packageName=?",
                new String[] { pkg_name }, null, null);
        if (cursor == null) {
            Log.d(TAG, "Cursor is null or empty. Exit getAppId of a package with -1 return value");
            return -1;
        }
        if (0 == cursor.getCount()) {
            cursor.close();
            return -1;
        }
        // With several rows for the same package, only the first row the provider returns is used.
        cursor.moveToFirst();

        Log.d(TAG,
                "Exit getAppId of a package with id  "
                        + cursor.getInt(cursor.getColumnIndex("_id")));
        int appId = cursor.getInt(cursor.getColumnIndex("_id"));
        cursor.close();
        return appId;
    }

    /**
     * Retrieve row id based on package name
     * 
     * @param packageName
     *            : Package name
     */
    public int getAppIdFromPackageName(String packageName) {
        Log.d(TAG, "Enter getPackageNameFromAppId for packagename " + packageName);
        if (null == mContext) {
            Log.d(TAG, "AppDbInterface.getAppIdFromPackageName() : Context is null");
            return 0;
        }
        // Reads the rowid pseudo-column rather than _id, and returns 0 instead of -1 for every
        // failure, so callers must treat 0 as "not found".
        Cursor cursor = mContext.getContentResolver().query(AppDbProvider.CONTENT_URI_APPDATA,
                new String[] { "rowid" }, "packageName=?",
                new String[] { String.valueOf(packageName) }, null, null);
        if (cursor == null) {
            Log.d(TAG, "Cursor is null or empty. Exit getPackageNameFromAppId with null");
            return 0;
        }
        if (0 == cursor.getCount()) {
            cursor.close();
            return 0;
        }
        Log.d(TAG, "Found " + cursor.getCount() + "entries.");
        cursor.moveToFirst();

        int rowNum = cursor.getInt(0);
        Log.d(TAG, "Exit getPackageNameFromAppId with row num " + rowNum);
        cursor.close();
        return rowNum;
    }

    public String getApplicationIdentifierFromAcms(String packageName){
        Log.d(TAG,"Enter getApplicationIdentifierFromAcms");
        if (null == mContext){
            Log.e(TAG,"Context is null");
            return null;
        }
        String appid = null;
        // Reads the app identifier from the certificate provider's app entry table, matching the
        // column "packagename", unlike the "packageName" column of the local appdata table.
        Cursor cursor = mContext.getContentResolver().query(CertificateDbUtil.CONTENT_URI_APP_ENTRY,
               new String[] { "appId" }, "packagename=?",
               new String[] { packageName }, null);

        if (null == cursor) {
            Log.d(TAG,"cursor is null") ;
            return null;
        }
        // check if package name exists in acms db. If so read its app id
        if (0 < cursor.getCount()) {
            // The first matching row wins; appid stays null when there is no match, which is what
            // the caller receives.
            Log.d(TAG,"Given package name is present in acms db") ;
            cursor.moveToFirst();
            appid = cursor.getString(cursor.getColumnIndex("appId"));
        }
        cursor.close();
        Log.d(TAG,"Exit getApplicationIdentifierFromAcms. Returning appid " + appid);
        return appid;

    }

    /**
     * Retrieve all apps for given category
     * 
     * @param category
     *            : category
     */
    public List<String> getAppsFromCategory(int category) {
        Log.d(TAG, "Enter getAppsFromCategory for category " + category);

        if (null == mContext) {
            Log.d(TAG, "AppDbInterface.getAppsFromCategory() : Context is null");
            return null;
        }
        // Returns package names in the provider's default order, since no sort order is passed.
        Cursor cursor = mContext.getContentResolver().query(AppDbProvider.CONTENT_URI_APPDATA,
                new String[] { "packageName" }, "category=?",
                new String[] { String.valueOf(category) }, null, null);
        if (cursor == null) {
            Log.d(TAG, "Cursor is null or empty. Exit getAppsFromCategory of a category with null");
            return null;
        }
        // An empty result is returned as null, not as an empty list, so callers must check for
        // null.
        if (0 == cursor.getCount()) {
            cursor.close();
            return null;
        }
        Log.d(TAG, "Found " + cursor.getCount() + "entries.");
        cursor.moveToFirst();
        List<String> appList = new LinkedList<String>();
        // do-while is safe here because the count check above guarantees at least one row after
        // moveToFirst.
        do {
            appList.add(cursor.getString(cursor.getColumnIndex("packageName")));
        } while (cursor.moveToNext());

        cursor.close();
        Log.d(TAG, "Exit getAppsFromCategory");
        return appList;
    }

    /**
     * Retrieve all certified apps for given category
     * 
     * @param category
     *            : category
     */
    public List<String> getCertifiedAppsFromCategory(int category) {
        Log.d(TAG, "Enter getCertifiedAppsFromCategory for category " + category);

        if (null == mContext) {
            Log.d(TAG, "AppDbInterface.getCertifiedAppsFromCategory() : Context is null");
            return null;
        }
        // Same as getAppsFromCategory but limited to rows whose certified column is 1, matching
        // the "1" that insert stores for certified apps.
        Cursor cursor = mContext.getContentResolver().query(AppDbProvider.CONTENT_URI_APPDATA,
                new String[] { "packageName" }, "category=? AND certified =?",
                new String[] { String.valueOf(category), String.valueOf(1) }, null,
                null);
        if (cursor == null) {
            Log.d(TAG,
                    "Cursor is null or empty. Exit getCertifiedAppsFromCategory of a category with null");
            return null;
        }
        if (0 == cursor.getCount()) {
            cursor.close();
            return null;
        }
        Log.d(TAG, "Found " + cursor.getCount() + " entries.");
        cursor.moveToFirst();
        List<String> appList = new LinkedList<String>();
        do {
            appList.add(cursor.getString(cursor.getColumnIndex("packageName")));
        } while (cursor.moveToNext());

        cursor.close();
        Log.d(TAG, "Exit getCertifiedAppsFromCategory");
        return appList;
    }

    public List<String> getFilteredCertifiedEntries(EntityInfo entity) {
        Log.d(TAG, "Enter getFilteredCertifiedEntries ");
        if (null == entity) {
            Log.d(TAG, "No information is provided ");
            return null;
        }
        if (null == mContext) {
            Log.d(TAG, "AppDbInterface.getFilteredCertifiedEntries() : Context is null");
            return null;
        }
        // Builds a WHERE clause from only the non-null fields of entity, each clause followed by
        // "AND ", with params filled in the same order as the placeholders.
        StringBuilder sb = new StringBuilder();
        List<String> param=new ArrayList<String>();
        String selectionString;
        String projection[] = new String[] { "pkg_name" };
        String certifiedAppIdMatch = "certified_appId=? AND ";
        String certifiedAppUUidMatch = "certified_appUUid=? AND ";
        String entityNameMatch = "e_name=? AND ";
        String targetsMatch = "targetList like ? AND ";
        String restrictedListMatch = "restricted like ? AND ";
        String nonRestrictedListMatch = "non_restricted like ? AND ";
        String servicesMatch = "serviceList like ? AND ";
        String certifiedPropertiesMatch = "certified_properties like ? AND ";
        String signatureMatch = "certified_signature =? AND ";

        // Placeholder order in this array and the order of the checks below must stay in step with
        // params, since the arguments bind by position.
        String queryString[] = { certifiedAppIdMatch, certifiedAppUUidMatch, entityNameMatch,
                targetsMatch, restrictedListMatch, nonRestrictedListMatch, servicesMatch,
                certifiedPropertiesMatch, signatureMatch };

        if (null != entity.getAppID()) {
            sb.append(queryString[0]);
            param.add(entity.getAppID());
        }
        if (null != entity.getAppUUID()) {
            sb.append(queryString[1]);
            param.add(entity.getAppUUID());
        }
        if (null != entity.getEntityName()) {
            sb.append(queryString[2]);
            param.add(entity.getEntityName());
        }

        if (null != entity.getTargets()) {
            sb.append(queryString[3]);
            // List-valued columns are matched by substring: a targets value of "abc" becomes the
            // pattern "%abc%" and matches any stored list containing "abc".
            param.add("%" + entity.getTargets() + "%");
        }
        if (null != entity.getRestricted()) {
            sb.append(queryString[4]);
            param.add("%" + entity.getRestricted() + "%");
        }

        if (null != entity.getNonRestricted()) {
            sb.append(queryString[5]);
            param.add("%" + entity.getNonRestricted() + "%");
        }
        if (null != entity.getServices()) {
            sb.append(queryString[6]);
            param.add("%" + entity.getServices() + "%");
        }
        if (null != entity.getProperties()) {
            sb.append(queryString[7]);
            param.add("%" + entity.getProperties() + "%");
        }

        if (null != entity.getSignature()) {
            sb.append(queryString[8]);
            param.add(entity.getSignature());
        }
        // Example: with only appId "A" and entity name "E" set, sb is "certified_appId=? AND
        // e_name=? AND ", cutting 4 characters leaves "certified_appId=? AND e_name=? " and params
        // are ["A", "E"]; with every field null the selection is null, and the query returns
        // pkg_name for every joined row.
        selectionString = sb.toString();
        // strip the trailing "AND "
        selectionString = sb.length() > 0 ? selectionString.substring(0, sb.length() - 4) : null;
        // The argument array is built from params after all clauses are appended, so its length
        // equals the number of "?" in the selection.
        String cursorParam[] = param.toArray(new String[0]);
        Log.d(TAG,"Selection : " + selectionString);
        // Queries the app-entity join, so certified_* columns of appdata and the list columns of
        // entitydata can be filtered together; a package can appear more than once if several rows
        // match.
        Cursor cursor = mContext.getContentResolver().query(
                AppDbProvider.CONTENT_URI_APPENTITY_JOIN, projection,selectionString,
                cursorParam, null, null);
        if (cursor == null) {
            Log.d(TAG, "Error in query ");
            return null;
        }
        if (0 == cursor.getCount()) {
            Log.d(TAG, "Cursor is returned with 0 rows");
            cursor.close();
            return null;
        }
        // As with the other list queries, no match gives null rather than an empty list.
        List<String> result = new ArrayList<String>();
        cursor.moveToFirst();
        do {
            result.add(cursor.getString(cursor.getColumnIndex("pkg_name")));
        } while (cursor.moveToNext());
        cursor.close();
        Log.d(TAG, "Exit getFilteredCertifiedEntries");
        return result;
    }

    /**
     * Retrieve package name based on appid
     * 
     * @param appId
     *            : App id
     */
    public String getPackageNameFromAppId(int appId) {
        Log.d(TAG, "Enter getPackageNameFromAppId for appId " + appId);
        if (null == mContext) {
            Log.d(TAG, "AppDbInterface.getPackageNameFromAppId() : Context is null");
            return null;
        }
        // Reverse of getAppId: looks up packageName by _id and returns null when the context,
        // cursor or row is missing.
        Cursor cursor = mContext.getContentResolver().query(AppDbProvider.CONTENT_URI_APPDATA,
                new String[] { "packageName" }, "_id=?",
                new String[] { String.valueOf(appId) }, null, null);
        if (cursor == null) {
            Log.d(TAG, "Cursor is null or empty. Exit getPackageNameFromAppId with null");
            return null;
        }
        if (0 == cursor.getCount()) {
            cursor.close();
            return null;
        }
        Log.d(TAG, "Found " + cursor.getCount() + "entries.");
        cursor.moveToFirst();

        String packageName = cursor.getString(cursor
                .getColumnIndex("packageName"));
        Log.d(TAG, "Exit getPackageNameFromAppId");
        cursor.close();
        return packageName;
    }

    /**
     * Insert data to application data table
     * 
     * @param info
     *            : TMC DB info
     * @return long : Returns -1 in case of failure, 0 if an existing entry was updated and app id if it got the
     *         proper one
     */
    public long insert(TmsDbInfo info) {
        // The -1 default is also what is returned when updateIfAppInfoExists reports NOT_UPDATED,
        // so -1 covers both a failure and a skipped update.
        Log.d(TAG, "Enter insert " + info.getPackageName());
        long appId = -1;

        if (null == mContext) {
            Log.d(TAG, "AppDbInterface.insert() : mContext equals null ");
            return appId;
        }
        ContentValues cv = new ContentValues();

        // A category of -1 means "not set" and leaves the column out, which also makes
        // updateIfAppInfoExists treat the row as updatable.
        if (-1 != info.getCategory()) {
            cv.put("category", info.getCategory());
        }
        if (null != info.getPackageName()) {
            cv.put("packageName", info.getPackageName());
        }
        // Certified state is always written, as the string "1" or "0", which the category and
        // certified queries compare against.
        cv.put("certified", info.isAppCertified() ? "1"
                : "0");
        if (null != info.getCertifiedAppId()) {
            cv.put("certified_appId", info.getCertifiedAppId());
        }
        if (null != info.getCertifiedAppUUID()) {
            cv.put("certified_appUUid", info.getCertifiedAppUUID());
        }
        if (null != info.getProperties()) {
            cv.put("certified_properties", info.getProperties());
        }
        if (null != info.getSignature()) {
            cv.put("certified_signature", info.getSignature());
        }

        // The update attempt runs before any insert, so an existing package is never inserted a
        // second time through this method.
        int result = updateIfAppInfoExists(cv, info.isAppCertified());
        if (UpdateResult.UPDATED == result) {
            Log.d(TAG, "AppDbInterface.insert() : App is updated due to certifed state change");
            return 0;
        } else if (UpdateResult.INVALID == result) {
            // INVALID covers both "no existing row" and missing inputs, so a cv without
            // packageName is still inserted here.
            Log.d(TAG, "AppDbInterface.insert() : values are not updated. Hence inserting to db");
            Uri uri = mContext.getContentResolver().insert(AppDbProvider.CONTENT_URI_APPDATA, cv);

            if (null != uri) {
                // The new app id comes from the URI the provider returns, e.g. ".../5" gives 5.
                appId = getIdFromURI(uri);
            } else {
                Log.e(TAG, "AppDbInterface.insert() : uri is null");
            }
        }
        return appId;
    }

    /**
     * Insert data to entity data table
     * 
     * @param info
     *            : entity info
     */
    public synchronized void insert(EntityInfo info) {

        // Adds or replaces the entity row keyed by package name plus entity name; both are
        // required, and a missing one ends the method with nothing written.
        Log.d(TAG, "Enter entity insert for package " + info.getPackageName() + "And entity name:" + info.getEntityName());

        if (null == mContext) {
            Log.d(TAG, "AppDbInterface.insert() : Context is null");
            return;
        }
        ContentValues cv = new ContentValues();
        // The package name is checked and put into cv before the entity name, so both checks must
        // pass before any database call.
        if (null == info.getPackageName()) {
            Log.e(TAG, "Required field packagename not provided. Hence not inserting");
            return;
        }
        cv.put("pkg_name", info.getPackageName());
        if (null == info.getEntityName()) {
            Log.e(TAG, "Required field entity name not provided. Hence not inserting");
            return;
        }
        cv.put("e_name", info.getEntityName());

        // Optional list columns are put only when non-null; an update of an existing row therefore
        // leaves columns untouched when their value here is null.
        if (null != info.getTargets()) {
            cv.put("targetList", info.getTargets());
        }
        if (null != info.getRestricted()) {
            cv.put("restricted", info.getRestricted());
        }
        if (null != info.getNonRestricted()) {
            cv.put("non_restricted", info.getNonRestricted());

        }
        if (null != info.getServices()) {
            cv.put("serviceList", info.getServices());
        }

        // updateEntityInfoIfExists either updates the existing row and returns true, or returns
        // false and the row is inserted below.
        if (false == updateEntityInfoIfExists(cv)) {

            // Puts pkg_name again so the inserted row always carries the package key, whatever the
            // existence check did to cv.
            cv.put("pkg_name", info.getPackageName());
            mContext.getContentResolver().insert(AppDbProvider.CONTENT_URI_ENTITYDATA, cv);
            Log.d(TAG, "Inserted entity " + info.getEntityName());
        }
        Log.d(TAG, "Exit Entity insert ");
    }
}
