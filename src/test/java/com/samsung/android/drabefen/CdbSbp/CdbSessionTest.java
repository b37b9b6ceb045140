/*
 * Runs the phone side in-process (CommonAPIService, TmsSvcManager and the engine) and plays the
 * head unit over a real TCP socket to the Common Data Bus server. launch() waits for the engine,
 * binds the level-2 data services with a Listener, starts the Common Data Bus app and connects.
 * stop() tears everything down and waits until the engine thread and the static server are gone.
 * Frames go through send/receive (type, length, payload), with sendSbp/receiveSbp for the SBP
 * layer inside service payloads. App-side callbacks reach the test thread as tagged arrays in a
 * blocking queue that event() reads.
 */
package com.samsung.android.drabefen.CdbSbp;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_16BE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.drabefen.android.commonapi.IDataServicesListener_2;
import com.drabefen.android.commonapi.IDataServicesManager_2;
import com.drabefen.android.commonapi.IDrabeFenService_2;
import com.samsung.android.drabefen.acms.AcmsTestSupport;
import com.samsung.android.drabefen.commonapi.CommonAPIService;
import com.samsung.android.drabefen.engine.BaseState;
import com.samsung.android.drabefen.engine.TmsEngine;
import com.samsung.android.drabefen.service.TmsSvcManager;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The head unit launches the Common Data Bus and speaks CDB and SBP to it from 127.0.0.1, while an
 * app uses the level-2 data services of the Common API.
 */
@RunWith(RobolectricTestRunner.class)
public class CdbSessionTest {
    /**
     * The id the handshake gives "com.drabefen.location", its second entry (i + 1 = 2).
     */
    private static final int LOCATION = 2;
    /**
     * Not among the ids 1 to 3 that the head unit offers; in the media test it is the phone that
     * offers this service.
     */
    private static final int MEDIA = 0x4003;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Listener callbacks add arrays of {name, fields...} here; event() takes them off on the test
     * thread, waiting for any that arrive later.
     */
    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    private TmsSvcManager svcManager;
    private TmsEngine engine;
    private IDataServicesManager_2 dataServices;
    private Socket headUnit;
    private DataInputStream in;
    private OutputStream out;

    @Before
    public void launch() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
        // commit() writes synchronously, so the value is in place before init() runs; the head
        // unit later connects to the port the server socket reports, not to a port taken from
        // here.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("cdb_self_port_key", "0").commit();
        CommonAPIService commonApi = Robolectric.buildService(CommonAPIService.class).create().get();
        // asInterface on a binder from the same process returns that stub itself, so calls on api
        // run directly.
        IDrabeFenService_2 api = IDrabeFenService_2.Stub.asInterface(
                commonApi.onBind(new Intent("com.drabefen.android.service.BIND.2")));
        svcManager = TmsSvcManager.getTmsSvcManager(app);
        svcManager.setAppStateHAndler(new Handler(Looper.getMainLooper()));
        svcManager.init();
        // The engine comes up in the background; await reporting false fails the test here,
        // instead of as a null dereference further down.
        assertTrue(AcmsTestSupport.await(() -> commonApi.getTmsEngine() != null
                && BaseState.mAppsInitialized));
        engine = commonApi.getTmsEngine();
        // Registers the Listener, so callbacks for this package's data services land in the events
        // queue.
        dataServices = api.getDataServicesManager(app.getPackageName(), new Listener());

