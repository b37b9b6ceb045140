/*
 * Holds the notification limits and app filter reported by a connected client, starting from fixed
 * defaults set in the constructor. setNotiSupportedApps parses a comma-separated list of hex ids
 * and checks each id against the app manager's notification apps. It replaces the shared
 * mNotiSupportedApps list only after every id has passed, so a rejected request leaves the
 * previous filter in place.
 */
package com.samsung.android.drabefen.upnpdevice;

import com.samsung.android.drabefen.util.AcsLog;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class UpnpClientNotificationSettings {
    public static final String TAG = "TMSUPnP";
    public boolean mNotiUiSupport;

    public int mMaxActions;

    public int mActionMaxLen;

    public int mNotiTitleMaxLen;

    public int mNotiBodyMaxLen;

    public ArrayList<Integer> mNotiSupportedApps;

    /**
     * Only ever initialised to false within this class.
     */
    public boolean bRecvdClientSettings;

    public UpnpClientNotificationSettings() {
        AcsLog.d(TAG, "UpnpClientNotificationSettings.UpnpClientNotificationSettings");
        mNotiUiSupport = false;
        mMaxActions = 2;
        mActionMaxLen = 10;
        mNotiTitleMaxLen = 20;
        mNotiBodyMaxLen = 80;
        mNotiSupportedApps = new ArrayList<Integer>();
        bRecvdClientSettings = false;
    }

    /**
     * Returns the shared mNotiSupportedApps list itself, or null when any id is not in
     * appMngrNotiApps. appIds and appMngrNotiApps must be non-null, because both are dereferenced
     * before any check.
     */
    public ArrayList<Integer> setNotiSupportedApps(String appIds,
            ArrayList<Integer> appMngrNotiApps) {
        AcsLog.d(TAG, "UpnpClientNotificationSettings.setNotiSupportedApps apps = " + appIds
                + "appMngrNotiAppssize() =  " + appMngrNotiApps.size());
        ArrayList<Integer> newNotiSupportedApps = new ArrayList<Integer>();

        StringTokenizer st = new StringTokenizer(appIds, ",");
        // A literal * or an empty string selects every app the manager allows, and copies
        // appMngrNotiApps over without checking it.
        if ("*".equals(appIds) || appIds.length() == 0) {
            mNotiSupportedApps.clear();
            mNotiSupportedApps.addAll(appMngrNotiApps);
            AcsLog.d(TAG, "UpnpClientNotificationSettings.setNotiSupportedApps add all apps");
            return mNotiSupportedApps;
        } else {
            while (st.hasMoreElements()) {
                String appIdHex = st.nextToken();
                // An optional 0x prefix is stripped, so both 0x1A and 1A parse as 26. Tokens are
                // split on commas only, so a token that is still not pure hex, for example one
                // with spaces, makes parseInt throw NumberFormatException.
                if (appIdHex.contains("0x")) {
                    appIdHex = appIdHex.substring(2);
                }
                int appId = Integer.parseInt(appIdHex, 16);
                // With appIds 0x1A,2B and a manager list of [26, 43], both ids match and the
                // result is [26, 43]. If the list were [26], the token 2B (43) would fail and the
                // method would return null at once.
                if (appMngrNotiApps.contains(appId)) {
                    newNotiSupportedApps.add(appId);
                } else {

                    AcsLog.d(TAG,
                            "UpnpClientNotificationSettings.setNotiSupportedApps app id "
                                    + appIdHex + "(" + appId + ")mismatching return");
                    return null;
                }
            }
        }

        // Replacing the list only after the loop keeps the old filter when validation fails part
        // way through.
        mNotiSupportedApps.clear();
        mNotiSupportedApps.addAll(newNotiSupportedApps);

        AcsLog.d(TAG, "UpnpClientNotificationSettings.setNotiSupportedApps exit "
                + "newNotiSupportedApps.size()" + newNotiSupportedApps.size());
        return mNotiSupportedApps;
    }
}
