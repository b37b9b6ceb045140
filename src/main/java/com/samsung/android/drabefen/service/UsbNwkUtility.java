/*
 * Tracks USB tethering and battery plug state to start and stop a server over the USB network
 * link, using a sysfs text file as a readiness flag. The constructor registers one receiver for
 * tether-state and battery broadcasts; its callbacks read and write the flag through isNcmReady
 * and setNcmReady and post start or stop messages to the handler given by setStateHandler.
 * mTetherActive is the shared state between the receiver and unregisterUSBReceiver, and the
 * handler must be set before broadcasts arrive or no start or stop message is sent.
 */
package com.samsung.android.drabefen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;

import com.samsung.android.drabefen.util.AcsLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;

public class UsbNwkUtility {

    public static final String TAG = "TMSUsbNwkUtility";

    /**
     * Sysfs file that isNcmReady parses for version tokens and setNcmReady overwrites with "1" or
     * "0".
     */
    public static final String USB_FILE_PATH = "/sys/class/android_usb/android0/terminal_version";

    /**
     * Set to null once unregistered, so the receiver is only unregistered once across
     * stopTMServerService and unregisterUSBReceiver.
     */
    public BroadcastReceiver mTetherEventRecvr;

    public ConnectivityManager mCm;

    public Handler mHandler;

    /**
     * True only after a tether broadcast found the sysfs file ready and a start message was
     * posted; cleared on unplug, on an empty tether list, on a not-ready check, and in
     * unregisterUSBReceiver.
     */
    public boolean mTetherActive = false;

    /**
     * Interface name taken from the tether broadcast when the server is started.
     */
    public String mNwkIntf;

    public Context mCntxt;

    public int TETHER_ERROR_NO_ERROR = 0;

    public String ACTION_TETHER_STATE_CHANGED = "android.net.conn.TETHER_STATE_CHANGED";

    /**
     * Default key for the tether list extra; the receiver replaces it with the framework's
     * constant when reflection finds one.
     */
    public String EXTRA_ACTIVE_LOCAL_ONLY = "localOnlyArray";

    public UsbNwkUtility(Context context) {

        AcsLog.d(TAG, "UsbNwkUtility.UsbNwkUtility enter ");
        mCntxt = context;
        IntentFilter theFilter = new IntentFilter();
        theFilter.addAction(ACTION_TETHER_STATE_CHANGED);
        theFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        mCm = (ConnectivityManager) mCntxt
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        mTetherEventRecvr = new TetherEventRecvr();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state at once; mTetherActive is still false then, so an unplugged reading does
        // nothing.
        mCntxt.registerReceiver(mTetherEventRecvr, theFilter);
    }

    /**
     * Returns the first interface, in array order, whose whole name matches any of the regexes, or
     * null when none matches or either array is null; for example ["wlan0","rndis0"] with
     * ["rndis\\d"] yields "rndis0".
     */
    private String find_usbIface(String[] ifaces, String[] regexs) {
        String theIface = null;
        if (ifaces == null || regexs == null) {
            AcsLog.d(TAG, "UsbNwkUtility.find_usbIface() invalid input");
            return theIface;
        }
        done: for (String iface : ifaces) {
            for (String regex : regexs) {
                if (iface.matches(regex)) {
                    theIface = iface;
                    // The labelled break leaves both loops, so later interfaces cannot replace the
                    // first match.
                    break done;
                }
            }
        }
        return theIface;
    }

