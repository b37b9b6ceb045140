package com.samsung.android.drabefen.acms;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import acmsserver.AcmsStandInServer;

import com.samsung.android.app.drabefen.AndroidSystem;
import com.samsung.android.drabefen.acms.api.AcmsCore;
import com.samsung.android.drabefen.acms.api.AcmsDbViewerManager;
import com.samsung.android.drabefen.acms.api.AcmsJobIntentService;
import com.samsung.android.drabefen.acms.api.AcmsManager;
import com.samsung.android.drabefen.acms.api.AcmsServiceMonitor;
import com.samsung.android.drabefen.acms.manager.AcmsCertificateMngr;
import com.samsung.android.drabefen.acms.manager.AcmsRevocationMngr;
import com.samsung.android.drabefen.acms.provider.AcmsDbProvider;
import com.samsung.android.drabefen.acms.provider.AppEntryInterface;
import com.samsung.android.drabefen.acms.provider.DevIdCertEntryInterface;
import com.samsung.android.drabefen.acms.provider.MlConnectTimeEntryInterface;
import com.samsung.android.drabefen.acms.provider.OcspResponseEntryInterface;
import com.samsung.android.drabefen.acms.provider.apidb.DrabeFenDatabase;
import com.samsung.android.drabefen.acms.utils.AcmsUtil;
import com.samsung.android.drabefen.acms.utils.AppIdGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowPackageManager;

/** Shared set-up of the ACMS job tests: apps, the stand-in server's trust, waiting, clean-up. */
public final class AcmsTestSupport {

    public static final String ACCESS_PERMISSION = "com.drabefen.android.service.ACCESS_PERMISSION";

    private static AcmsStandInServer sServer;

    private AcmsTestSupport() {
    }

