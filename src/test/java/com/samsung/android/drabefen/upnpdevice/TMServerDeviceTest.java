package com.samsung.android.drabefen.upnpdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.samsung.android.drabefen.acms.AcmsTestSupport.*;
import static com.samsung.mlupnp.upnp.ControlPoint.LOCALHOST;
import static com.samsung.mlupnp.upnp.ControlPoint.callbackServer;
import static com.samsung.mlupnp.upnp.ControlPoint.receive;
import static com.samsung.mlupnp.upnp.ControlPoint.search;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SemSystemProperties;

import com.drabefen.android.commonapi.ICommonAPIService;
import com.drabefen.android.commonapi.IDeviceInfoListener;
import com.drabefen.android.commonapi.IDeviceInfoManager;
import com.drabefen.android.commonapi.INotificationListener;
import com.drabefen.android.commonapi.INotificationManager;
import com.samsung.android.drabefen.acms.AcmsTestSupport;
import com.samsung.android.drabefen.appmanager.BtAppholder;
import com.samsung.android.drabefen.commonapi.CommonAPIService;
import com.samsung.android.dapmanager.SemDrabeFenDapManager;
import com.samsung.android.drabefen.engine.TmsEngine;
import com.samsung.android.drabefen.portinginterface.AcsDeviceMngr;
import com.samsung.android.drabefen.taskwatcher.AcsTaskWatcherUtil;
import com.samsung.android.drabefen.util.ShadowTmReadSettings;
import com.samsung.android.drabefen.util.XmlSigning;
import com.samsung.mlupnp.upnp.ControlPoint;
import com.samsung.mlupnp.xml.XML;

