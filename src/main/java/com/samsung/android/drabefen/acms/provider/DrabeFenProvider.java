package com.samsung.android.drabefen.acms.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.samsung.android.drabefen.acms.logger.AcmsLog;
import com.samsung.android.drabefen.acms.provider.apidb.Action;
import com.samsung.android.drabefen.acms.provider.apidb.ActionDao;
import com.samsung.android.drabefen.acms.provider.apidb.CertInfo;
import com.samsung.android.drabefen.acms.provider.apidb.CertInfoDao;
import com.samsung.android.drabefen.acms.provider.apidb.DrabeFenDatabase;

/**
 * The class acts as ContentProvider for DrabeFen application for each
 * application authorised with CertInfo and Action table
 *
 */
public class DrabeFenProvider extends ContentProvider {

    public static final String TAG = "DrabeFenProvider";

    /**
     * AUTHORITY for the {@link DrabeFenProvider}
     */
    public static final String AUTHORITY = "com.drabefen.android.provider";

    public static final String BASE_MIME_TYPE = "vnd." + AUTHORITY;

    /**
     * The base {@code AUTHORITY} {@link Uri}
     */
    public static final Uri AUTHORITY_URI = new Uri.Builder().scheme("content")
            .authority(AUTHORITY).build();

    /**
     * Supported Service,accessible by the server
     */
    public static final String SERVICE_LIST_ACTION = "com.drabefen.android.provider.actions";

    /**
     * Supported Variants Extra, which server can access
     */
    public static final String SERVICE_LIST_VARIANT = "com.drabefen.android.app.variant";

    /**
     * ContentProvider Uri to access the certificate information table
     */
    public static final Uri URI_CERT_INFO = Uri.parse("content://"
            + DrabeFenProvider.AUTHORITY + "/certificates");

