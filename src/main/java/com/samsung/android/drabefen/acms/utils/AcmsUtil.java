/*
 * Holds the constants and static helpers that the ACMS code shares: intent actions, extra keys and
 * event codes, certificate debug logging, one exact wake-up timeout alarm, a user-agent string, a
 * name-based UUID, a car-mode marker file, and connectivity and time-window checks. Scheduling
 * goes through reorderAlarm, which records the last (appId, timestamp) pair in the static
 * lastestAlarm and then calls cancelAlarm and setAlarm. Both of those build the same explicit
 * ACMS_APP_TIMEOUT intent with request code 0, so they act on one PendingIntent that is delivered
 * to AcmsEventListener. lastestAlarm and isDevIdInsertFlag are plain static fields that start
 * empty and false in each process.
 */
package com.samsung.android.drabefen.acms.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SemSystemProperties;
import android.util.Log;
import android.util.Pair;

import com.samsung.android.drabefen.acms.logger.AcmsLog;
import com.samsung.android.drabefen.acms.provider.AppEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.Optional;

/**
 * Utility functions for
 * Acms
 *
 */
public class AcmsUtil {
    /**
     * Base name of the marker file in the app's private files directory; isCarmodeInstalled tests
     * only whether it exists, and writeCarmodeInstalled also uses this String as its lock.
     */
    public static final String CARMODE_INSTALLED_FILENAME = "CARMODE_INSTALLED";
    public static String CTS_ROOT_CERT_FILENAME =
                                         "cts-root.crt";
    public static String CCC_ROOT_CERT_FILENAME =
                                         "ccc.crt";
    public static String SELF_SIGNED_CERT_FILENAME =
                                         "self-signed.ccc.crt";
    public static final String CERT_EXTENSION_APINFO_XML =
                                        "1.3.6.1.4.1.41577.2.1";
    public static final String CERT_EXTENSION_DEV_ID =
                                        "1.3.6.1.4.1.41577.3.1";
    public static final String CERT_EXTENSION_DEV_SERVER_ID =
                                        "1.3.6.1.4.1.41577.3.2";
    public static final String CERT_EXTENSION_CLIENT_ID =
                                        "1.3.6.1.4.1.41577.3.3";
    public static final String CERT_EXTENSION_AIA = "1.3.6.1.5.5.7.1.1";
    public static final String UNKNOWN = "Unknown";
    public static final String MIRROR_LINK = "DrabeFen";
    public static final String ANDROID_OS = "Android";
    public static final String LOG_TAG = "AcmsUtil";
    public static final String BUILD_TRACK = "Karajan";
    public static final String CHARSET_US_ASCII = "US-ASCII";
    public static final String KEYSTORE_NAME = "Acms_Keystore";
    public static final String KEYSTORE_PWD = "KEYSTORE_PASSWORD_PLACEHOLDER";
    public static final String KEYSTORE_INSTANCE = "PKCS12";
    public static final String KEYSTORE_ALGORITHM = "RSA";
    public static final String DEVID_PREFERENCES = "DevIdPref";
    public static final String DEVID_PREFERENCES_KEY = "DevId";
    public static final String DEVID_PREFERENCES_DEFAULT = "No Value";
    public static final String DEVMODE_PREFERENCES = "DevModePref";
    public static final String DEVMODE_PREFERENCES_KEY = "DevMode";
    public static final boolean DEVMODE_PREFERENCES_DEFAULT = true;
    public static final String ACMS_KEY_FULL_SEARCH = "FULL_SEARCH";
    public static final String REVOCATION_CHECK_ACTION =
              "drabefen.acms.intent.action.REVOCATION_CHECK";
    public static final String ACMS_SETUPWIZARD_COMPLETED =
              "com.sec.android.app.secsetupwizard.SETUPWIZARD_COMPLETE";
    public static final String ACMS_BOOT_COMPLETED =
              "android.intent.action.BOOT_COMPLETED";
    public static final String ACMS_INTENT_ML_STATE =
              "com.samsung.android.drabefen.ML_STATE";
    public static final String ACMS_SERVICE_INTENT_FILTER =
              "com.samsung.android.drabefen.acms.api.IAcmsManager";
    public static final String ACMS_EXTRA_ML_STATE = "mlstatus";
    public static final int ACMS_ML_STARTED = 1;
    public static final int ACMS_CORE_INIT = 1;
    public static final String ACMS_APP_ADDED =
              "com.samsung.android.drabefen.PACKAGE_ADDED";
    public static final String ACMS_APP_REMOVED =
              "android.intent.action.PACKAGE_REMOVED";
    public static final String ACMS_APP_REPLACED =
              "android.intent.action.PACKAGE_REPLACED";
    public static final String ACMS_APP_INSTALL =
              "android.intent.action.PACKAGE_INSTALL";
    public static final String ACMS_APP_CHANGED =
              "android.intent.action.PACKAGE_CHANGED";
    public static final String ACMS_APP_CHECK_ALL =
              "com.samsung.android.drabefen.acms.CHECK_ALL_APP";
    public static final String ACMS_APP_TIMEOUT =
              "com.samsung.android.drabefen.acms.ALARM_TIMEOUT_EVENT";
    public static final String ACMS_APP_CONN_CHANGE =
              "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String ACMS_SCHEDULE_ALARM =
              "com.samsung.android.drabefen.acms.schedulealram";

