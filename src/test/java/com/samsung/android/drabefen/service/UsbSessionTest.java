package com.samsung.android.drabefen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.samsung.android.app.drabefen.AndroidSystem;
import com.samsung.android.app.drabefen.R;
import com.samsung.android.drabefen.engine.BaseState;
import com.samsung.android.drabefen.engine.TmsEngine;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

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
    private static final String LOCALHOST = "127.0.0.1";
    private static final int CLIENT_ID = 5;

    private AndroidSystem system;
    private Messenger service;
    private final List<Message> received = new ArrayList<>();
    private final Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            received.add(Message.obtain(msg));
        }
    });

    @Before
    public void boot() {
        system = new AndroidSystem();
    }

    @After
    public void unplug() throws Exception {
        TmsService tms = system.service(TmsService.class);
        if (tms != null && tms.mAppStateHandler != null) {
            tms.mAppStateHandler.obtainMessage(TmsService.ML_SERVER_DISCONNECT).sendToTarget();
            system.runUntil(() -> system.service(TmsService.class) == null, 30000);
        }
    }

    private void usbStart() {
        system.app.sendBroadcast(new Intent("com.samsung.android.drabefen.action.ML_UEVENT")
                .putExtra("drabefen", "START"));
    }

    private void storeCertificates() {
        system.app.getSharedPreferences("Certs_Fetched", Context.MODE_PRIVATE).edit()
                .putBoolean("cert_stored", true).commit();
    }

    /** Starts as the system does; the network comes up on loopback as UsbNwkUtility reports it. */
    private TmsService startSession() throws Exception {
        storeCertificates();
        usbStart();
        assertTrue(system.runUntil(() -> system.service(TmsService.class) != null, 10000));
        TmsService tms = system.service(TmsService.class);
        tms.mAppStateHandler.obtainMessage(TmsService.AppStateHandler.TM_NWK_CONNECTED, 1, 0,
                LOCALHOST).sendToTarget();
        assertTrue(system.runUntil(() -> http("GET", "").startsWith("HTTP/1.1 200"), 60000));
        return tms;
    }

    /** The device's answer to a request for its description path, or "" while there is none. */
    private static String http(String method, String body) {
        String location = AndroidSystem.location();
        if (location == null || !location.contains(LOCALHOST)) {
            return "";
        }
        URI uri = URI.create(location);
        try (Socket sock = new Socket(LOCALHOST, uri.getPort())) {
            sock.setSoTimeout(5000);
            sock.getOutputStream().write((method + " " + uri.getPath() + " HTTP/1.1\r\n" + body)
                    .getBytes(StandardCharsets.UTF_8));
            ByteArrayOutputStream res = new ByteArrayOutputStream();
            InputStream in = sock.getInputStream();
            byte[] buf = new byte[4096];
            for (int len; (len = in.read(buf)) > 0;) {
                res.write(buf, 0, len);
            }
            return res.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private void bind() throws Exception {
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
        Message msg = Message.obtain(null, what, CLIENT_ID, 0);
        msg.replyTo = client;
        service.send(msg);
        assertTrue(system.runUntil(() -> received.stream().anyMatch(m -> m.what == answer), 5000));
        return received.stream().filter(m -> m.what == answer).findFirst().get();
    }

    @Test
    public void usbStartRunsTheEngineAndTheDeviceAndTellsClientsConnected() throws Exception {
        startSession();
        assertEquals(TmsEngine.RUN, BaseState.mCurrentState.mStateName);
        bind();
        ask(TmsService.MSG_REGISTER_CLIENT, TmsService.MSG_SERVICE_STARTED);
        assertEquals(TmsService.ML_STATE_CONNECTED,
                ask(TmsService.MSG_GET_ML_STATE, TmsService.MSG_CURRENT_ML_STATE).arg1);
    }

    @Test
    public void releaseBroadcastTearsTheSessionDown() throws Exception {
        startSession();
        bind();
        ask(TmsService.MSG_REGISTER_CLIENT, TmsService.MSG_SERVICE_STARTED);
        try (MulticastSocket ssdp = new MulticastSocket(1900)) {
            ssdp.joinGroup(new InetSocketAddress("239.255.255.250", 1900),
                    NetworkInterface.getByInetAddress(InetAddress.getByName(LOCALHOST)));
            ssdp.setSoTimeout(100);
            received.clear();
            system.app.sendBroadcast(new Intent("com.samsung.android.drabefen.action.ML_UEVENT")
                    .putExtra("drabefen", "RELEASE"));
            List<String> notices = new ArrayList<>();
            assertTrue(system.runUntil(() -> byebye(ssdp, notices)
                    && system.service(TmsService.class) == null, 30000));
        }
        assertTrue(received.stream().anyMatch(m -> m.what == TmsService.MSG_SERVICE_STOPPED));
        try (Socket dap = new Socket(LOCALHOST, 9920)) {
            throw new AssertionError("DAP still listening");
        } catch (ConnectException expected) {
        }
    }

    private static boolean byebye(MulticastSocket ssdp, List<String> notices) {
        try {
            DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
            ssdp.receive(packet);
            notices.add(new String(packet.getData(), 0, packet.getLength()));
        } catch (Exception e) {
        }
        return notices.stream().anyMatch(n -> n.contains("ssdp:byebye"));
    }

    @Test
    public void startDuringACallOrInEmergencyModeIsRefused() throws Exception {
        storeCertificates();
        shadowOf(system.app.getSystemService(TelephonyManager.class))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        usbStart();
        assertTrue(system.runUntil(() -> ShadowToast.getLatestToast() != null, 2000));
        assertEquals(system.app.getString(R.string.connect_in_call_popup_msg),
                ShadowToast.getTextOfLatestToast());

        shadowOf(system.app.getSystemService(TelephonyManager.class))
                .setCallState(TelephonyManager.CALL_STATE_IDLE);
        Settings.System.putInt(system.app.getContentResolver(), "emergency_mode", 1);
        usbStart();
        system.runUntil(() -> false, 500);
        assertNull(system.service(TmsService.class));
        assertNull(shadowOf(system.app).getNextStartedService());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void firstStartShowsTheCertificateDialogAndDownloadGoesOn() throws Exception {
        usbStart();
        assertTrue(system.runUntil(() -> system.service(TmsService.class) != null, 10000));
        TmsService tms = system.service(TmsService.class);
        assertTrue(tms.mDialogView.isAttachedToWindow());
        assertFalse(tms.isStartServiceCalled);
        tms.mDialogView.findViewById(R.id.download).performClick();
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
        tms.mDialogView.findViewById(R.id.cancel).performClick();
        system.runUntil(() -> false, 500);
        assertNull(tms.mDialogView);
        assertFalse(tms.isStartServiceCalled);
        assertNull(tms.mSvcManager);
    }
}
