/*
 * Reads whitelist rows from a content provider at a fixed authority and returns them either keyed
 * by package name or as an ordered list. Both static loaders first ask PackageManager whether that
 * authority resolves, and return null if it does not. They then query PACKAGE_URI with the
 * four-column projection and copy each row into a WhiteListProperty. Exceptions from the query are
 * caught, so a failing query gives an empty or partly filled container rather than null.
 */
package com.samsung.android.drabefen.acms.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import com.samsung.android.drabefen.acms.logger.AcmsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WhitelistManager {
    public static final String TAG = WhitelistManager.class.getSimpleName();

    public Context mContext;
    public List<WhiteListProperty> mWlApps;
    public BroadcastReceiver mReceiver = null;

    public final static String POLICY_NAME = "mlwhitelist";
    /**
     * Appended to AUTHORITY_URI below to form PACKAGE_URI, so changing POLICY_NAME moves both the
     * query path and the update action string.
     */
    public static final String PACKAGE_LIST = "policy_item/" + POLICY_NAME;
    public static final String ACTION_POLICY_UPDATED = "sec.app.policy.UPDATE." + POLICY_NAME;

    /**
     * Holds one provider row; every field starts null and is filled by column index in the
     * loaders.
     */
    public static class WhiteListProperty{
        public String pkgName, category, status, oemList;

        WhiteListProperty(){
            pkgName = null;
            category = null;
            status = null;
            oemList = null;
        }
    }

    public static final String AUTHORITY = "com.samsung.android.sm.policy";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri PACKAGE_URI = Uri.withAppendedPath(AUTHORITY_URI, PACKAGE_LIST);

    /**
     * Both loaders read columns by position 0 to 3, so this order must stay package, category,
     * status, OEM list.
     */
    public static final String[] PACKAGE_PROJECTION = new String[] {
            WhiteListColumns.PACKAGE_NAME,
            WhiteListColumns.CATEGORY,
            WhiteListColumns.STATUS,
            WhiteListColumns.OEM_LIST
    };

    /**
     * Status and OEM list live in the generic data1 and data2 columns, while the package name is
     * in the column named item.
     */
    public static class WhiteListColumns{
        public static final String PACKAGE_NAME = "item";
        public static final String CATEGORY = "category";
        public static final String STATUS = "data1";
        public static final String OEM_LIST = "data2";
    }

    public WhitelistManager(Context context){
        mContext = context;
    }

    /**
     * A later row with the same package name replaces the earlier one, and a row with a null name
     * is stored under the null key, which HashMap allows.
     */
    public static HashMap<String, WhiteListProperty> getWhiteList(Context context){
        HashMap<String, WhiteListProperty> list = new HashMap<>();
        Cursor cursor = null;

        PackageManager pm = context.getPackageManager();
        ProviderInfo pi = pm.resolveContentProvider(AUTHORITY, 0);

        // The caller can tell these cases apart: null means the provider is absent, and an empty
        // map means it gave no rows or the query failed.
        if (pi == null) {
            AcmsLog.d(TAG, "SCPM client is not exists.");
            return null;
        }

        try {
            cursor = context.getContentResolver().query(PACKAGE_URI, PACKAGE_PROJECTION, null, null, null);
            // A null cursor or zero rows skips the loop and returns the empty map.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    WhiteListProperty obj = new WhiteListProperty();
                    obj.pkgName = cursor.getString(0);
                    obj.category = cursor.getString(1);
                    obj.status = cursor.getString(2);
                    obj.oemList = cursor.getString(3);
                    AcmsLog.d(TAG, "getWhiteList packageName : " +  obj.pkgName + " ,status : " + obj.status
                                + " ,cat:" + obj.category + " ,oem:" + obj.oemList);
                    list.put(obj.pkgName, obj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including after an exception, so the cursor is closed exactly
            // once.
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    /**
     * Reads the same rows as getWhiteList but keeps provider order and duplicates instead of
     * collapsing them by package name.
     */
    public static ArrayList<WhiteListProperty> whiteListLoad(Context context) {
        ArrayList<WhiteListProperty> list = new ArrayList<WhiteListProperty>();
        Cursor cursor = null;

        PackageManager pm = context.getPackageManager();
        ProviderInfo pi = pm.resolveContentProvider(AUTHORITY, 0);

        if(pi == null){
            AcmsLog.d(TAG, "SCPM client is not exists.");
            return null;
        }

        try {
            cursor = context.getContentResolver().query(PACKAGE_URI, PACKAGE_PROJECTION, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    WhiteListProperty obj = new WhiteListProperty();
                    obj.pkgName = cursor.getString(0);
                    obj.category = cursor.getString(1);
                    obj.status = cursor.getString(2);
                    obj.oemList = cursor.getString(3);
                    AcmsLog.d(TAG, "whitelist packageName : " +  obj.pkgName + "status : " + obj.status + " ,cat:" + obj.category + " ,oem:" + obj.oemList);
                    list.add(obj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }
}