        // The server comes up on another thread, so the test waits for both the server socket and
        // its selector before connecting; connecting earlier could be refused.
        engine.mCdbAppHolder.startApp("Common Data Bus");
        assertTrue(AcmsTestSupport.await(() -> CdbEndPoint.mTcpServer != null
                && CdbEndPoint.mTcpServer.mSelector != null));
        headUnit = new Socket("127.0.0.1", CdbEndPoint.mTcpServer.mServerSocket.getLocalPort());
        // A read that gets no bytes within 10 s throws SocketTimeoutException, so a missing frame
        // fails the test instead of hanging it.
        headUnit.setSoTimeout(10000);
        in = new DataInputStream(headUnit.getInputStream());
        out = headUnit.getOutputStream();
    }

    @After
    public void stop() throws Exception {
        // Null when launch() failed before connecting.
        if (headUnit != null) {
            headUnit.close();
        }
        svcManager.deinit();
        // deinit() works in the background; waiting until the handler thread has ended and the
        // static mTcpServer is null keeps the next test from reaching this test's server.
        assertTrue(AcmsTestSupport.await(() -> !engine.mHandlerThread.isAlive()
                && CdbEndPoint.mTcpServer == null));
        // clean() runs only after that, once nothing is still running.
        svcManager.clean();
    }

    private class Listener extends IDataServicesListener_2.Stub {
        @Override
        public void onAvailableServicesChanged(List<Bundle> services) {
            events.add(new Object[] {"services", services});
        }

        @Override
        public void onSubscribeResponse(int serviceId, int objectId, boolean success, int a,
                int b) {
            events.add(new Object[] {"subscribed", objectId, success});
        }

        @Override
        public void onRegisterForService(int serviceId, boolean success) {
            events.add(new Object[] {"registered", serviceId, success});
        }

        @Override
        public void onDataObjectUpdateRequest(int serviceId, int objectId, boolean entire) {
            events.add(new Object[] {"update", serviceId, objectId});
        }

        @Override
        public void onReceivedDataObject(int serviceId, int objectId, boolean success,
                Bundle object) {
            events.add(new Object[] {"object", objectId, object});
        }

        /**
         * Records nothing, so no test can wait for this callback.
         */
        @Override
        public void onSetDataObjectResponse(int serviceId, int objectId, boolean success) {
        }
    }

    /**
     * Each poll waits up to 10 s, and events with other names are dropped for good, so a test must
     * ask for events in the order they come. The test fails with "no <name>" once 10 s pass with
     * nothing queued.
     */
    private Object[] event(String name) throws InterruptedException {
        Object[] event;
        do {
            event = events.poll(10, TimeUnit.SECONDS);
        } while (event != null && !name.equals(event[0]));
        assertTrue("no " + name, event != null);
        return event;
    }

    /**
     * Frame layout is a 2-byte type, a 2-byte length and the payload. Only the bytes written so
     * far (the payload's position) count, so a larger buffer sends no padding; a 2-byte ping goes
     * out as 6 bytes.
     */
    private void send(int type, ByteBuffer payload) throws Exception {
        out.write(ByteBuffer.allocate(4 + payload.position()).putShort((short) type)
                .putShort((short) payload.position()).put(payload.array(), 0, payload.position())
                .array());
    }

    /** The next frame of the given type; other frames are passed over. */
    private ByteBuffer receive(int type) throws Exception {
        // Loops until a frame of that type arrives; with a type that never comes, it reads until
        // the read times out or the stream ends.
        while (true) {
            int received = in.readUnsignedShort();
            byte[] payload = new byte[in.readUnsignedShort()];
            in.readFully(payload);
            if (received == type) {
                return ByteBuffer.wrap(payload);
            }
        }
    }

    /** An SBP frame in a service payload: cmd, length, uid, packet id, value, count, data, end. */
    private void sendSbp(int service, int cmd, int uid, int packetId, int value, int count,
            ByteBuffer data, int end) throws Exception {
        // The length is 15 + data: uid 4, packet id 2, value 4, count 4 and end 1 byte, the fields
        // after it. The byte 1 after the service id is the one receiveSbp skips. With empty data,
        // 23 of the 64 allocated bytes are written, and send() sends only those.
        ByteBuffer frame = ByteBuffer.allocate(64 + data.position()).putShort((short) service)
                .put((byte) 1).put((byte) cmd).putInt(15 + data.position()).putInt(uid)
                .putShort((short) packetId).putInt(value).putInt(count)
                .put(data.array(), 0, data.position()).put((byte) end);
        send(CdbEndPoint.CDB_SERVICE_PAYLOAD, frame);
    }

    /** The next SBP frame of a service, read past the service id and access control. */
    private ByteBuffer receiveSbp(int service) throws Exception {
        while (true) {
            // Frames of other services are read and dropped.
            ByteBuffer payload = receive(CdbEndPoint.CDB_SERVICE_PAYLOAD);
            if (payload.getShort() == (short) service) {
                // Skips the byte after the service id, leaving the buffer at the SBP command byte.
                payload.get();
                return payload;
            }
        }
    }

    /** The phone asks for the head unit's services; the head unit offers GPS, location, car data. */
    private void handshake() throws Exception {
        // The phone asks first, and the first field of its request must be 0x0101.
        ByteBuffer request = receive(CdbEndPoint.CDB_SERVICES_REQUEST);
        assertEquals(0x0101, request.getShort());
        // Two header bytes and a count of 3 come first. Each service then gets its id (1, 2, 3),
        // four fixed bytes, a length byte and its ASCII name: 23 + 28 + 34 bytes, 89 in all with
        // the header, within 128.
        ByteBuffer supported = ByteBuffer.allocate(128).put((byte) 1).put((byte) 1).putShort((short) 3);
        String[] names = {"com.drabefen.GPS", "com.drabefen.location", "com.drabefen.cardataservice"};
        for (int i = 0; i < names.length; i++) {
            supported.putShort((short) (i + 1)).put((byte) 1).put((byte) 0).put((byte) 0)
                    .put((byte) 1).put((byte) names[i].length()).put(names[i].getBytes(US_ASCII));
        }
        send(CdbEndPoint.CDB_SERVICES_SUPPORTED, supported);
        // Waits until the app has been told of the new list, so getAvailableServices() called
        // after handshake() already sees it.
        event("services");
    }

    @Test
    public void handshakeShowsTheHeadUnitsServicesToApps() throws Exception {
        handshake();
        // Entries come back in the order sent, so index 1 is the location service with id 2.
        List<Bundle> services = dataServices.getAvailableServices();
        assertEquals("com.drabefen.GPS", services.get(0).getString("SERVICE_NAME"));
        assertEquals(LOCATION, services.get(1).getInt("SERVICE_ID"));
        assertEquals("com.drabefen.cardataservice", services.get(2).getString("SERVICE_NAME"));
    }

    @Test
    public void anAppSubscribedToLocationReceivesWhatTheHeadUnitSends() throws Exception {
        handshake();
        // With the fourth argument false, the phone answers by sending CDB_START_SERVICE for the
        // head unit's service.
        dataServices.registerToService(LOCATION, 1, 0, false, false);
        ByteBuffer start = receive(CdbEndPoint.CDB_START_SERVICE);
        assertEquals(LOCATION, start.getShort());
        // The head unit confirms the start with the service id followed by SERVICE_STARTED.
        send(CdbEndPoint.CDB_SERVICE_RESPONSE, ByteBuffer.allocate(4).putShort((short) LOCATION)
                .putShort((short) CdbEndPoint.SERVICE_STARTED));
        // The phone's first SBP frame on the started service is an alive request; it is answered
        // here with the alive packet id.
        ByteBuffer alive = receiveSbp(LOCATION);
        assertEquals((byte) SbpSink.CMD_ALIVE_REQ, alive.get());
        sendSbp(LOCATION, SbpSink.CMD_ALIVE_RES, 0, SbpSink.SBP_SINK_ALIVE_REQ_PACKET_ID, 0, 0,
                ByteBuffer.allocate(0), SbpSink.END_C);

        int geoLocation = LocationSinkService.GeoLocation.UID;
        dataServices.subscribeObject(LOCATION, geoLocation);
        // The subscribe frame carries the command, the length (skipped), then the object's uid.
        ByteBuffer subscribe = receiveSbp(LOCATION);
        assertEquals((byte) SbpSink.CMD_SUBSCRIBE, subscribe.get());
        subscribe.getInt();
        assertEquals(geoLocation, subscribe.getInt());
        // An empty service response with the subscribe packet id confirms the subscription; the
        // Listener records it with success true.
        sendSbp(LOCATION, SbpSink.CMD_SERV_RESPONSE, geoLocation,
                SbpSink.SBP_SINK_SUBSCRIBE_PACKET_ID, 0, 0, ByteBuffer.allocate(0), SbpSink.END_C);
        assertEquals(true, event("subscribed")[2]);

        // Each entry is a uid, a one-byte tag and what follows it: a coordinates group holding
        // latitude 48.1 and longitude 11.6, then the timestamp 7. Only 49 of the 64 bytes are
        // written, and only those are sent; the count passed with it is 2 here and 1 for the
        // timestamp-only reply below.
        ByteBuffer value = ByteBuffer.allocate(64)
                .putInt(LocationSinkService.Coordinates.coordUid).put((byte) 0xA1).putInt(2)
                .putInt(LocationSinkService.Coordinates.latUid).put((byte) 0x88).putDouble(48.1)
                .putInt(LocationSinkService.Coordinates.longUid).put((byte) 0x88).putDouble(11.6)
                .put((byte) 0x81)
                .putInt(LocationSinkService.GeoLocation.timeStampUid).put((byte) 0x86).putLong(7);
        sendSbp(LOCATION, SbpSink.CMD_SERV_RESPONSE, geoLocation,
                SbpSink.SBP_SINK_SUBSCRIBE_PACKET_ID, 0, 2, value, SbpSink.END_C);
        Object[] received = event("object");
        assertEquals(geoLocation, received[1]);
        // The app's Bundle nests one Bundle per member under the hex keys checked here, each leaf
        // holding its number as VALUE; a delta of 0 demands exactly the doubles that were sent.
        Bundle coordinates = ((Bundle) received[2]).getBundle("0xbad026d0");
        assertEquals(48.1, coordinates.getBundle("0x64f8f3f1").getDouble("VALUE"), 0);
        assertEquals(11.6, coordinates.getBundle("0x7581892a").getDouble("VALUE"), 0);

        // A reply with only its timestamp still reaches the app.
        sendSbp(LOCATION, SbpSink.CMD_SERV_RESPONSE, geoLocation,
                SbpSink.SBP_SINK_SUBSCRIBE_PACKET_ID, 0, 1, ByteBuffer.allocate(13)
                        .putInt(LocationSinkService.GeoLocation.timeStampUid).put((byte) 0x86)
                        .putLong(8), SbpSink.END_C);
        // The Bundle keeps the same nesting without coordinates, with the timestamp 8 under the
        // same outer key as before.
        received = event("object");
        assertEquals(8, ((Bundle) received[2]).getBundle("0xbad026d0").getBundle("0x59413fd1")
                .getLong("VALUE"));
    }

    @Test
    public void theHeadUnitReadsTheMediaMetadataAnAppPublishes() throws Exception {
        handshake();
        // With the fourth argument true, the phone offers MEDIA instead: a CDB_SERVICES_SUPPORTED
        // frame with a skipped first short, a count of 1 and the id.
        dataServices.registerToService(MEDIA, 1, 0, true, false);
        ByteBuffer supported = receive(CdbEndPoint.CDB_SERVICES_SUPPORTED);
        supported.getShort();
        assertEquals(1, supported.getShort());
        assertEquals(MEDIA, supported.getShort());
        // This time the head unit starts the service (two zero bytes follow the id). The phone
        // answers SERVICE_STARTED, and only then does the app get onRegisterForService.
        send(CdbEndPoint.CDB_START_SERVICE, ByteBuffer.allocate(4).putShort((short) MEDIA)
                .put((byte) 0).put((byte) 0));
        ByteBuffer response = receive(CdbEndPoint.CDB_SERVICE_RESPONSE);
        assertEquals(MEDIA, response.getShort());
        assertEquals(CdbEndPoint.SERVICE_STARTED, response.getShort());
        assertEquals(MEDIA, event("registered")[1]);

        int item = MediaMetaDataService.CurrentMediaItem.currentMediaItemObjUID;
        // A GET for the current media item with packet id 9; the phone passes it to the app as an
        // update request.
        sendSbp(MEDIA, SbpSink.CMD_GET, item, 9, 0, 0, ByteBuffer.allocate(0), SbpSink.END);
        Object[] update;
        // Update requests for other objects may come first and are skipped.
        do {
            update = event("update");
        } while (!update[2].equals(item));
        // The app answers with nested Bundles holding the title "Song" as VALUE; the answer
        // checked below carries currentMediaItemUID and titleUID at those places.
        Bundle title = new Bundle();
        title.putString("VALUE", "Song");
        Bundle media = new Bundle();
        media.putBundle("0x28c9dd73", title);
        Bundle object = new Bundle();
        object.putBundle("0x49d9e823", media);
        dataServices.setObject(MEDIA, item, object);

        // The phone's response: command, skipped length, the item uid, the request's packet id 9
        // echoed, value 0, count 1, then the entry.
        ByteBuffer answer = receiveSbp(MEDIA);
        assertEquals((byte) SbpSink.CMD_SERV_RESPONSE, answer.get());
        answer.getInt();
        assertEquals(item, answer.getInt());
        assertEquals(9, answer.getShort());
        assertEquals(0, answer.getInt());
        assertEquals(1, answer.getInt());
        assertEquals(MediaMetaDataService.CurrentMediaItem.currentMediaItemUID, answer.getInt());
        // 0xA1 and a member count of 1 come before the title, in the same way the coordinates
        // group is written in the location test.
        assertEquals((byte) 0xA1, answer.get());
        assertEquals(1, answer.getInt());
        assertEquals(MediaMetaDataService.MediaItem.titleUID, answer.getInt());
        assertEquals((byte) 0x91, answer.get());
        // The int before the text counts UTF-16 units: 4 for "Song", so 8 bytes are read and
        // decoded big-endian.
        byte[] text = new byte[answer.getInt() * 2];
        answer.get(text);
        assertEquals("Song", new String(text, UTF_16BE));
    }

    @Test
    public void pingIsAnsweredAndByeByeEndsTheSession() throws Exception {
        // The ping's 2-byte payload comes back unchanged in the response.
        send(CdbEndPoint.CDB_PING, ByteBuffer.allocate(2).putShort((short) 0x1234));
        assertEquals(0x1234, receive(CdbEndPoint.CDB_PING_RESPONSE).getShort());
        send(CdbEndPoint.CDB_BYE_BYE, ByteBuffer.allocate(0));
        try {
            // No frame type equals -1, because readUnsignedShort gives 0 to 65535, so this reads
            // until the phone closes the socket: EOFException on an orderly end, SocketException
            // on a reset.
            receive(-1);
            throw new AssertionError("still connected");
        } catch (EOFException | SocketException expected) {
        }
        // After bye-bye the server shuts itself down, before stop() runs.
        assertTrue(AcmsTestSupport.await(() -> CdbEndPoint.mTcpServer == null));
    }
}