    /** The stand-in certificate server on port 80, one for the whole run (tests use own apps). */
    public static synchronized AcmsStandInServer server() throws Exception {
        if (sServer == null) {
            sServer = new AcmsStandInServer(80);
        }
        return sServer;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static String appInfo(String appId) {
        return "<certificate><appIdentifier>" + appId + "</appIdentifier>"
                + "<platformID>Android</platformID><runtimeID>Native</runtimeID>"
                + "<blacklistedPlatformVersions>8</blacklistedPlatformVersions>"
                + "<entity><name>CCC</name><nonRestricted>0xFFFF</nonRestricted></entity>"
                + "</certificate>";
    }

    /**
     * Installs an app that holds the access permission and ships a self-signed certificate for
     * the app id of its archive; returns that app id.
     */
    public static String installApp(String packageName) throws Exception {
        File apk = File.createTempFile(packageName, ".apk");
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        Attributes dex = new Attributes();
        dex.putValue("SHA-256-Digest", packageName);
        manifest.getEntries().put("classes.dex", dex);
        writeApk(apk, manifest, null);
        String appId = AppIdGenerator.calculateAppId(AcmsCertificateMngr.ML_CONFORMANCE_VERSION,
                AcmsCertificateMngr.ML_CONFORMANCE_TOOL_VERSION, apk);
        writeApk(apk, manifest, selfSigned(appId).getEncoded());

        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.requestedPermissions = new String[] { ACCESS_PERMISSION };
        info.requestedPermissionsFlags = new int[] { PackageInfo.REQUESTED_PERMISSION_GRANTED };
        shadowOf(context().getPackageManager()).installPackage(info);
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        ShadowPackageManager.resources.put(packageName, new Resources(assets, null, null));
        return appId;
    }

    private static void writeApk(File apk, Manifest manifest, byte[] selfSigned) throws Exception {
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(apk), manifest)) {
            out.putNextEntry(new JarEntry("classes.dex"));
            out.write(new byte[] { 'd', 'e', 'x' });
            if (selfSigned != null) {
                out.putNextEntry(new JarEntry(AppIdGenerator.ML_CERT_PATH));
                out.write(selfSigned);
            }
        }
    }

    /** Adds files to this app's assets, as a build of the app with them would hold them. */
    public static void addAssets(Map<String, byte[]> files) throws Exception {
        File zip = File.createTempFile("assets", ".zip");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(zip))) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                out.putNextEntry(new JarEntry("assets/" + file.getKey()));
                out.write(file.getValue());
            }
        }
        context().getAssets().addAssetPath(zip.getPath());
    }

    /** Puts the stand-in server's root into this app's assets as both trusted roots. */
    public static void trustStandInRoot(AcmsStandInServer server) throws Exception {
        Map<String, byte[]> roots = new HashMap<String, byte[]>();
        roots.put(AcmsUtil.CCC_ROOT_CERT_FILENAME, server.rootCert.getEncoded());
        roots.put(AcmsUtil.CTS_ROOT_CERT_FILENAME, server.rootCert.getEncoded());
        addAssets(roots);
    }

    /** A self-signed certificate carrying the app information of the given app id. */
    public static X509Certificate selfSigned(String appId) throws Exception {
        java.security.KeyPair keys = AcmsStandInServer.newKeyPair();
        return AcmsStandInServer.certificate("CN=" + appId, keys.getPublic(), "CN=" + appId,
                keys.getPrivate(), java.math.BigInteger.ONE, false, Collections.singletonMap(
                        AcmsStandInServer.OID_APP_INFO, appInfo(appId).getBytes("UTF-8")));
    }

    /** Hands an intent to the job service as the system does with enqueued work. */
    public static void handleWork(Intent intent) {
        Robolectric.buildService(AcmsJobIntentService.class).create().get().onHandleWork(intent);
    }

    public static Intent packageAdded(String packageName) {
        return new Intent("com.samsung.android.drabefen.PACKAGE_ADDED",
                Uri.parse("package:" + packageName)).putExtra("android.intent.extra.UID", 10123);
    }

    /**
     * Runs the main looper until the condition holds; the other threads run on their own. Whether
     * it holds at the end.
     */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /**
     * Installs an app that the certificate server certifies and waits until ACMS has taken it in;
     * its app id.
     */
    public static String installCertifiedApp(String packageName) throws Exception {
        String appId = installApp(packageName);
        server().register(appId, appInfo(appId));
        handleWork(packageAdded(packageName));
        await(() -> "1".equals(column(packageName, "isCertified")));
        return appId;
    }

    /** Binder calls come from the app's own process, as the binder driver reports it. */
    public static void callFromApp(String packageName, int pid) {
        shadowOf(context().getSystemService(ActivityManager.class)).setProcesses(
                Collections.singletonList(new ActivityManager.RunningAppProcessInfo(
                        packageName, pid, new String[] { packageName })));
        ShadowBinder.setCallingPid(pid);
    }

    /** One column of an app's appcertdata row, null when there is no row. */
    public static String column(String packageName, String column) {
        try (Cursor cursor = context().getContentResolver().query(AcmsDbProvider.CONTENT_URI,
                new String[] { column }, "packagename=?", new String[] { packageName }, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public static String state(AppEntryInterface.State state) {
        return String.valueOf(state.ordinal());
    }

    /** A fresh start whose calls to DrabeFenProvider carry the app's package, as on the phone. */
    public static void setUp() throws InterruptedException {
        reset();
        AndroidSystem.giveProviderTheCallingPackage();
    }

    /**
     * Drops the shared instances, which outlive a test in the same sandbox, once the core's
     * handler thread (which creates some of them) has ended.
     */
    public static void reset() throws InterruptedException {
        AcmsCore core = AcmsCore.sAcmsCore;
        if (core != null) {
            core.deinit();
            core.looper.getThread().join(5000);
        }
        if (AcmsCertificateMngr.sAcmsCertificateMngr != null) {
            AcmsCertificateMngr.sAcmsCertificateMngr.cleanUp();
        }
        AppEntryInterface.sAppEntryInterface = null;
        AcmsRevocationMngr.sAcmsRevocationMngr = null;
        DevIdCertEntryInterface.sDevIdCertEntryInterface = null;
        OcspResponseEntryInterface.sOcspResponseEntryInterface = null;
        MlConnectTimeEntryInterface.sMlConnectTimeEntryInterface = null;
        AcmsManager.sAcmsManager = null;
        AcmsManager.sIsCreateAcmsManager = false;
        AcmsDbViewerManager.sAcmsDbViewerManager = null;
        AcmsServiceMonitor.sAcmsSvcMonitor = null;
        AcmsUtil.lastestAlarm = Optional.empty();
        if (DrabeFenDatabase.sInstance != null) {
            DrabeFenDatabase.sInstance.close();
            DrabeFenDatabase.sInstance = null;
        }
    }
}