    public static final UriMatcher MATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);

    public static final int CERT_INFO_WITH_APPID = 1;

    public static final int ACTIONS_APPID = 2;

    public static final int ACTIONS_ALL_APP = 3;

    /**
     * Package name of the MlServer application
     */
    public static final String ML_SERVER_PACKAGE_NAME = "com.samsung.android.app.drabefen";

    static {
        MATCHER.addURI(AUTHORITY, "certificates", CERT_INFO_WITH_APPID);
        MATCHER.addURI(AUTHORITY, "actions", ACTIONS_APPID);
        MATCHER.addURI(AUTHORITY, "actions/*", ACTIONS_ALL_APP);

    }

    /**
     * This method provide Action,CertInfo Details from Database <br>
     * It will return certificate information based on AppId (and Entity) <br>
     * It will return Action Information based on ActionId and AppId for the
     * client application <br>
     * It will return Action Information based on ActionType and AppId for the
     * client application
     *
     * @return certificate information for MatcherId: 1, action information
     *         for MatcherId: 2, all action information for the MlServer
     *         application for MatcherId: 3
     */
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        AcmsLog.d(TAG, "query:" + uri);
        int uriMatcherId = MATCHER.match(uri);
        Context context = getContext();
        if (context == null || (selection == null) || (selectionArgs == null)) {
            return null;
        }
        Cursor result = null;
        if (uriMatcherId == CERT_INFO_WITH_APPID
                && (selection.contains("APPLICATION_ID"))) {
            DrabeFenDatabase db = DrabeFenDatabase.getInstance(context);
            CertInfoDao dao = db.certInfo();
            if (selection.contains("ENTITY")) {
                result = dao.selectByAppIdAndEntity(selectionArgs[0],
                        selectionArgs[1]);
            } else {
                result = dao.selectByAppId(selectionArgs[0]);
            }
            result.setNotificationUri(context.getContentResolver(), uri);
        } else if (uriMatcherId == ACTIONS_APPID) {
            DrabeFenDatabase db = DrabeFenDatabase.getInstance(context);
            ActionDao dao = db.action();
            if (selection.contains("ACTION_TYPE")) {
                AcmsLog.d(TAG, "query for actionType and appid");
                result = dao.selectByAppIdAndActionType(selectionArgs[0],
                        selectionArgs[1]);
            } else if (selection.contains("ACTION_ID")) {
                result = dao.selectByAppIdAndActionId(selectionArgs[0],
                        Integer.parseInt(selectionArgs[1], 10));
            } else {
                return result;
            }
            result.setNotificationUri(context.getContentResolver(), uri);
        } else if (uriMatcherId == ACTIONS_ALL_APP
                && DrabeFenProvider.ML_SERVER_PACKAGE_NAME
                .equals(getCallingPackage())) {
            AcmsLog.d(TAG, "query:3");
            DrabeFenDatabase db = DrabeFenDatabase.getInstance(context);
            result = db.action().selectAll();

        } else {
            throw new IllegalArgumentException("Unknown URI Or "
                    + "Invalid Selection Args " + uri);
        }

        return result;
    }

    /**
     * Deleting data based on input selectionArgs and calling package name with
     * respect to the MatcherId
     *
     * @param MatcherId: 1 uri deletes CertInfo and Action data of the given
     *        application
     * @param MatcherId: 2 separately deletes action data of the calling
     *        application for the given action id
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        int uriMatcherId = MATCHER.match(uri);
        int result = 0;
        String callPackage = getCallingPackage();
        Context context = getContext();
        if (context == null) {
            return result;
        }
        if ((uriMatcherId == CERT_INFO_WITH_APPID)
                && DrabeFenProvider.ML_SERVER_PACKAGE_NAME
                .equals(callPackage)) {
            result = DrabeFenDatabase.getInstance(context).certInfo()
                    .deleteByAppId(selectionArgs[0]);
            context.getContentResolver().notifyChange(uri, null);
            DrabeFenDatabase.getInstance(context).action()
                    .deleteByAppId(selectionArgs[0]);
            return result;
        } else if (uriMatcherId == ACTIONS_APPID) {
            int actionId = Integer.parseInt(selectionArgs[0]);
            result = DrabeFenDatabase.getInstance(context).action()
                    .deleteByAppIdAndActionId(callPackage, actionId);
            context.getContentResolver().notifyChange(uri, null);
            if (result == 0
                    && DrabeFenProvider.ML_SERVER_PACKAGE_NAME
                    .equals(callPackage)) {
                result = DrabeFenDatabase.getInstance(context).action()
                        .deleteAll();
            }
            return result;
        } else {
            throw new UnsupportedOperationException(
                    "Not allowed to delete row for this table:" + callPackage);
        }

    }

    /**
     * A utility method to find the MIME type based on URI
     */
    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
        case ACTIONS_APPID:

            return "vnd.android.cursor.dir/" + BASE_MIME_TYPE
                    + ".action";
        case CERT_INFO_WITH_APPID:
            return "vnd.android.cursor.dir/" + BASE_MIME_TYPE
                    + ".certificate";
        default:
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * Inserts new row based on calling package name with respect to MatcherId
     *
     * @param MatcherId: 1 uri insert calling package information into CertInfo
     * @param MatcherId: 2 separately inserts calling package's Action
     *        information to its corresponding table
     */
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        int uriMatcherId = MATCHER.match(uri);
        Uri insertUri = null;
        long num = -1L;
        String packageName = getCallingPackage();
        Context context = getContext();
        if (context == null) {
            return insertUri;
        }

        if ((uriMatcherId == CERT_INFO_WITH_APPID)
                && DrabeFenProvider.ML_SERVER_PACKAGE_NAME
                .equals(packageName)) {
            num = DrabeFenDatabase.getInstance(context).certInfo()
                    .insert(CertInfo.fromContentvalues(values));
            context.getContentResolver().notifyChange(uri, null);
            insertUri = ContentUris.withAppendedId(uri, num);

        } else if (uriMatcherId == ACTIONS_APPID) {
            if (!checkInServiceList(
                    "com.drabefen.android.provider.actions", packageName,
                    context)) {
                throw new UnsupportedOperationException(
                        "Not allowed to insert row,"
                                + " as certificate don't have action in serviceList:"
                                + packageName);
            }
            DrabeFenDatabase db = DrabeFenDatabase.getInstance(context);
            ActionDao dao = db.action();
            Action action = Action.fromContentvalues(values);
            if (packageName.equals(action.appId)) {
                if (Intent.ACTION_CREATE_SHORTCUT.equals(action.actionType)
                        && !checkInServiceList(
                                "com.drabefen.android.app.variant",
                                packageName, context)) {
                    throw new UnsupportedOperationException(
                            "Not allowed as Calling package "
                                    + "certificate don't have variant in "
                                    + "serviceList:" + packageName);
                }
                num = dao.insert(action);
                context.getContentResolver().notifyChange(uri, null);
                insertUri = ContentUris.withAppendedId(uri, num);
            } else {
                throw new UnsupportedOperationException(
                        "Not allowed as Calling package name "
                                + "does not match with Action application id");
            }
        } else {
            throw new UnsupportedOperationException(
                    "Not allowed to insert row for this table:" + packageName);
        }

        return insertUri;
    }

    /**
     * Updated old row with values based on selection string, selectionArgs and
     * calling package name with respect to MatcherId
     *
     * @param MatcherId: 1 uri updates the CertInfo row matching the selection
     * @param MatcherId: 2 updates Action information based on existing calling
     *        application
     */

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {

        int uriMatcherId = MATCHER.match(uri);
        int result = 0;
        String callPackage = getCallingPackage();
        Context context = getContext();
        if (context == null || (selection == null)
                || (selectionArgs == null)) {
            return result;
        }

        if ((uriMatcherId == CERT_INFO_WITH_APPID)
                && (DrabeFenProvider.ML_SERVER_PACKAGE_NAME
                        .equals(callPackage))) {
            CertInfo info = CertInfo.fromContentvalues(values);
            Cursor cursor = query(uri, null, selection, selectionArgs, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    info.id = cursor
                            .getLong(cursor.getColumnIndex("_id"));
                    AcmsLog.d(TAG, "update:id:" + info.id);
                    DrabeFenDatabase db = DrabeFenDatabase
                            .getInstance(context);
                    CertInfoDao dao = db.certInfo();
                    result = dao.update(info);
                    context.getContentResolver().notifyChange(uri, null);
                }
                cursor.close();
            }
        } else if (uriMatcherId == ACTIONS_APPID) {
            if (checkInServiceList(
                    "com.drabefen.android.provider.actions", callPackage,
                    context)) {
                Action action = Action.fromContentvalues(values);
                if ((callPackage).equals(action.appId)) {
                    String actionSelection = "APPLICATION_ID"
                            + " =? " + "AND " + "ACTION_ID"
                            + " =? ";
                    String[] actionSelectionArgs = new String[] {
                            callPackage, selectionArgs[0] };
                    Cursor cursor = query(uri, null, actionSelection,
                            actionSelectionArgs, null);
                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            action.id = cursor.getLong(
                                    cursor.getColumnIndex("_id"));
                            AcmsLog.d(TAG,
                                    "update:Actiond id:" + action.id + " ,"
                                            + action.actionId);
                            DrabeFenDatabase db = DrabeFenDatabase
                                    .getInstance(context);
                            ActionDao dao = db.action();
                            result = dao.update(action);
                            context.getContentResolver().notifyChange(uri, null);
                        }
                        cursor.close();
                    }

                }

            }
        } else {
            throw new UnsupportedOperationException(
                    "Not Supported Operation:" + callPackage);
        }

        return result;
    }

    /**
     * A utility method to check calling application has permission in its
     * CertInfo serviceList as part of parser implementation
     *
     * @param permission the service which should be present in the serviceList
     * @param packagaName package name of the calling application
     * @param context the context used to access the database
     * @return true if the MlServer is calling or the serviceList contains the
     *         permission, false otherwise
     */

    private boolean checkInServiceList(String permission, String packagaName,
            Context context) {
        if (DrabeFenProvider.ML_SERVER_PACKAGE_NAME.equals(packagaName)) {
            return true;
        } else {
            boolean found = false;
            DrabeFenDatabase db = DrabeFenDatabase.getInstance(context);
            CertInfoDao dao = db.certInfo();
            Cursor cursor = dao.selectByAppId(packagaName);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String serviceList = cursor.getString(
                            cursor.getColumnIndex("SERVICE_LIST"));
                    AcmsLog.d(TAG,
                            "checkInServiceList() serviceList:" + serviceList);

                    found = serviceList.contains(permission);
                }
                cursor.close();
            }
            return found;
        }
    }

    @Override
    public boolean onCreate() {

        return true;
    }
}
