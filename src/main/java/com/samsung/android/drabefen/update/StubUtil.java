/*
 * Checks a remote update service for a newer build of the running app and, when the reply's
 * resultCode says one is available, posts a notification that opens a store product page.
 * updateAppCheck stores the Context in mContext, which the SIM, package and preference helpers
 * then read, so it must run before those helpers or callGalaxyAppsClientAppUsingDeepLink are used.
 * For SIMs whose country code matches MCC_OF_CHINA, it first resolves an alternate host through
 * getChinaVasURL, which caches the host in the "StubAPI" preferences for a week. Both network
 * paths are blocking connections whose XML replies are read with XmlPullParser, and each catches
 * and logs every Exception.
 */
package com.samsung.android.drabefen.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.SemSystemProperties;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.mlupnp.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class StubUtil {
    /**
     * 604,800,000 ms; a cached alternate host younger than this is returned without a request.
     */
    public static final long CHINA_URL_CHECK_INTERVAL = 7 * 24 * 60 * 60 * 1000L; // in one week
    /**
     * Both request constants equal 1; only REQUEST_APK_INSTALL_TO_GALAXYAPPS is passed to
     * startActivityForResult in this class.
     */
    public static final int REQUEST_UPDATE_CHECK = 1;
    public static final int REQUEST_APK_INSTALL_TO_GALAXYAPPS = 1;
    public static final String TAG = StubUtil.class.getSimpleName();

    public static final String API_URL_UPDATE_CHECK =
            "http://vas.samsungapps.com/stub/stubUpdateCheck.as";
    public static final String MCC_OF_CHINA = "460";
    /**
     * Set by updateAppCheck; the instance helpers dereference it, so it must be set before any of
     * them runs.
     */
    public Context mContext = null;

    public StubUtil() {
    }

    /**
     * Asks the update server whether a newer version of this app exists and, when one does, shows
     * the update notification. Runs on a worker thread; a failure is only logged.
     */
    public void updateAppCheck(Context context) {
        // Must come first, because isChina, getPackageName and the other helpers below all read
        // mContext.
        mContext = context;
        // Outside the matching country no lookup is made, and an empty result from getChinaVasURL
        // also falls back to the built-in URL.
        String server = isChina() ? getChinaVasURL() : "";
        // Example: SIM operator "12345" sends mcc=123 and mnc=45 as query parameters, along with
        // the app id, version code, model, sales code, SDK level and pd=0.
        Uri uri = Uri.parse(server.isEmpty() ? API_URL_UPDATE_CHECK
                : "http://" + server + "/stub/stubUpdateCheck.as").buildUpon()
                .appendQueryParameter("appId", getPackageName())
                .appendQueryParameter("versionCode", getVersionCode())
                .appendQueryParameter("deviceId", getDeviceId())
                .appendQueryParameter("mcc", getMcc())
                .appendQueryParameter("mnc", getMnc())
                .appendQueryParameter("csc", getCsc())
                .appendQueryParameter("sdkVer", getSdkVer())
                .appendQueryParameter("pd", getPd()).build();
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(uri.toString()).openConnection();
            // A non-200 status becomes an IOException, so it takes the same log-only path as parse
            // and network errors.
            if (200 != con.getResponseCode()) { // HTTP 200 : SUCCESS
                throw new IOException("status code " + con.getResponseCode() + " != 200");
            }
            // Each element named like a StubData field fills that field.
            StubData data = new StubData();
            XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
            pullParser.setInput(con.getInputStream(), null);
            for (int eventType = pullParser.getEventType(); eventType != XmlPullParser.END_DOCUMENT;
                    eventType = pullParser.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    // getField only sees public fields, and every StubData field is a String, so a
                    // matching text element sets its field directly and a repeated element
                    // overwrites the earlier value. An element that holds child tags makes
                    // nextText throw, which ends the whole check in the outer catch.
                    try {
                        StubData.class.getField(pullParser.getName()).set(data, pullParser.nextText());
                    } catch (NoSuchFieldException e) {
                        // not a response field
                    }
                }
            }
            log("resultCode:" + data.resultCode + " versionCode:" + data.versionCode);
            // Only resultCode "2" posts the notification; other codes, including null from a reply
            // without that element, end silently after the log.
            if (isUpdateAvailable(data)) {
                // The channel is created before posting because on API 26 and later a notification
                // sent to an unregistered channel is not shown.
                createNotificationChannel(context);
                showNotification(context);
            }
        } catch (Exception e) {
            log(e);
        } finally {
            // Runs on success and on failure alike, so the connection is released even when
            // parsing throws.
            if (con != null) {
                con.disconnect();
            }
        }
    }

    public String getChinaVasURL() {
        String vasUrl = "";
        // cnVasURL holds the last resolved host and cnVasTime the epoch milliseconds at which it
        // was stored.
        SharedPreferences pref = mContext.getSharedPreferences("StubAPI", Context.MODE_PRIVATE);
        vasUrl = pref.getString("cnVasURL", "");

        long cnVasTime = pref.getLong("cnVasTime", 0L);

        // a cached URL is reused until it is older than the check interval
        if (!vasUrl.equals("")
                && System.currentTimeMillis() - cnVasTime <= CHINA_URL_CHECK_INTERVAL) {
            // Example: a host stored six days ago is returned here, while one stored eight days
            // ago, or an empty one, leads to a new request.
            log(vasUrl);

            return vasUrl;
        }

        HttpsURLConnection con = null;

        try {
            URL url = new URL("");
            con = (HttpsURLConnection) url.openConnection();
            // Rejects a certificate whose names do not match the host, and limits wildcards to a
            // single label.
            con.setHostnameVerifier(new StrictHostnameVerifier());
            con.setInstanceFollowRedirects(true);
            // Request properties and response headers are only logged; getHeaderFields performs
            // the request, so the status check below reads a response that has already arrived.
            Map props = con.getRequestProperties();
            Iterator propsIter = props.keySet().iterator();

            while (propsIter.hasNext()) {
                String rp = (String) propsIter.next();
                List values = (List) props.get(rp);
                log(rp + ": " + (String) values.get(0));
            }

            log("\n");
            Map<String, List<String>> headers = con.getHeaderFields();
            Iterator<String> requests = headers.keySet().iterator();

            while (requests.hasNext()) {
                String temp = requests.next();

                // The null key carries the HTTP status line, which has no header name to print.
                if (temp == null) {
                    log(headers.get(temp).get(0));
                } else {
                    Iterator values = headers.get(temp).iterator();

                    while (values.hasNext()) {
                        log(temp + ": " + values.next());
                    }
                }
            }

            log("\n");

            if (200 != con.getResponseCode()) { // HTTP 200 : SUCCESS
                throw new IOException(
                        "status code " + con.getResponseCode() + " != 200");
            }

            // The body is logged line by line and joined without line breaks, then parsed from the
            // joined string.
            BufferedReader in =
                    new BufferedReader(
                            new InputStreamReader(
                                    con.getInputStream()));
            StringBuffer sb = new StringBuffer();
            String line;

            while ((line = in.readLine()) != null) {
                log(line);
                sb.append(line);
            }

            in.close();
            log("\n");

            XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
            pullParser.setInput(new StringReader(sb.toString()));
            int eventType = pullParser.getEventType();

            // Only serverURL elements matter: if several appear the last one wins, and if none
            // appears vasUrl keeps its earlier value.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tagName = pullParser.getName();

                    if (tagName.equals("serverURL")) {
                        vasUrl = pullParser.nextText();
                    }
                }

                eventType = pullParser.next();
            }
        } catch (Exception e) {
            log(e);
        } finally {
            // Runs even after a failure and stores whatever vasUrl holds with a fresh timestamp.
            // An empty value is cached as empty and retried on the next call, because the cache
            // check needs a non-empty value. A stale host read at the start is kept and counted as
            // fresh for another week.
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("cnVasURL", vasUrl);
            editor.putLong("cnVasTime", System.currentTimeMillis());
            editor.apply();
            log(vasUrl);

            if (con != null) {
                con.disconnect();
            }
        }

        return vasUrl;
    }

    /**
     * Builds a view intent for a fixed store product page. NEW_TASK is needed to start outside an
     * Activity, and together with CLEAR_TASK it clears any existing task of the handling activity
     * before launching.
     */
    public static Intent getGalaxyAppIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("samsungapps://ProductDetail/com.samsung.android.app.drabefen"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    public static final String CHANNEL_ID = "Update_available";
    /**
     * Notification id used by showNotification; it defaults to 0, and posting again with the same
     * id replaces the earlier update notification.
     */
    public static int notiId;

    /**
     * Recreating a channel with the same CHANNEL_ID is allowed by the platform and only updates
     * its name and description.
     */
    public static void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String channelName = context.getResources().getString(R.string.app_name);
            final String description = context.getResources()
                    .getString(com.samsung.android.app.drabefen.R.string.update_available);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    channelName, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(
                    NotificationManager.class);
            if (null != notificationManager) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    public static void showNotification(Context context) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot, and FLAG_ONE_SHOT
        // lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity
                (context, 0, getGalaxyAppIntent(),
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // Auto-cancel removes the notification when the user taps it and the PendingIntent opens
        // the store page.
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(com.samsung.android.app.drabefen.R.drawable.icon)
                .setContentTitle(context.getResources()
                        .getString(com.samsung.android.app.drabefen.R.string.update_available_only))
                .setContentText(context.getResources()
                        .getString(com.samsung.android.app.drabefen.R.string.update_message_noti))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManager notificationManager = context.getSystemService(
                NotificationManager.class);
        if (null != notificationManager) {
            notificationManager.notify(notiId, builder.build());
        }
    }

    /**
     * Compares only the SIM's country code; a missing or short operator string yields "" and so
     * returns false.
     */
    private boolean isChina() {
        return MCC_OF_CHINA.equals(getMcc());
    }

    private String getMcc() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = telephonyManager.getSimOperator();
        // getSimOperator returns the MCC digits followed by the MNC digits; an operator of three
        // characters or fewer gives an empty MCC and MNC.
        return simOperator != null && simOperator.length() > 3 ? simOperator.substring(0, 3) : "";
    }

    private String getMnc() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = telephonyManager.getSimOperator();
        return simOperator != null && simOperator.length() > 3 ? simOperator.substring(3) : "";
    }

    /**
     * Returns the installed versionCode as a decimal string, or "" when the package lookup fails,
     * which is still sent as an empty query value.
     */
    private String getVersionCode() {
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            AcsLog.d(TAG, "versiond Code:" + pInfo.versionCode + " ,versionName:" + pInfo.versionName);
            return String.valueOf(pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            log(e);
            return "";
        }
    }

    public static boolean isNoMatchingApplication(StubData data) {
        return StubCodes.STUB_UPDATE_CHECK_NO_MATCHING_APPLICATION.equals(data.resultCode);
    }

    public static boolean isUpdateNotNecessary(StubData data) {
        return StubCodes.STUB_UPDATE_CHECK_UPDATE_NOT_NECESSARY.equals(data.resultCode);
    }

    public static boolean isUpdateAvailable(StubData data) {
        return StubCodes.STUB_UPDATE_CHECK_UPDATE_AVAILABLE.equals(data.resultCode);
    }

    /**
     * Because the download codes reuse "0" and "1", this is true for any resultCode other than
     * "0", "1" or "2", including null.
     */
    public static boolean isError(StubData data) {
        return !StubCodes.STUB_UPDATE_CHECK_NO_MATCHING_APPLICATION.equals(data.resultCode)
                && !StubCodes.STUB_UPDATE_CHECK_UPDATE_NOT_NECESSARY.equals(data.resultCode)
                && !StubCodes.STUB_UPDATE_CHECK_UPDATE_AVAILABLE.equals(data.resultCode)
                && !StubCodes.STUB_DOWNLOAD_URI_NOT_AVAILABLE.equals(data.resultCode)
                && !StubCodes.STUB_DOWNLOAD_URI_AVAILABLE.equals(data.resultCode);
    }

    /**
     * Both log overloads use a fixed tag rather than TAG.
     */
    public static void log(Throwable t) {
        Log.e("StubGuideSample", "StubGuideSample got exception", t);
    }

    public static void log(String str) {
        Log.d("StubGuideSample", str);
    }

    public static String getDeviceId() {
        // replaceFirst treats its argument as a regular expression; the literal contains no
        // special characters, so only its first occurrence anywhere in the model name is removed.
        return Build.MODEL.replaceFirst("SAMSUNG-", "");
    }

    public static String getCsc() {
        // An unset sales-code property, whether null or empty, is sent as "NONE".
        String result = SemSystemProperties.get("ro.csc.sales_code");
        return result == null || result.isEmpty() ? "NONE" : result;
    }

    public static String getSdkVer() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * Always "0", sent as the pd query parameter.
     */
    public static String getPd() {
        return "0";
    }

    public String getPackageName() {
        return mContext.getPackageName();
    }

    /**
     * Opens the store page for this app's own package, unlike the fixed package in
     * getGalaxyAppIntent, and needs mContext already set by updateAppCheck. The result comes back
     * to the activity's onActivityResult with request code 1.
     */
    public void callGalaxyAppsClientAppUsingDeepLink(Activity activity) {
        Intent intent = new Intent();
        Uri uri = Uri.parse("samsungapps://ProductDetail/" + getPackageName());
        intent.setData(uri);
        intent.putExtra("type", "cover");
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        activity.startActivityForResult(intent, REQUEST_APK_INSTALL_TO_GALAXYAPPS);
    }
}