import java.io.IOException;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.URI;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The head unit's UPnP jobs, from a client on loopback, against the server device that the
 * engine builds with its own app manager and announces on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class TMServerDeviceTest {

    /**
     * The device type that the search asks for, and that the device must answer with its own
     * location.
     */
    private static final String DEVICE_TYPE = "urn:schemas-upnp-org:device:TmServerDevice:1";
    /**
     * A minimal profile with client id HU-1; tests splice extra elements into it by replacing the
     * closing clientProfile tag.
     */
    private static final String PROFILE = "<clientProfile><clientID>HU-1</clientID>"
            + "<friendlyName>Test car</friendlyName><manufacturer>ACME</manufacturer>"
            + "</clientProfile>";

    private TmsEngine engine;

    private TMServerDevice device;

    @Before
    public void setUpPhone() throws Exception {
        // Shared ACMS state and the certificate server must exist before the root is trusted and
        // before any app is installed.
        AcmsTestSupport.setUp();
        trustStandInRoot(server());
        // The phone's Bluetooth adapter has an address, and the app may use it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
                "android.permission.BLUETOOTH_CONNECT");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("02:00:00:00:00:01");
    }

    /** Starts the engine as on a USB connection, and waits for its device on 127.0.0.1. */
    private void startSession() throws Exception {
        // The session's interface, as the first request over the USB link would set it.
        UpnpCurrentSessionSettings.getUpnpCurrentSessionSettings().setIPAddress(LOCALHOST);
        // The engine is built on the application context, and its app state handler runs on the
        // main looper that the tests idle.
        engine = new TmsEngine(context());
        engine.setAppStateHandler(new Handler(Looper.getMainLooper()));
        engine.init();
        // Brings the network side up on the loopback address that the session settings were given
        // just above.
        engine.nwkConnected(1, LOCALHOST);
        await(() -> engine.getmTMSServrDevc() != null
                && engine.getmTMSServrDevc().getLocation().contains(LOCALHOST));
        device = engine.getmTMSServrDevc();
        // The engine sets the state variables right after the device goes up.
        await(() -> "0".equals(device.getStateVariable("UnusedProfileIDs").getValue()));
    }

    /**
     * Installs a phone app with the access permission and an activity for the launch action,
     * that the certificate server certifies, and lets ACMS take it in.
     */
    private static void installPhoneApp(String packageName) throws Exception {
        // installApp gives the app id under which the certificate server then registers the app's
        // info, so ACMS can certify it.
        String appId = installApp(packageName);
        server().register(appId, appInfo(appId));
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager pm = shadowOf(context().getPackageManager());
        pm.addActivityIfNotPresent(main).labelRes = android.R.string.search_go;
        // The launch action plus CATEGORY_DEFAULT lets an implicit intent with that action resolve
        // to the Main activity.
        IntentFilter launch = new IntentFilter("com.drabefen.android.app.LAUNCH");
        launch.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(main, launch);
        // Feeds the package-added work to ACMS directly; certification finishes in the background,
        // so the isCertified column is polled until it reads 1.
        handleWork(packageAdded(packageName));
        await(() -> "1".equals(column(packageName, "isCertified")));
    }

    /**
     * Unplugs: the engine goes down and stops the device. What the process would lose with its
     * end is dropped too.
     */
    @After
    public void stopSession() throws Exception {
        // engine stays null when startSession never ran or failed before building it, and then
        // there is nothing to take down.
        if (engine != null) {
            // Pending main-looper work runs before deinit, so nothing queued by the test fires
            // against a stopped engine.
            shadowOf(Looper.getMainLooper()).idle();
            engine.deinit();
            // mEngineState is cleared once shutdown completes; waiting for that keeps the next
            // test from starting while this engine is still up.
            await(() -> engine.mEngineState == null);
        }
        // The task watcher singleton is dropped before the ACMS state is reset, as the end of the
        // process would drop it.
        AcsTaskWatcherUtil.releaseInstance();
        AcmsTestSupport.reset();
    }

    @Test
    public void searchFindsTheDeviceAndItsThreeServices() throws Exception {
        startSession();
        // The location returned by the search must be the device's own URL, which proves the
        // announcement comes from this device.
        String location = search(DEVICE_TYPE);
        assertEquals(device.getLocation(), location);
        // A raw GET of the description path; each service must appear with its full service type
        // URN, version 1.
        String description = http("GET " + URI.create(location).getPath() + " HTTP/1.1\r\n\r\n");
        assertTrue(description, description.startsWith("HTTP/1.1 200"));
        for (String service : new String[] {"TmApplicationServer", "TmClientProfile",
                "TmNotificationServer"}) {
            assertTrue(description, description.contains(
                    "<serviceType>urn:schemas-upnp-org:service:" + service + ":1</serviceType>"));
        }
    }

    @Test
    public void clientProfileIsSetReadBackAndEvented() throws Exception {
        startSession();
        try (ServerSocket callback = callbackServer()) {
            subscribe("TmClientProfile", callback);
            // The first event after subscribing carries the current value, which is 0 because
            // profile 0 is unused.
            assertEquals("0", event(callback, "UnusedProfileIDs"));

            // A single allowed profile is why profile id 1 is refused with 830 in the error test.
            assertEquals("1", value(soap("TmClientProfile", "GetMaxNumProfiles", ""),
                    "NumProfilesAllowed"));
            String result = value(setClientProfile(), "ResultProfile");
            assertTrue(result, result.contains("<clientID>HU-1</clientID>"));
            String profile = value(soap("TmClientProfile", "GetClientProfile",
                    "<ProfileID>0</ProfileID>"), "ClientProfile");
            assertTrue(profile, profile.contains("<friendlyName>Test car</friendlyName>")
                    && profile.contains("<manufacturer>ACME</manufacturer>"));
            // Once profile 0 is set, no profile ids remain unused, so the evented value becomes
            // empty.
            assertEquals("", event(callback, "UnusedProfileIDs"));
        }
    }

    @Test
    public void applicationListHoldsThePhoneAndBuiltInAppsAndIsEvented() throws Exception {
        installPhoneApp("com.example.nav");
        startSession();
        setClientProfile();
        String list = appList();
        // A signature in the list shows it is signed, and the Bluetooth A2DP entry shows the
        // built-in apps are listed alongside the phone app.
        assertTrue(list, list.startsWith("<appList>") && list.contains("<Signature")
                && list.contains("<name>Bluetooth A2DP</name>"));
        String navAppId = appIdOf(list, "com.example.nav");
        String status = value(soap("TmApplicationServer", "GetApplicationStatus",
                "<AppID>" + navAppId + "</AppID>"), "AppStatus");
        assertTrue(status, status.contains("<appID>" + navAppId + "</appID>")
                && status.contains("<statusType>Notrunning</statusType>"));

        try (ServerSocket callback = callbackServer()) {
            subscribe("TmApplicationServer", callback);
            // Drains the initial event that follows the subscription, so the loop below only sees
            // updates caused by the new install.
            receive(callback);
            installPhoneApp("com.example.radio");
            String update;
            // Updates may fire before the radio app reaches the list, so events are read until a
            // fresh list contains it; the last update must then name its id among its
            // comma-separated ids.
            do {
                update = event(callback, "AppListUpdate");
            } while (!appList().contains("/com.example.radio."));
            assertTrue(update, Arrays.asList(update.split(","))
                    .contains(appIdOf(appList(), "com.example.radio")));
        }
    }

    @Test
    public void launchAnswersTheVncUriStartsTheAppAndTerminateStopsIt() throws Exception {
        installPhoneApp("com.example.nav");
        startSession();
        setClientProfile();
        String navId = appIdOf(appList(), "com.example.nav");
        try (ServerSocket callback = callbackServer()) {
            subscribe("TmApplicationServer", callback);
            receive(callback);
            // Launch answers with a VNC URI on the loopback address and port 5900, the standard
            // VNC port.
            assertEquals("VNC://127.0.0.1:5900", value(soap("TmApplicationServer",
                    "LaunchApplication", "<AppID>" + navId + "</AppID><ProfileID>0</ProfileID>"),
                    "AppURI"));
            // The head unit's VNC client comes in: the native engine (which hands the device
            // manager its context at setup) makes the display that it serves.
            AcsDeviceMngr deviceMngr = (AcsDeviceMngr) AcsDeviceMngr.getAcsDeviceMngr();
            // The device manager needs a context and looper before it can create the 800x480
            // virtual display that the launched app is shown on.
            deviceMngr.setContext(context(), Looper.getMainLooper());
            deviceMngr.createVirtualDisplay(800, 480, null);
            // The platform reports the new display's settled state.
            ShadowDisplayManager.changeDisplay(deviceMngr.mDisplay.getDisplayId(), "w800dp-h480dp");
            // A one-element array, because the lambda cannot assign a local; each poll consumes
            // one started activity and keeps only the first one from com.example.nav.
            Intent[] started = new Intent[1];
            await(() -> {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && next.getComponent() != null
                        && "com.example.nav".equals(next.getComponent().getPackageName())) {
                    started[0] = next;
                }
                return started[0] != null;
            });
            assertNotNull(started[0]);
            // The session's UI marks the link up; the platform reports the app's task on top.
            SemSystemProperties.set("net.drabefen.on", "1");
            SemDrabeFenDapManager.moveTaskToFront(started[0].getComponent(),
                    deviceMngr.mDisplay.getDisplayId());
            // Moving the app's task to the front on the virtual display, with the property set,
            // makes the server send an AppStatusUpdate naming the app.
            assertEquals(navId, event(callback, "AppStatusUpdate"));
        }
        // The subscription is closed by now; terminate must answer true and set the status back to
        // Notrunning.
        assertEquals("true", value(soap("TmApplicationServer", "TerminateApplication",
                "<AppID>" + navId + "</AppID><ProfileID>0</ProfileID>"), "TerminationResult"));
        String status = value(soap("TmApplicationServer", "GetApplicationStatus",
                "<AppID>" + navId + "</AppID>"), "AppStatus");
        assertTrue(status, status.contains("<statusType>Notrunning</statusType>"));
    }

    @Test
    public void certificationAnswersSignedXmlThatVerifies() throws Exception {
        installPhoneApp("com.example.nav");
        startSession();
        setClientProfile();
        String list = appList();
        String navId = appIdOf(list, "com.example.nav");
        // The whole app list carries a signature that must validate with the UPnP key.
        assertTrue(list, verifies(list));
        // With the * filter, the certified list holds exactly the nav app's id.
        assertEquals(navId, value(soap("TmApplicationServer", "GetCertifiedApplicationsList",
                "<ProfileID>0</ProfileID><AppCertFilter>*</AppCertFilter>"), "CertifiedAppList"));
        String certification = value(soap("TmApplicationServer", "GetApplicationCertificateInfo",
                "<AppID>" + navId + "</AppID>"), "AppCertification");
        // The certification names the app first and lists the entity its certificate was given
        // for; it is signed on its own too.
        assertTrue(certification, certification.startsWith("<certification><appID>" + navId)
                && certification.contains("<entity><name>CCC</name>"));
        assertTrue(certification, verifies(certification));
    }

    @Test
    public void appNotificationThroughTheCommonApiReachesTheHeadUnitAndItsActionTheApp()
            throws Exception {
        // The program is built with notifications off; this is the same code built with them on.
        ShadowTmReadSettings.sNotificationsOn = true;
        installPhoneApp("com.example.nav");
        // The Common API service is created before the session, as a bound app's service would be.
        CommonAPIService commonApi = Robolectric.buildService(CommonAPIService.class).create().get();
        startSession();
        setClientProfile();
        String navId = appIdOf(appList(), "com.example.nav");
        callFromApp("com.example.nav", 4242);
        List<Integer> invoked = new CopyOnWriteArrayList<>();
        // Binds the Common API as the nav app and gets its notification manager; the listener
        // records each invoked action as a notification id followed by an action id.
        INotificationManager notifications = ICommonAPIService.Stub.asInterface(commonApi.onBind(
                new Intent("com.drabefen.android.service.BIND.1"))).getNotificationManager(
                "com.example.nav", new INotificationListener.Stub() {
                    @Override
                    public void onNotificationEnabledChanged(boolean enabled) {
                    }

                    @Override
                    public void onNotificationConfigurationChanged(Bundle configuration) {
                    }

                    @Override
                    public void onNotificationActionReceived(int notificationId, int actionId) {
                        invoked.add(notificationId);
                        invoked.add(actionId);
                    }
                });
        // Marking notifications supported is delivered on the main looper, so it is idled before
        // the head unit asks which apps support them.
        notifications.setNotificationSupported(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(navId, value(soap("TmNotificationServer", "GetSupportedApplications",
                "<ProfileID>0</ProfileID>"), "AppIDs"));
        // Allowing the nav app on profile 0 is what lets its notifications reach the head unit.
        assertTrue(soap("TmNotificationServer", "SetAllowedApplications", "<ProfileID>0</ProfileID>"
                + "<AppIDs>" + navId + "</AppIDs>").startsWith("HTTP/1.1 200"));

        String notiId;
        int sent;
        try (ServerSocket callback = callbackServer()) {
            subscribe("TmNotificationServer", callback);
            receive(callback);
            Bundle open = new Bundle();
            open.putString("ACTION_NAME", "Open");
            // sent is the app-side id of the notification, which is distinct from the id evented
            // to the head unit, notiId.
            sent = notifications.sendClientNotification("Turn left", "In 200 m", null,
                    Collections.singletonList(open));
            notiId = event(callback, "ActiveNotiEvent");
        }
        String notification = value(soap("TmNotificationServer", "GetNotification",
                "<ProfileID>0</ProfileID><NotiID>" + notiId + "</NotiID>"), "Notification");
        assertTrue(notification, notification.contains("<notiTitle>Turn left</notiTitle>")
                && notification.contains("<notiBody>In 200 m</notiBody>")
                && notification.contains("<appID>" + navId + "</appID>"));
        // The id of the single Open action, as the head unit sees it in the notification.
        String actionId = value(notification, "actionID");
        soap("TmNotificationServer", "InvokeNotiAction", "<ProfileID>0</ProfileID><NotiID>"
                + notiId + "</NotiID><ActionID>" + actionId + "</ActionID>");
        // The action comes back to the app asynchronously, as its notification id and then the
        // action id.
        await(() -> invoked.size() == 2);
        // Integer.decode reads both decimal and 0x-prefixed text, so the comparison holds
        // whichever form actionID uses.
        assertEquals(Arrays.asList(sent, Integer.decode(actionId)), invoked);

        // Two more, the last without actions: each has an id of its own.
        String second;
        String plain;
        try (ServerSocket callback = callbackServer()) {
            subscribe("TmNotificationServer", callback);
            receive(callback);
            notifications.sendClientNotification("Keep right", "", null, null);
            second = event(callback, "ActiveNotiEvent");
            notifications.sendClientNotification("Arrived", "", null, null);
            plain = event(callback, "ActiveNotiEvent");
        }
        // Three distinct values in the set prove that each notification got its own id; the
        // message lists them if not.
        assertEquals(notiId + " " + second + " " + plain, 3,
                new HashSet<>(Arrays.asList(notiId, second, plain)).size());
        // A notification sent with null actions yields an empty actionList, which value reads as
        // "" whether the element is self-closing or an open and close pair.
        assertEquals("", value(value(soap("TmNotificationServer", "GetNotification",
                "<ProfileID>0</ProfileID><NotiID>" + plain + "</NotiID>"), "Notification"),
                "actionList"));
    }

    @Test
    public void headUnitsVersionReachesABoundAppsDeviceInfoListener() throws Exception {
        // Nothing is installed here; the device info manager is asked for by package name alone.
        CommonAPIService commonApi = Robolectric.buildService(CommonAPIService.class).create().get();
        startSession();
        List<Bundle> changes = new CopyOnWriteArrayList<>();
        IDeviceInfoManager deviceInfo = ICommonAPIService.Stub.asInterface(commonApi.onBind(
                new Intent("com.drabefen.android.service.BIND.1"))).getDeviceInfoManager(
                "com.example.nav", new IDeviceInfoListener.Stub() {
                    @Override
                    public void onDeviceInfoChanged(Bundle clientInformation) {
                        changes.add(clientInformation);
                    }
                });
        // Version 1.0 is spliced into the profile; setting it must reach the listener as
        // VERSION_MAJOR 1 and VERSION_MINOR 0.
        String profile = PROFILE.replace("</clientProfile>", "<drabeFenVersion><majorVersion>1"
                + "</majorVersion><minorVersion>0</minorVersion></drabeFenVersion></clientProfile>");
        soap("TmClientProfile", "SetClientProfile", "<ProfileID>0</ProfileID><ClientProfile>"
                + XML.escapeXMLChars(profile) + "</ClientProfile>");
        await(() -> !changes.isEmpty());
        assertEquals(1, changes.get(0).getInt("VERSION_MAJOR"));
        assertEquals(0, changes.get(0).getInt("VERSION_MINOR"));
        // The session's minor version, read back through the manager, matches the profile's.
        assertEquals(0, deviceInfo.getDrabeFenSessionVersionMinor());
    }

    @Test
    public void unknownServerInfoOrControlIsSkippedAndTheProfileStillSet() throws Exception {
        startSession();
        // A profile whose misc part mixes several controls and server infos, with version 1.3.
        String profile = PROFILE.replace("</clientProfile>", "<drabeFenVersion><majorVersion>1"
                + "</majorVersion><minorVersion>3</minorVersion></drabeFenVersion><misc>"
                + "<driverDistractionSupport>true</driverDistractionSupport><mlUiControl>"
                + "<control>wheel</control><control>knob</control></mlUiControl><serverInfo>"
                + "<info>battery</info><info>weather</info><info>time</info></serverInfo>"
                + "</misc></clientProfile>");
        String result = value(soap("TmClientProfile", "SetClientProfile", "<ProfileID>0"
                + "</ProfileID><ClientProfile>" + XML.escapeXMLChars(profile) + "</ClientProfile>"),
                "ResultProfile");
        // Only the entries expected to survive are checked: the knob control and the battery and
        // time infos.
        assertTrue(result, result.contains("<control>knob</control>")
                && result.contains("<info>battery</info>") && result.contains("<info>time</info>"));
    }

    @Test
    public void anotherHandsFreeDeviceIsDroppedAndTheHeadUnitKept() throws Exception {
        startSession();
        // The head unit's Bluetooth address is given without colons; the phone must match it to
        // 02:00:00:00:00:0A.
        soap("TmClientProfile", "SetClientProfile", "<ProfileID>0</ProfileID><ClientProfile>"
                + XML.escapeXMLChars(PROFILE.replace("</clientProfile>", "<connectivity><bluetooth>"
                + "<bdAddr>02000000000A</bdAddr></bluetooth></connectivity></clientProfile>"))
                + "</ClientProfile>");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice headUnit = adapter.getRemoteDevice("02:00:00:00:00:0A");
        BluetoothDevice headset = adapter.getRemoteDevice("02:00:00:00:00:0B");
        // The engine records the head unit's MAC once the profile is handled, so the test waits
        // for that before connecting anything.
        assertTrue(await(() -> headUnit.getAddress().equals(BtAppholder.getTMClientMac())));
        BluetoothHeadset hfp = engine.mBtAppHolder.mHfpManager.mService;
        shadowOf(hfp).addConnectedDevice(headUnit);
        shadowOf(hfp).addConnectedDevice(headset);
        // A second hands-free device connects; the broadcast triggers the check that should
        // disconnect it.
        context().sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        shadowOf(Looper.getMainLooper()).idle();
        // After the main looper runs the broadcast, only the head unit stays connected on the
        // hands-free profile.
        assertEquals(Arrays.asList(headUnit), hfp.getConnectedDevices());
    }

    @Test
    public void wrongProfileOrAppIdGetsTheHandlersErrorCodes() throws Exception {
        startSession();
        // 830 answers every profile id other than 0, since only one profile is allowed.
        assertFault(830, soap("TmClientProfile", "GetClientProfile", "<ProfileID>1</ProfileID>"));
        assertFault(830, soap("TmClientProfile", "SetClientProfile",
                "<ProfileID>1</ProfileID><ClientProfile>" + XML.escapeXMLChars(PROFILE)
                        + "</ClientProfile>"));
        setClientProfile();
        assertFault(830, soap("TmApplicationServer", "GetApplicationList",
                "<AppListingFilter>*</AppListingFilter><ProfileID>1</ProfileID>"));
        // 810 answers app ids the server does not know, whether given in hex (0x7fff) or decimal
        // (7).
        assertFault(810, soap("TmApplicationServer", "LaunchApplication",
                "<AppID>0x7fff</AppID><ProfileID>0</ProfileID>"));
        assertFault(810, soap("TmApplicationServer", "GetApplicationStatus",
                "<AppID>7</AppID>"));
        assertFault(810, soap("TmApplicationServer", "GetApplicationCertificateInfo",
                "<AppID>0x7fff</AppID>"));
        assertFault(830, soap("TmNotificationServer", "GetSupportedApplications",
                "<ProfileID>1</ProfileID>"));
        assertFault(810, soap("TmNotificationServer", "SetAllowedApplications",
                "<ProfileID>0</ProfileID><AppIDs>0x7fff</AppIDs>"));
    }

    private String appList() throws IOException {
        // Lists every app for profile 0 and returns the unescaped AppListing XML.
        return value(soap("TmApplicationServer", "GetApplicationList",
                "<AppListingFilter>*</AppListingFilter><ProfileID>0</ProfileID>"), "AppListing");
    }

    private String setClientProfile() throws IOException {
        // The profile is escaped because it travels as text inside the SOAP argument.
        return soap("TmClientProfile", "SetClientProfile", "<ProfileID>0</ProfileID><ClientProfile>"
                + XML.escapeXMLChars(PROFILE) + "</ClientProfile>");
    }

    private static void assertFault(int code, String response) {
        // A UPnP fault comes back as HTTP 500 with the code in an errorCode element; both must
        // hold.
        assertTrue(response, response.startsWith("HTTP/1.1 500")
                && response.contains("<errorCode>" + code + "</errorCode>"));
    }

    /** Whether the enveloped signature holds with the UPnP key that DAP gives the head unit. */
    private static boolean verifies(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed both for the lookup by namespace and for XML signature
        // validation.
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        // XmlSigning.getUpnpKey yields an X.509-encoded RSA public key.
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(XmlSigning.getUpnpKey()));
        // Validation uses the first Signature element; with none, item(0) is null and the
        // constructor throws instead of returning false.
        DOMValidateContext context = new DOMValidateContext(key,
                doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0));
        return XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context)
                .validate(context);
    }

    /** The appID of the app whose certificate or icon URL names the package. */
    private static String appIdOf(String list, String packageName) {
        // Requiring a dot after the package keeps a longer package such as com.example.navx from
        // matching com.example.nav.
        int at = list.indexOf("/" + packageName + ".");
        assertTrue(list, at >= 0);
        // Backs up to the app element that encloses the match and takes the first appID after it.
        return value(list.substring(list.lastIndexOf("<app>", at)), "appID");
    }

    /** The text of the first element of that name, unescaped; "" for an empty element. */
    private static String value(String xml, String name) {
        int start = xml.indexOf("<" + name + ">");
        // A missing open tag is accepted only as a self-closing element, which reads as empty;
        // anything else fails the test.
        if (start < 0) {
            assertTrue(xml, xml.contains("<" + name + "/>"));
            return "";
        }
        int end = xml.indexOf("</" + name + ">", start);
        // name.length() + 2 skips the open tag, e.g. 7 characters for appID. &amp; is replaced
        // last, so the text "&amp;lt;" becomes "&lt;" and not "<".
        return xml.substring(start + name.length() + 2, end).replace("&lt;", "<")
                .replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
    }

    private String soap(String service, String action, String arguments) throws IOException {
        // Each service is controlled at /<service>/control with a version 1 service type URN in
        // the SOAP call.
        return ControlPoint.soap(device.getLocation(), "/" + service + "/control",
                "urn:schemas-upnp-org:service:" + service + ":1", action, arguments);
    }

    private void subscribe(String service, ServerSocket callback) throws IOException {
        // Subscribes at /<service>/event, with events sent to the given callback socket.
        ControlPoint.subscribe(device.getLocation(), "/" + service + "/event", callback, 60);
    }

    private String http(String request) throws IOException {
        return ControlPoint.http(device.getLocation(), request);
    }

    /** The value of the next event that carries the named state variable. */
    private static String event(ServerSocket callback, String name) throws IOException {
        // Blocks on the callback socket and drops events that do not carry the variable, so a test
        // only sees the change it waits for.
        while (true) {
            String event = receive(callback);
            if (event.contains("<" + name + ">") || event.contains("<" + name + "/>")) {
                return value(event, name);
            }
        }
    }
}