    /**
     * Several constants in this class share the value 1 (ACMS_ML_STARTED, ACMS_CORE_INIT,
     * RESTICTED_GRACE_PERIOD_EXPIRED, ACMS_PENDING_ALARM), so a code means something only together
     * with the field or extra it came from.
     */
    public static final int APP_INSTALLED = 2;
    public static final int APP_CHANGED = 4;
    public static final int ML_STATE_CHANGE = 8;
    public static final int CHECK_ML_APP = 9;
    public static final int CHECK_PRELOAD_APP = 10;
    public static final int CHECK_ALL_ML_APP = 12;
    public static final int RESTICTED_GRACE_PERIOD_EXPIRED = 1;
    public static final int UNRESTICTED_GRACE_PERIOD_EXPIRED = 2;
    public static final int ACMS_PENDING_ALARM = 1;
    public static final int APP_REMOVED = 5;
    public static final int APP_REPLACED = 6;
    public static final int ML_DATA_CONNECTED = 11;
    public static final String[] preloadedAppList =
                                      {"com.android.incallui",
                                       "com.android.server.telecom",
                                       "com.android.phone",
                                       "com.seat.connectedcar.samsung",
                                       "com.samsung.android.drivelink.stub"};

    public static final String ACMS_INTENT_DESTROY_SERVICE =
              "com.samsung.android.drabefen.DESTROY_ACMS";
    public static final String QUERY_PERIOD = "query period";
    public static final String GRACE_PERIOD = "grace period";
    public static final String FETCH_RETRY_QUERY_PERIOD =
                                                "fetch retry query period";
    /**
     * setAlarm attaches EXTRA_APPID and EXTRA_SCHEDULE_REASON to the timeout intent;
     * EXTRA_PACKAGE_NAME is not used in this class.
     */
    public static final String EXTRA_APPID =
                      "android.mirrorlink.acms.extra.APPID";
    public static final String EXTRA_SCHEDULE_REASON =
                      "android.mirrorlink.acms.extra.SCHEDULE_REASON";
    public static final String EXTRA_PACKAGE_NAME =
                      "drabefen.acms.extra.PACKAGE_NAME";
    /**
     * Writes the type, subject, issuer, validity window, serial number and signature algorithm to
     * AcmsLog at debug level between separator lines; a null cert throws NullPointerException on
     * the first getter.
     */
    public static void printCert(X509Certificate cert) {
        AcmsLog.d(LOG_TAG, "-------------CERITFICATE---------------");
        AcmsLog.d(LOG_TAG, "printCert() " + "type: " + cert.getType());
        AcmsLog.d(LOG_TAG, "printCert() " + "for: " + cert.getSubjectDN());
        AcmsLog.d(LOG_TAG, "printCert() " + "issued : "
                                          + cert.getIssuerDN());
        AcmsLog.d(LOG_TAG, "printCert() " + "from " + cert.getNotBefore());
        AcmsLog.d(LOG_TAG, "printCert() " + "to " + cert.getNotAfter());
        AcmsLog.d(LOG_TAG, "printCert() " + "SN# " + cert.getSerialNumber());
        AcmsLog.d(LOG_TAG, "printCert() " + cert.getSigAlgName());
        AcmsLog.d(LOG_TAG, "----------------------------------------");
    }

    /**
     * Logs the chain header once, then each certificate in array order through printCert; an empty
     * array logs only the header, and a null array throws NullPointerException.
     */
    public static void printCerts(X509Certificate[] certChain) {
        AcmsLog.d(LOG_TAG, "-------------CERITFICATE CHAIN----------------");
        for (X509Certificate cert : certChain) {
            printCert(cert);
        }
    }