    private class TetherEventRecvr extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                // A value of 0 means the device runs on battery; the -1 default for a missing
                // extra is not treated as an unplug.
                int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED,
                        -1);
                if (plugged == 0) {
                    AcsLog.d(TAG, "received: USB CHARGING OFF - mTetherActive= "
                            + mTetherActive);
                    // Teardown runs only once per session, because mTetherActive is cleared before
                    // the next battery broadcast.
                    if (mTetherActive) {
                        Intent theIntent = new Intent(
                                "com.samsung.android.drabefen.action.DISMISS_BLACK_SCREEN");
                        theIntent.putExtra("IS_DISCONNECT", true);
                        mCntxt.sendBroadcast(theIntent);
                        // Overwrite is true, so "0" is written even when the file already reads as
                        // not ready.
                        setNcmReady(false, true);
                        mTetherActive = false;
                        stopTMServerService();
                    }
                }
            } else if (action.equals(ACTION_TETHER_STATE_CHANGED)) {
                // Use the framework's extra name when the platform exposes it
                try {
                    // A public static field is read with get, so the argument passed is ignored;
                    // if the field is absent the current key is kept.
                    Field fl = ConnectivityManager.class
                            .getField("EXTRA_ACTIVE_LOCAL_ONLY");
                    EXTRA_ACTIVE_LOCAL_ONLY = (String) fl
                            .get(ConnectivityManager.class);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                AcsLog.d(TAG,
                        "UsbNwkUtility.onReceive tether - ACTION_TETHER_STATE_CHANGED - "
                                + EXTRA_ACTIVE_LOCAL_ONLY);
                ArrayList<String> active = intent
                        .getStringArrayListExtra(EXTRA_ACTIVE_LOCAL_ONLY);
                if (mCm != null && active != null) {
                    // An empty list after an active session means tethering ended, so the server
                    // is stopped and the flag reset before the list is checked for a new
                    // interface.
                    if (mTetherActive && active.size() == 0) {
                        AcsLog.d(
                                TAG,
                                "UsbNwkUtility.onReceive mTetherActive = "
                                        + mTetherActive + " activeList.size() ="
                                        + active.size());
                        setNcmReady(false, true);
                        mTetherActive = false;
                        stopTMServerService();
                    }
                    Object[] array = active.toArray();
                    if (array.length > 0) {
                        // Only the first reported interface is used.
                        String theIface = (String) array[0];

                        // The start message is sent again on every ready broadcast, even when
                        // already tethered.
                        if (isNcmReady()) {
                            AcsLog.d(
                                    TAG,
                                    mTetherActive ?
                                            "UsbNwkUtility.onReceive Already Tethered. Received notification again!!!"
                                            : "UsbNwkUtility.onReceive start server tether - "
                                                    + theIface);
                            mNwkIntf = theIface;
                            // May be null if the interface has no non-loopback IPv4 address, and
                            // the null is passed on in the message.
                            String theIPAdd = getIPAddress(theIface);
                            startTMServerService(theIPAdd);
                            mTetherActive = true;
                        } else {
                            AcsLog.d(
                                    TAG,
                                    "UsbNwkUtility.onReceive sysfs isn't ready bNcmReady false + mTetherActive = "
                                            + mTetherActive);
                            mTetherActive = false;
                        }
                    }

                } else {
                    AcsLog.e(TAG, "UsbNwkUtility.onReceive mCM is NULL ");
                }
            }
        }
    }

    /**
     * Scans all interfaces and returns the first non-loopback IPv4 address of an interface whose
     * display name fully matches ifaceName, which is used as a regex; an interface with only IPv6
     * addresses is skipped and the scan goes on. It returns null when nothing matches or listing
     * fails.
     */
    public static String getIPAddress(String ifaceName) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface
                    .getNetworkInterfaces();
            if (interfaces == null) {
                AcsLog.e(TAG,
                        "UsbNwkUtility.getIPAddress():getNetworkInterfaces == null ");
                return null;
            } else {
                while (interfaces.hasMoreElements()) {
                    NetworkInterface iface = interfaces.nextElement();
                    if (iface.getDisplayName() != null) {
                        if (iface.getDisplayName().matches(ifaceName)) {
                            Enumeration<InetAddress> inetAddresses = iface
                                    .getInetAddresses();
                            while (inetAddresses.hasMoreElements()) {
                                InetAddress inetAddress = inetAddresses
                                        .nextElement();
                                if (!inetAddress.isLoopbackAddress()) {
                                    if (inetAddress instanceof Inet4Address) {
                                        return inetAddress.getHostAddress();
                                    } else {
                                        AcsLog.e(TAG,
                                                "UsbNwkUtility.getIPAddress is not of ipv4 type");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (SocketException e) {
            AcsLog.e(TAG, e.toString());
        }
        return null;
    }

    /**
     * Reads the whole file byte by byte and returns true when the space-separated tokens contain
     * "major" followed by "1" and then "minor"; for example "major 1 minor 0" gives true, while
     * "major 2 minor 0" or a missing file gives false.
     */
    public static boolean isNcmReady() {
        AcsLog.d(TAG, "UsbNwkUtility.isNcmReady - Enter");
        boolean bNcmReady = false;
        int readAsciiValue;
        StringBuffer sbTerminalVersion = new StringBuffer("");
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(USB_FILE_PATH);

            while ((readAsciiValue = inputStream.read()) != -1) {
                sbTerminalVersion.append((char) readAsciiValue);
            }
            AcsLog.d(TAG, "UsbNwkUtility.isNcmReady() usb file content is  "
                    + sbTerminalVersion);
            String theTerminalVersion = sbTerminalVersion.toString();
            StringTokenizer lineTokenizer = new StringTokenizer(theTerminalVersion, " ");
            boolean bGoodTerminal = false;
            while (lineTokenizer.hasMoreElements()) {
                String token = lineTokenizer.nextToken();
                // Each nextToken call here consumes the token, so the outer loop resumes after the
                // tokens already checked.
                if ("major".equals(token)) {
                    if ("1".equals(lineTokenizer.nextToken())) {
                        if ("minor".equals(lineTokenizer.nextToken())) {
                            bGoodTerminal = true;
                        }
                    }
                }
            }
            if (bGoodTerminal) {
                bNcmReady = true;
            }
        } catch (FileNotFoundException fileNotFoundException) {
            AcsLog.d(TAG,
                    "UsbNwkUtility.isNcmReady() FileNotFoundException for not opening usb file"
                            + fileNotFoundException);
            fileNotFoundException.printStackTrace();
        } catch (IOException ioException) {
            AcsLog.d(TAG,
                    "UsbNwkUtility.isNcmReady() IOException for not opening usb file"
                            + ioException);
            ioException.printStackTrace();
        }
        // Closed outside the try so the stream is released whether reading succeeded or threw.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                AcsLog.d(TAG, "UsbNwkUtility.isNcmReady() file close exception: " + e);
            }
        }
        AcsLog.d(TAG, "UsbNwkUtility.isNcmReady() Exit ,bNcmReady-  " + bNcmReady);
        return bNcmReady;
    }

    /**
     * bOverwrite forces the write; without it the file is written only when isNcmReady reports not
     * ready.
     */
    public static void setNcmReady(boolean bEnableNCM, boolean bOverwrite) {
        PrintWriter writer = null;

        try {
            AcsLog.d(TAG, "UsbNwkUtility.setNcmReady() bOverwrite - "
                    + bOverwrite);
            if (bOverwrite || !isNcmReady()) {

                File file = new File(USB_FILE_PATH);
                if (!file.exists()) {
                    // mkdirs returns false when the parent already exists, so this creation step
                    // runs only when the directory was just made; the PrintWriter below creates
                    // the file in other cases.
                    if (file.getParentFile().mkdirs()) {
                        File pgmFile = new File(USB_FILE_PATH);
                        if (!pgmFile.exists()) {
                            if (pgmFile.createNewFile()) {
                                AcsLog.e(TAG, "New file created");
                            } else {
                                AcsLog
                                        .d(TAG,
                                                "File already exist. Hence, not created");
                            }
                        }
                    }
                }

                // Truncates the file, then writes "1" or "0" followed by the line separator.
                writer = new PrintWriter(USB_FILE_PATH, "UTF-8");
                if (writer != null) {
                    String theString = bEnableNCM ?
                            "1" : "0";
                    writer.println(theString);
                    AcsLog.d(TAG, "UsbNwkUtility.setNcmReady: bEnableNCM- "
                            + bEnableNCM + " updated successfully");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            AcsLog.e(TAG, "UsbNwkUtility.setNcmReady Could not update file content: " + e);
        }
        if (writer != null) {
            writer.close();
        }
    }

    private void startTMServerService(String intfIPAdd) {
        AcsLog.d(TAG, "UsbNwkUtility.startTMServerService - Enter");
        // With no handler set through setStateHandler, the start request is dropped silently.
        if (null != mHandler) {
            AcsLog.d(TAG, "Sending message " + "TM_INIT");
            Message msg = mHandler.obtainMessage();
            // TM_INIT over USB
            msg.what = 4;
            msg.arg1 = 1;
            msg.obj = intfIPAdd;
            mHandler.sendMessage(msg);
        }
        AcsLog.d(TAG, "UsbNwkUtility.startTMServerService - Exit");
    }

    private void stopTMServerService() {
        AcsLog.d(TAG, "UsbNwkUtility.stopTMServerService - Enter");
        if (null != mHandler) {
            AcsLog.d(TAG, "Sending message " + "TM_DEINIT");
            Message msg = mHandler.obtainMessage();
            // TM_DEINIT
            msg.what = 2;
            mHandler.sendMessage(msg);
        }
        // Stopping also ends broadcast delivery for this instance, so a later tether event is not
        // seen until a new instance registers again.
        if (mTetherEventRecvr != null) {
            mCntxt.unregisterReceiver(mTetherEventRecvr);
            mTetherEventRecvr = null;
        }
        AcsLog.d(TAG, "UsbNwkUtility.stopTMServerService - Exit");
    }

    /**
     * Only logs the version name and code of the named package, or logs that it is absent; nothing
     * is returned.
     */
    public void getTmServerAppVerision() {

        try {
            PackageManager pManager = mCntxt.getPackageManager();
            PackageInfo pInfo = pManager.getPackageInfo(
                    "com.samsung.android.app.drabefen", 0);
            AcsLog.d(TAG, "TmServerApp/ VersionName: " + pInfo.versionName);
            AcsLog.d(TAG, "TmServerApp/ VersionCode: " + pInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            AcsLog.d(TAG, "TmServerApp is not present");
        }
    }

    public void setStateHandler(TmsService.AppStateHandler appStateHandler) {
        mHandler = appStateHandler;
    }

    /**
     * Can be called more than once: the null check skips a second unregister, and the flag is
     * reset with "0" written only if a session was active.
     */
    public void unregisterUSBReceiver() {
        AcsLog.d(TAG, "UsbNwkUtility.unregisterUSBReceiver - Enter");
        if (mTetherEventRecvr != null) {
            mCntxt.unregisterReceiver(mTetherEventRecvr);
            mTetherEventRecvr = null;
        }
        if (mTetherActive) {
            setNcmReady(false, true);
            mTetherActive = false;
        }
        AcsLog.d(TAG, "UsbNwkUtility.unregisterUSBReceiver - Exit");
    }
}
