/*
 * Drives a whole USB session through the app booted by AndroidSystem. ML_UEVENT broadcasts carry
 * "START" or "RELEASE". startSession() picks a free DAP port, marks certificates as stored, starts
 * the service and reports the network up on loopback. It then waits until the UPnP description
 * answers over HTTP. connectedScreen() posts a SOAP GetApplicationList to bring up the display
 * service. bind() and ask() speak the Messenger protocol with CLIENT_ID. unplug() disconnects any
 * running service after each test so the next one starts clean.
 */
package com.samsung.android.drabefen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;

import com.samsung.android.app.drabefen.AndroidSystem;
import com.samsung.android.app.drabefen.R;
import com.samsung.android.drabefen.engine.BaseState;
import com.samsung.android.drabefen.engine.TmsEngine;
import com.samsung.android.drabefen.upnpdevice.UpnpCurrentSessionSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The session from the system's USB broadcast on, through the receiver, TmsService, the engine on
 * its native stand-in and the UPnP device, with a head unit and a Messenger client on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbSessionTest {
    /**
     * Used both as the session's network address and as the guard in http(), which only talks to a
     * device located on this address.
     */
    private static final String LOCALHOST = "127.0.0.1";
    /**
     * Sent as arg1 of every request made by ask().
     */
    private static final int CLIENT_ID = 5;

    private AndroidSystem system;
    private int dapPort;
    private Messenger service;
    /**
     * Written only by the main-looper handler below; ask() polls it, and
     * releaseBroadcastTearsTheSessionDown clears it before the release.
     */
    private final List<Message> received = new ArrayList<>();
    private final Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Copied, since the Looper recycles the Message once handleMessage returns.
            received.add(Message.obtain(msg));
        }
    });

    @Before
    public void boot() throws Exception {
        system = new AndroidSystem();
    }

    @After
    public void unplug() throws Exception {
        // Only a running service with its handler is told to disconnect. The wait of up to 30 s
        // for it to stop is not asserted, so a slow teardown does not fail the test that just ran.
        TmsService tms = system.service(TmsService.class);
        if (tms != null && tms.mAppStateHandler != null) {
            tms.mAppStateHandler.obtainMessage(TmsService.ML_SERVER_DISCONNECT).sendToTarget();
            system.runUntil(() -> system.service(TmsService.class) == null, 30000);
        }
    }

    private void usbStart() {
        // The same action and extra the system's USB event uses; "START" begins a session and
        // "RELEASE" ends it.
        system.app.sendBroadcast(new Intent("com.samsung.android.drabefen.action.ML_UEVENT")
                .putExtra("drabefen", "START"));
    }

    private void storeCertificates() {
        // With cert_stored true, startup goes straight on; without it, the certificate dialog of
        // the last two tests appears instead.
        system.app.getSharedPreferences("Certs_Fetched", Context.MODE_PRIVATE).edit()
                .putBoolean("cert_stored", true).commit();
    }

    /**
     * Starts as the system does; the network comes up on loopback as UsbNwkUtility reports it,
     * and the DAP server takes a free port from the settings.
     */
    private void startSession() throws Exception {
        // Port 0 makes the OS pick a free port; the socket is closed at once so the DAP server can
        // take that port.
        try (ServerSocket free = new ServerSocket(0)) {
            dapPort = free.getLocalPort();
        }
        // The port is stored as a string under dap_self_port_key before the start, since that is
        // where the DAP server reads it.
        PreferenceManager.getDefaultSharedPreferences(system.app).edit()
                .putString("dap_self_port_key", Integer.toString(dapPort)).commit();
        storeCertificates();
        usbStart();
        assertTrue(system.runUntil(() -> system.service(TmsService.class) != null, 10000));
        TmsService tms = system.service(TmsService.class);
        // Tells the service the network is connected (arg1 1) with loopback as its address.
        tms.mAppStateHandler.obtainMessage(TmsService.AppStateHandler.TM_NWK_CONNECTED, 1, 0,
                LOCALHOST).sendToTarget();
        // Up to 60 s for the device to publish its location and answer a GET of its description
        // with status 200. Until then http() returns "", which never starts with the status line.
        assertTrue(system.runUntil(() -> AndroidSystem.location() != null
                && http("GET " + path(null) + " HTTP/1.1\r\n\r\n").startsWith("HTTP/1.1 200"),
                60000));
    }

    /** The path of the device's description, or of a service's control URL in it. */
    private static String path(String serviceType) {
        String path = URI.create(AndroidSystem.location()).getPath();
        if (serviceType != null) {
            // DOTALL lets the match span lines. The non-greedy groups take the first controlURL
            // after the requested serviceType, up to its closing tag. The URL is resolved against
            // the description's path, so "/desc.xml" with "ctl/app" gives "/ctl/app".
            Matcher control = Pattern.compile(serviceType + "</serviceType>.*?<controlURL>(.*?)<",
                    Pattern.DOTALL).matcher(http("GET " + path + " HTTP/1.1\r\n\r\n"));
            assertTrue(control.find());
            path = URI.create(path).resolve(control.group(1)).getPath();
        }
        return path;
    }

    /** The device's whole answer to a request, or "" while it gives none on loopback. */
    private static String http(String request) {
        // An empty answer here means "try again" to the polling callers, as when the device has no
        // location yet or listens elsewhere.
        String location = AndroidSystem.location();
        if (location == null || !location.contains(LOCALHOST)) {
            return "";
        }
        // One connection per request. The loop reads until the device closes the stream. The 5 s
        // timeout raises an IOException, which discards any partial answer and returns "".
        try (Socket sock = new Socket(LOCALHOST, URI.create(location).getPort())) {
            sock.setSoTimeout(5000);
            sock.getOutputStream().write(request.getBytes(StandardCharsets.UTF_8));
            ByteArrayOutputStream res = new ByteArrayOutputStream();
            InputStream in = sock.getInputStream();
            byte[] buf = new byte[4096];
            for (int len; (len = in.read(buf)) > 0;) {
                res.write(buf, 0, len);
            }
            return res.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /** The head unit asks for the application list; the phone shows its connected screen. */
    private TMDisplayService connectedScreen() throws Exception {
        startSession();
        // Actions are taken only over the USB link (an interface named usb or ncm), which pins
        // the session to its address on the first request; here loopback stands in for it.
        UpnpCurrentSessionSettings.getUpnpCurrentSessionSettings().setIPAddress(LOCALHOST);
        String type = "urn:schemas-upnp-org:service:TmApplicationServer:1";
        String body = "<?xml version=\"1.0\"?><s:Envelope"
                + " xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                + "<u:GetApplicationList xmlns:u=\"" + type + "\"><AppListingFilter>*"
                + "</AppListingFilter><ProfileID>0</ProfileID></u:GetApplicationList>"
                + "</s:Body></s:Envelope>";
        // CONTENT-LENGTH is body.length() in chars, which equals the byte count because the body
        // is plain ASCII.
        http("POST " + path(type) + " HTTP/1.1\r\nCONTENT-TYPE: text/xml; charset=\"utf-8\"\r\n"
                + "SOAPACTION: \"" + type + "#GetApplicationList\"\r\nCONTENT-LENGTH: "
                + body.length() + "\r\n\r\n" + body);
        // The answer is ignored; success is judged by the display service showing its presentation
        // within 10 s.
        assertTrue(system.runUntil(() -> system.service(TMDisplayService.class) != null
                && system.service(TMDisplayService.class).mPresentation != null
                && system.service(TMDisplayService.class).mPresentation.isShowing(), 10000));
        return system.service(TMDisplayService.class);
    }

    private void bind() throws Exception {
        // Flags 0, so the bind does not create the service; it must already be running, and the
        // wait fails after 5 s otherwise.
        system.app.bindService(new Intent(system.app, TmsService.class)
                .setAction(TmsService.DRABEFEN_TM_SERVICE_INTENT), new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder binder) {
                        service = new Messenger(binder);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                }, 0);
        assertTrue(system.runUntil(() -> service != null, 5000));
    }

    private Message ask(int what, int answer) throws Exception {
        // received is not cleared here, so an earlier reply with the same what would also satisfy
        // the wait; the first such reply is returned.
        Message msg = Message.obtain(null, what, CLIENT_ID, 0);
        msg.replyTo = client;
        service.send(msg);
        assertTrue(system.runUntil(() -> received.stream().anyMatch(m -> m.what == answer), 5000));
        return received.stream().filter(m -> m.what == answer).findFirst().get();
    }

    @Test
    public void usbStartRunsTheEngineAndTheDeviceAndTellsClientsConnected() throws Exception {
        startSession();
        // The engine's current state must be RUN once the device answers.
        assertEquals(TmsEngine.RUN, BaseState.mCurrentState.mStateName);
        // Connecting to the chosen port shows the DAP server is listening on it; a refused
        // connection would throw and fail the test.
        new Socket(LOCALHOST, dapPort).close();
        bind();
        ask(TmsService.MSG_REGISTER_CLIENT, TmsService.MSG_SERVICE_STARTED);
        assertEquals(TmsService.ML_STATE_CONNECTED,
                ask(TmsService.MSG_GET_ML_STATE, TmsService.MSG_CURRENT_ML_STATE).arg1);
    }

    @Test
    public void applicationListBringsUpTheConnectedScreenWithItsDisconnectButton()
            throws Exception {
        TMDisplayService display = connectedScreen();
        // The display service already runs in the foreground with a notification before any
        // unlock.
        assertTrue(shadowOf(display).getLastForegroundNotification() != null);
        // A swipe on the black screen posts this; the notification then offers Disconnect.
        display.mMessenger.send(Message.obtain(null, TMDisplayService.MSG_UNLOCK_OK_CLICKED));
        // A condition that never holds makes runUntil run the looper for the full 200 ms, so the
        // unlock message gets handled.
        system.runUntil(() -> false, 200);
        Notification notification = shadowOf(display).getLastForegroundNotification();
        assertEquals(R.layout.custom_notification, notification.bigContentView.getLayoutId());
        // The remote view is inflated under a throwaway FrameLayout parent so its disconnect
        // button can be clicked like a real view.
        notification.bigContentView.apply(system.app, new FrameLayout(system.app))
                .findViewById(R.id.noti_discon_button).performClick();
        assertTrue(system.runUntil(() -> shadowOf(system.app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.samsung.android.drabefen.ML_DISCONNECT_CONFIRM"
                        .equals(i.getAction())), 5000));
    }

    @Test
    public void releaseBroadcastTearsTheSessionDown() throws Exception {
        connectedScreen();
        bind();
        ask(TmsService.MSG_REGISTER_CLIENT, TmsService.MSG_SERVICE_STARTED);
        // Listens on the SSDP port and joins the multicast group on the loopback interface, where
        // the device announces. The 100 ms timeout keeps each byebye() poll short.
        try (MulticastSocket ssdp = new MulticastSocket(1900)) {
            ssdp.joinGroup(new InetSocketAddress("239.255.255.250", 1900),
                    NetworkInterface.getByInetAddress(InetAddress.getByName(LOCALHOST)));
            ssdp.setSoTimeout(100);
            // Cleared so the MSG_SERVICE_STOPPED asserted later must come from this release.
            received.clear();
            // Read before the release, since the engine's device goes away with the session.
            String udn = BaseState.mEngine.getmTMSServrDevc().getUDN();
            system.app.sendBroadcast(new Intent("com.samsung.android.drabefen.action.ML_UEVENT")
                    .putExtra("drabefen", "RELEASE"));
            List<String> notices = new ArrayList<>();
            assertTrue(system.runUntil(() -> byebye(ssdp, notices, udn)
                    && system.service(TmsService.class) == null
                    && system.service(TMDisplayService.class) == null, 30000));
        }
        assertTrue(received.stream().anyMatch(m -> m.what == TmsService.MSG_SERVICE_STOPPED));
        // A successful connect means the DAP server survived the release; only ConnectException is
        // caught, so the AssertionError still fails the test.
        try (Socket dap = new Socket(LOCALHOST, dapPort)) {
            throw new AssertionError("DAP still listening");
        } catch (ConnectException expected) {
        }
    }

    /**
     * Receives at most one datagram per call and swallows timeouts. Notices accumulate across
     * polls, so the result turns true once any received notice holds both ssdp:byebye and this
     * device's UDN.
     */
    private static boolean byebye(MulticastSocket ssdp, List<String> notices, String udn) {
        try {
            DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
            ssdp.receive(packet);
            notices.add(new String(packet.getData(), 0, packet.getLength()));
        } catch (Exception e) {
        }
        return notices.stream().anyMatch(n -> n.contains("ssdp:byebye") && n.contains(udn));
    }

    @Test
    public void startDuringACallOrInEmergencyModeIsRefused() throws Exception {
        storeCertificates();
        // An off-hook call at START must refuse the start with the in-call toast.
        shadowOf(system.app.getSystemService(TelephonyManager.class))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        usbStart();
        assertTrue(system.runUntil(() -> ShadowToast.getLatestToast() != null, 2000));
        assertEquals(system.app.getString(R.string.connect_in_call_popup_msg),
                ShadowToast.getTextOfLatestToast());

        shadowOf(system.app.getSystemService(TelephonyManager.class))
                .setCallState(TelephonyManager.CALL_STATE_IDLE);
        // With the call over, emergency mode is switched on. The refusal must start no service and
        // add no toast, so the count stays at the in-call toast's 1.
        Settings.System.putInt(system.app.getContentResolver(), "emergency_mode", 1);
        usbStart();
        system.runUntil(() -> false, 500);
        assertNull(system.service(TmsService.class));
        assertNull(shadowOf(system.app).getNextStartedService());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void firstStartShowsTheCertificateDialogAndDownloadGoesOn() throws Exception {
        // Certificates are not marked stored here, so the service comes up showing the certificate
        // dialog and does not start yet.
        usbStart();
        assertTrue(system.runUntil(() -> system.service(TmsService.class) != null, 10000));
        TmsService tms = system.service(TmsService.class);
        assertTrue(tms.mDialogView.isAttachedToWindow());
        assertFalse(tms.isStartServiceCalled);
        tms.mDialogView.findViewById(R.id.download).performClick();
        // The download may take up to 60 s. Afterwards the start goes on, cert_stored is set and
        // the dialog is removed.
        assertTrue(system.runUntil(() -> tms.isStartServiceCalled, 60000));
        assertTrue(system.app.getSharedPreferences("Certs_Fetched", Context.MODE_PRIVATE)
                .getBoolean("cert_stored", false));
        assertNull(tms.mDialogView);
    }

    @Test
    public void cancelInTheCertificateDialogStopsTheStart() throws Exception {
        usbStart();
        assertTrue(system.runUntil(() -> system.service(TmsService.class) != null, 10000));
        TmsService tms = system.service(TmsService.class);
        // Cancel must remove the dialog and leave the service manager unset, so no session begins.
        tms.mDialogView.findViewById(R.id.cancel).performClick();
        system.runUntil(() -> false, 500);
        assertNull(tms.mDialogView);
        assertFalse(tms.isStartServiceCalled);
        assertNull(tms.mSvcManager);
    }
}
