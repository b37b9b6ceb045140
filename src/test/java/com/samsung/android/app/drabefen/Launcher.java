package com.samsung.android.app.drabefen;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import com.samsung.android.drabefen.service.TmsService;
import com.samsung.android.drabefen.service.UsbNwkUtility;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import updateserver.UpdateCheckServer;

/**
 * The start (not a test): plays the Android system for the program on Robolectric. It boots the
 * app, sends the USB start broadcast to NcmStartReceiver and, once the service watches for it, the
 * tether-state broadcast for the phone's USB interface, runs the main looper, prints the UPnP device's LOCATION URL, and at the
 * end unplugs. Meanwhile the store's update-check stand-in offers a newer version of the app. On the
 * first start the user's part is to press Download in the certificate dialog.
 * System properties: drabefen.iface (ncm0), drabefen.seconds (60).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private static final String ML_UEVENT = "com.samsung.android.drabefen.action.ML_UEVENT";

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String iface = System.getProperty("drabefen.iface", "ncm0");
        long seconds = Long.getLong("drabefen.seconds", 60);
        AndroidSystem system = new AndroidSystem();
        PackageInfo app = system.app.getPackageManager()
                .getPackageInfo(system.app.getPackageName(), 0);
        UpdateCheckServer updateServer = new UpdateCheckServer(80, app.packageName,
                app.versionCode + 1, app.versionName + ".1");
        try {
            run(system, iface, seconds);
        } finally {
            updateServer.stop();
        }
    }

    private static void run(AndroidSystem system, String iface, long seconds) throws Exception {
        String ip = UsbNwkUtility.getIPAddress(iface);
        system.app.sendBroadcast(new Intent(ML_UEVENT).putExtra("drabefen", "START"));
        if (!system.runUntil(() -> system.service(TmsService.class) != null, 10000)) {
            throw new AssertionError("TmsService did not start");
        }
        TmsService service = system.service(TmsService.class);
        if (service.mDialogView != null) {
            System.out.println("First start: the certificate dialog shows; pressing Download");
            service.mDialogView.findViewById(R.id.download).performClick();
        }
        // NCM tethering comes up once the service watches for it.
        system.runUntil(() -> service.mUsbNwkUtility != null, 60000);
        system.app.sendBroadcast(tetherState(iface));
        if (!system.runUntil(() -> ip != null && AndroidSystem.location() != null
                && AndroidSystem.location().contains(ip), 60000)) {
            throw new AssertionError("no UPnP device on " + iface + " (" + ip + ")");
        }
        System.out.println("LOCATION: " + AndroidSystem.location());
        system.runUntil(() -> false, seconds * 1000);
        system.app.sendBroadcast(new Intent(ML_UEVENT).putExtra("drabefen", "RELEASE"));
        system.app.sendBroadcast(tetherState());
        System.out.println(system.runUntil(() -> system.service(TmsService.class) == null, 30000)
                ? "Stopped" : "Still running 30 s after the unplug");
    }

    private static Intent tetherState(String... ifaces) {
        return new Intent(ConnectivityManager.ACTION_TETHER_STATE_CHANGED).putStringArrayListExtra(
                ConnectivityManager.EXTRA_ACTIVE_LOCAL_ONLY, new ArrayList<>(Arrays.asList(ifaces)));
    }
}