    /**
     * Being static synchronized, this locks AcmsUtil.class, so concurrent calls cannot interleave
     * the compare, record, cancel and set steps. Because cancelAlarm does not clear lastestAlarm,
     * a repeat of the same appId and timestamp after a cancel is still skipped.
     */
    public synchronized static void reorderAlarm(Context context,
       long scheduledTimestamp, String appId, String reason) {

           Pair latestAlarm = new Pair<String,Long> (appId, scheduledTimestamp);
           // Pair.equals compares both appId and timestamp; on the first call orElse(null)
           // supplies null, which compares unequal, so the alarm is set.
           if (latestAlarm.equals(lastestAlarm.orElse(null))) {
               AcmsLog.d(LOG_TAG, "alarm is duplicated. skip this time.");
           }
           else {
               // The pair is recorded before the alarm changes, so if cancelAlarm or setAlarm
               // throws, a later identical request is still treated as a duplicate.
               lastestAlarm = Optional.of(latestAlarm);
               cancelAlarm(context);
               setAlarm(context, scheduledTimestamp, appId, reason);
           }
    }

    /**
     * Schedules one exact alarm at stamp, a wall-clock time in epoch milliseconds; a stamp already
     * in the past is delivered by AlarmManager almost at once.
     */
    public static void setAlarm(Context context, long stamp,
        String appId, String reason) {
        AcmsLog.d(LOG_TAG, "SetAlarm: Setting The alarm for appId "
                                                + appId +
                                                "Reason " + reason);

        AlarmManager am = (AlarmManager)
                           context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ACMS_APP_TIMEOUT);
        // The explicit component sends the broadcast to that one receiver, which hands it to
        // AcmsJobIntentService.
        intent.setComponent(new ComponentName("com.samsung.android.app.drabefen",
             "com.samsung.android.drabefen.acms.receivers.AcmsEventListener"));
        // Extras take no part in PendingIntent matching, so alarms for different appIds share one
        // slot, and only the latest appId and reason are delivered.
        intent.putExtra(EXTRA_APPID, appId);
        intent.putExtra(EXTRA_SCHEDULE_REASON, reason);
        //The previous pending intent is cancelled and replaced.
        PendingIntent alarmIntent =
                     PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // RTC_WAKEUP counts wall-clock time and wakes the device; setExact asks for delivery at
        // that instant rather than in a batched window.
        am.setExact(AlarmManager.RTC_WAKEUP, stamp,
                    alarmIntent);
    }

    /**
     * Cancels the alarm whose PendingIntent equals one built from the ACMS_APP_TIMEOUT action, the
     * AcmsEventListener component and request code 0; lastestAlarm is left unchanged.
     */
    public static void cancelAlarm(Context context) {
        Intent intent = new Intent(AcmsUtil.ACMS_APP_TIMEOUT);
        intent.setComponent(new ComponentName("com.samsung.android.app.drabefen",
             "com.samsung.android.drabefen.acms.receivers.AcmsEventListener"));
        // With flags 0 this returns the existing PendingIntent for the same action, component and
        // request code, or creates a matching one; extras are omitted because they do not affect
        // the match.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
                intent,
                0);
        AlarmManager alarmManager = (AlarmManager) context.
                getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent);
    }

    /**
     * Builds "<manufacturer> <model> DrabeFen/<version> (Karajan/Android <release>)". For
     * example, version 2.1 on release 9 gives "... DrabeFen/2.1 (Karajan/Android 9)". A missing
     * or unreadable versionName becomes "Unknown".
     */
    public static String getDefaultUserAgent(Context context) {
        String pkgVer = null;
        try {
            pkgVer = context.getPackageManager().
            getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (pkgVer == null) {
            pkgVer = AcmsUtil.UNKNOWN;
        }

        return (Build.MANUFACTURER + " " + Build.MODEL + " " +
        AcmsUtil.MIRROR_LINK + "/" + pkgVer + " (" + AcmsUtil.BUILD_TRACK
            + "/" + AcmsUtil.ANDROID_OS + " " + Build.VERSION.RELEASE + ")");
    }

    // Generate a name-based (version 5, SHA-1) UUID for the DrabeFen user agent
    public static String getDeviceUUID(String macID) {
        // Stays null on each early return: a null macID, SHA-1 unavailable, or UTF-8 unsupported.
        String uuidString = null;

        if (macID == null) {
            return uuidString;
        }

        MessageDigest shaOne = null;
        try {
            shaOne = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            AcmsLog.e(LOG_TAG, "NoSuchAlgorithmException in getDeviceUUID");
            e.printStackTrace();
            return uuidString;
        }

        // Parses the fixed 32-character hex namespace two characters at a time into 16 bytes:
        // characters 0-1 become byte 0 and characters 30-31 become byte 15.
        byte[] uuidBin = new byte[16];
        String uuidHex = "6ba7b8129dad11d180b400c04fd430c8";
        int i = 0;
        while (i < 16) {
            uuidBin[i] = (byte) Integer.parseInt(uuidHex.substring(i * 2, (i * 2) + 2), 16);
            i++;
        }

        byte[] uuidMacBin = null;
        try {
            // The name is the UTF-8 bytes of macID exactly as given, so a difference in letter
            // case or separators gives a different UUID.
            uuidMacBin = macID.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e3) {
            e3.printStackTrace();
            return uuidString;
        }

        // Combining the namespace bytes with the name bytes
        byte[] hashMacId = new byte[uuidBin.length + uuidMacBin.length];
        System.arraycopy(uuidBin, 0, hashMacId, 0, uuidBin.length);
        System.arraycopy(uuidMacBin, 0, hashMacId, uuidBin.length, uuidMacBin.length);

        // Name-based UUID hashed with SHA-1
        shaOne.update(hashMacId);
        // SHA-1 yields 20 bytes; only the first 16 (32 hex characters) end up in the UUID.
        byte[] mlUUIDString = shaOne.digest();

        StringBuffer sb = new StringBuffer();

        // Keeps the low six bits of byte 8 and forces its top two bits to 10; for example 0xff
        // becomes 0xbf and 0x00 becomes 0x80.
        mlUUIDString[8] = (byte) ((mlUUIDString[8] & 0x3f) | 0x80); // set variant
        // Each byte is masked to 0..255, offset by 256 and printed in base 16, which gives three
        // digits whose leading 1 is dropped: 0x0a gives 266 = "10a", then "0a", so each byte adds
        // exactly two lowercase hex digits.
        for (int j = 0; j < mlUUIDString.length; j++) {
            // Convert binary byte to string
            String s = Integer.toString((mlUUIDString[j] & ((1 << 8) - 1)) + (1 << 8), 1 << 4);
            // Append to string buffer
            sb.append(s.substring(1));
        }

        // UUID version 5.
        sb.toString();
        // Index 12 is the high nibble of byte 6, the UUID version position; writing 5 there marks
        // a name-based SHA-1 UUID.
        sb.replace(14-2, 14-1, "5"); // set version

        // The 40-character string is cut into groups of 8, 4, 4, 4 and 12 characters; characters
        // 32-39 are dropped.
        String mlUUID = sb.toString();
        // Rebuild a UUID from the hash
        uuidString = String.format("%s-%s-%s-%s-%s",
                 mlUUID.substring(0, 8),
                 mlUUID.substring(8, 12),
                 mlUUID.substring(12, 16),
                 mlUUID.substring(16, 20),
                 mlUUID.substring(20, 32));

        AcmsLog.d(LOG_TAG, "UUID v5 for DrabeFen =  " + uuidString);
        return uuidString;
    }

    /**
     * Resolves the marker through getFileStreamPath, so it looks in the app's private files
     * directory; the file's contents are not read.
     */
    public static boolean isCarmodeInstalled(Context context) {
        boolean isCarmodePresent = false;
        File carmodeFile =
             context.getFileStreamPath(CARMODE_INSTALLED_FILENAME);
        if (carmodeFile.exists()) {
            isCarmodePresent = true;
        }
        Log.d(LOG_TAG, "isCarmodeInstalled : " + isCarmodePresent);
        return isCarmodePresent;
    }

   public static void writeCarmodeInstalled(Context context) {
        try {
            // Locking on the interned constant String makes concurrent calls of this method run
            // the check and the write one at a time.
            synchronized (CARMODE_INSTALLED_FILENAME) {
                Log.d(LOG_TAG, "Writing to file a message carmode");
                File file = new File(CARMODE_INSTALLED_FILENAME);
                if (!file.exists()) {
                    // try-with-resources closes the stream even if write throws; openFileOutput
                    // with MODE_PRIVATE creates the file in the app's private files directory or
                    // truncates an existing one.
                    try (
                        FileOutputStream fileouputstream =
                          context.openFileOutput(file.getName(), Context.MODE_PRIVATE)) {
                            Log.d(LOG_TAG, "Writing to file a message carmode");
                            String s = "YES";
                            byte[] buffer = s.getBytes();
                            fileouputstream.write(buffer);
                    }
                } else {
                    Log.d(LOG_TAG, CARMODE_INSTALLED_FILENAME
                                       + " is already written");
                }
            }
        } catch (IOException e) {
            // The IOException is only printed; the method returns normally, so the caller cannot
            // tell whether the marker was written.
            e.printStackTrace();
        }
   }


    // Whether a developer ID has been inserted
    public static boolean isDevIdInsertFlag;

    public static boolean getIsDevInsert() {
        AcmsLog.d(LOG_TAG, "getIsDevInsert: Value is  " + isDevIdInsertFlag);
        return isDevIdInsertFlag;
    }

    /**
     * The flag is process-wide static state that is false when the class loads; this setter does
     * not store it anywhere else.
     */
    public static void setIsDevInsert(boolean isDevInser) {
        AcmsLog.d(LOG_TAG, "setIsDevInsert to  " + isDevInser);
        isDevIdInsertFlag = isDevInser;
    }

    // Last scheduled alarm, used to skip scheduling the same alarm twice
    public static Optional<Pair> lastestAlarm = Optional.empty();

    /**
     * A linear, case-sensitive search; a null packageName matches nothing because
     * String.equals(null) is false.
     */
    public static boolean getIsPreloadedApp(String packageName) {
        for (int i = 0; i < preloadedAppList.length; i++) {
            if (preloadedAppList[i].equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCTSMode() {
       // Reads the system property with default "0"; only a value that parses to 1 turns CTS mode
       // on, and a non-integer value makes Integer.parseInt throw NumberFormatException.
       if (Integer.parseInt(SemSystemProperties.get("scmm.drabefen.ctsmode", "0")) == 1) {
           return true;
       } else {
           return false;
       }
    }

    /**
     * Only the two development certification types count; any other TYPE, or null, gives false.
     */
    public static boolean isDevelopmentApp(AppEntry.TYPE type) {
        if (type == AppEntry.TYPE.DEV_BASE_CERTIFIED || type == AppEntry.TYPE.DEV_DRIVE_CERTIFIED) {
            return true;
        }
        return false;
    }

    /**
     * Checks only the active network; isConnectedOrConnecting also counts a network that is still
     * connecting, and with no active network it returns false without logging.
     */
    public static boolean isDataConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                                   context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            isConnected = mNetworkInfo.isConnectedOrConnecting();
        } else {
            return false;
        }

        AcmsLog.d(LOG_TAG, "isDataConnected() " + isConnected);
        return isConnected;
    }

    /**
     * Scans every network that ConnectivityManager reports, not just the active one, and returns
     * true if any network with type name WIFI or MOBILE (case-insensitive) is fully connected;
     * other types and networks still connecting are ignored.
     */
    public static boolean isDataNetworkConnected(Context context) {
        ConnectivityManager cm =
             (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean isWiFiConnected = false;
        boolean isMobileConnected = false;

        for (NetworkInfo nwInfo : cm.getAllNetworkInfo()) {
            if ((nwInfo.getTypeName().equalsIgnoreCase("WIFI")) &&
                 (nwInfo.isConnected())) {
                 isWiFiConnected = true;
            }
            if ((nwInfo.getTypeName().equalsIgnoreCase("MOBILE")) &&
                (nwInfo.isConnected())) {
                isMobileConnected = true;
            }
        }

        if (isWiFiConnected || isMobileConnected) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The cutoff comes from the device's current clock, not from currentTime, moved back
     * ceil(queryPeriod / 24) + 1 days: queryPeriod 30 gives ceil(1.25) + 1 = 3 days, and
     * queryPeriod 0 gives 1 day.
     */
    public static boolean isMlConnectedInQueryPeriod(long currentTime,
                                                     long lastTime,
                                                     long queryPeriod) {
        Calendar cal = Calendar.getInstance();
        Date dt = cal.getTime();
        cal.setTime(dt);
        // The double division keeps the fraction for Math.ceil, so 30 gives 2, not the 1 that long
        // division would give.
        cal.add(Calendar.DATE, -1 * ((Double.valueOf(Math.ceil((double) queryPeriod/24))).intValue() + 1) );

        long oldTime = cal.getTimeInMillis();

        AcmsLog.d(LOG_TAG, "mlConnectedTime is: " + lastTime +
                   " OldTime is: " + oldTime + " Schedule time is: " + currentTime);

        // A lastTime of -1 is rejected before the range test; both bounds are exclusive, so a
        // lastTime equal to the cutoff or to currentTime returns false.
        if (lastTime != -1 && lastTime > oldTime && lastTime < currentTime) {
            return true;
        } else {
            return false;
        }
    }
}
