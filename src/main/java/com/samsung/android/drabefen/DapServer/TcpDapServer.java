/*
 * Runs a TCP endpoint that answers attestation requests. Each read of up to 1024 bytes is decoded
 * as UTF-8, parsed as XML on a worker task, answered with an XML response and written back through
 * the shared TcpServer. The constructor builds the listener and starts an asynchronous certificate
 * check that sets mAcceptDapRequest under mLock. getDapResponse reads that flag under the same
 * lock, so a request waits for a running check and is refused if the check has not set the flag.
 * startDapServer must follow construction to open the socket, and stopDapServer shuts it down and
 * releases the TmsDapServer instance.
 */
package com.samsung.android.drabefen.DapServer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.samsung.android.drabefen.service.TmsService;
import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.android.drabefen.util.PriorityTask;
import com.samsung.android.drabefen.util.TcpServer;
import com.samsung.android.drabefen.util.ThreadTaskManager;
import com.samsung.android.drabefen.util.TmsDapServer;

import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.xmlpull.v1.XmlPullParserException;

public class TcpDapServer {

    public final static String TAG = "TcpDapServer";
    public static final int TM_DAP_MAX_MSG_LENGTH = 1024;
    /**
     * Base64 copy, without line wrapping, of the nonce from the most recently parsed request; it
     * is static, so every instance and every caller of getNonce shares it.
     */
    public static String mNonce = "";
    /**
     * Holds the port numbers stored by setIpAndPorts; it is static and shared across instances.
     */
    public static Ports mPorts = new Ports();
    public static String mIpAddr = "";
    public TcpServer mTcpServer = null;
    /**
     * Set only by the check in initCheckMLDap, to true when that check returns a non-negative
     * result; it is read and written under mLock.
     */
    public boolean mAcceptDapRequest = false;
    public final Object mLock = new Object();

    static class Ports {
        public int vnc;
        public int cdb;
        public int rtpServer;
        public int rtpClient;

        public Ports() {}
    }

    public TcpDapServer(Context ctx) {
        initTcpServer(ctx);
    }

    /**
     * Maps a parsed request to a response code: 3 when validation fails, 1 when attestation is not
     * accepted, 4 for an unknown component, 5 when attestation or certificate retrieval returns
     * nonzero, and 0 on success. The lock is held through certificate retrieval, so this cannot
     * overlap the initialization check.
     */
    private String getDapResponse(DapRequest request) {
        AcsLog.d(TAG, "getDapResponse:" + request.componentId);
        boolean success = false;
        DapResponse response = new DapResponse(request.majorVersion, request.minorVersion);

        if (request.validateAttestationRequest()) {
            int errorResponse;

            synchronized (mLock) {
                if (mAcceptDapRequest) {
                    if (!response.addComponents(request.componentId)) {
                        errorResponse = 4;
                        AcsLog.e(TAG, "ERROR in DAP " + "UNKNOWN COMPONENT");
                    } else {
                        if (response.getAttestationAndCertificates(request) == 0) {
                            success = true;
                            errorResponse = 0;
                        } else {
                            errorResponse = 5;
                        }
                    }
                } else {
                    errorResponse = 1;
                    AcsLog.e(TAG, "ERROR in DAP attestation not available");
                }
            }

            if (!success) {
                return response.formDapXmlResponse(errorResponse);
            }
        } else {
            AcsLog.e(TAG, "ERROR in DAP " + "RESULT_UNKNOWN_TRUST_ROOT");
            return response.formDapXmlResponse(3);
        }
        // Reached only on success, because every failure path returns above.
        return response.formDapXmlResponse(0);
    }

    public static String getNonce() {
        AcsLog.d(TAG, "getNonce:" + mNonce);
        return mNonce;
    }

    /**
     * Runs on a worker task so the constructor returns at once. A request handled before this task
     * takes mLock sees mAcceptDapRequest still false and gets code 1.
     */
    private void initCheckMLDap(final Context context) {
        ThreadTaskManager.executePriorityTask(new PriorityTask(0) {
            @Override
            public void run() {
                synchronized (mLock) {
                    if (TmsDapServer.initMLOta() >= 0) {
                        int ret = TmsDapServer.checkMLDAPCertificates();

                        // A negative check result leaves requests refused with code 1 until this
                        // check runs again.
                        mAcceptDapRequest = ret >= 0;
                        // -18: the device certificate has expired
                        if (ret == -18) {
                            AcsLog.e(TAG, "ERROR device certificate expired");
                            SharedPreferences mSharedPreferences = context.getSharedPreferences(
                                    "Certs_Fetched", Context.MODE_PRIVATE);
                            SharedPreferences.Editor mEditor = mSharedPreferences.edit();
                            mEditor.putBoolean("cert_stored", false).apply();

                            Intent intentservice = new Intent();
                            intentservice.setClass(context, TmsService.class);
                            context.startService(intentservice);

                            Intent intent = new Intent("com.samsung.android.drabefen.action."
                                    + "DISMISS_BLACK_SCREEN")
                                    .putExtra("IS_DISCONNECT", false);
                            context.sendBroadcast(intent);
                        }
                    } else {
                        AcsLog.e(TAG, "ERROR initMLOta failed");
                    }
                }
            }
        });
    }

    private void initTcpServer(final Context context) {
        mTcpServer = new TcpServer(new TcpServer.ITcpListener() {
            @Override
            public void onClientAdded(SelectionKey key) {
                AcsLog.d(TAG, "DAP client connected");
            }

            @Override
            public void onRead(SelectionKey key) {
                // A single read takes at most 1024 bytes, and each onRead call parses what it read
                // as a separate document.
                ByteBuffer buffer = ByteBuffer.allocate(TM_DAP_MAX_MSG_LENGTH);
                final int aLen;
                SocketChannel socketChannel = (SocketChannel) key.channel();

                try {
                    aLen = socketChannel.read(buffer);

                    // A negative count means the peer closed the stream; the whole server is
                    // stopped, not just this channel.
                    if (aLen < 0) {
                        AcsLog.e(TAG, "Error in DAP " + "Read");
                        socketChannel.close();
                        mTcpServer.stopServer();
                        return;
                    }
                } catch (IOException e) {
                    // On a read failure only this channel is closed, and the server keeps running.
                    e.printStackTrace();
                    try {
                        socketChannel.close();
                    } catch (IOException ignored) {
                    }
                    return;
                }

                // flip sets the limit to the bytes read, so byteData is exactly aLen bytes long.
                buffer.flip();
                AcsLog.d(TAG, "pos:" + buffer.position() + " ,limit:" + buffer.limit());

                byte[] byteData = new byte[buffer.limit()];
                buffer.get(byteData);
                String req = new String(byteData, Charset.forName("UTF-8"));
                AcsLog.d(TAG, "req: " + req);
                final StringReader stringReader = new StringReader(req);
                // Parsing and response building run outside this read callback, so a slow
                // attestation does not hold up the listener.
                ThreadTaskManager.executePriorityTask(new PriorityTask(0) {
                    @Override
                    public void run() {
                        try {
                            DapRequest request =
                                    AttestationRequestXmlParser.parseInputStream(stringReader);
                            // The nonce is stored before getDapResponse runs, so getNonce returns
                            // this request's nonce while the response is being built.
                            mNonce = Base64.encodeToString(request.nonce, Base64.NO_WRAP);
                            String resp = getDapResponse(request);
                            sendDapResponse(resp);
                        } catch (XmlPullParserException | IOException e) {
                            // A malformed request is logged and gets no reply.
                            AcsLog.e(TAG, "ERROR in parsing attestation request");
                        }
                    }
                });
            }
        });
        TmsDapServer.getInstance(context);
        initCheckMLDap(context);
    }

    /**
     * Encodes the response as UTF-8 into a buffer sized by the string's char count and hands it to
     * sendData; no channel key is passed.
     */
    private void sendDapResponse(@NonNull String resp) {
        ByteBuffer buffer = ByteBuffer.allocate(resp.length());

        buffer.put(resp.getBytes(StandardCharsets.UTF_8));
        mTcpServer.sendData(buffer);
    }

    /**
     * Stores the four ports in the static mPorts; the address is set separately by startDapServer.
     */
    public void setIpAndPorts(int vnc, int cdb, int rtpServer, int rtpClient) {
        mPorts.vnc = vnc;
        mPorts.cdb = cdb;
        mPorts.rtpServer = rtpServer;
        mPorts.rtpClient = rtpClient;
    }

    /**
     * Depends on the TcpServer built in the constructor. It opens the socket on the given address
     * and port, runs it on a thread named DAP_THREAD, and logs the value openSocket returns.
     */
    public void startDapServer(String ipAddr, int dapPort) {
        mIpAddr = ipAddr;
        int port = mTcpServer.openSocket(mIpAddr, dapPort, false, true);
        mTcpServer.runServer("DAP_THREAD");
        AcsLog.d(TAG, "DAP server port :" + port);
    }

    /**
     * Runs as a priority-2 task, and releases the TmsDapServer instance obtained in initTcpServer
     * only after the server has stopped.
     */
    public void stopDapServer() {
        ThreadTaskManager.executePriorityTask(new PriorityTask(2) {
            @Override
            public void run() {
                mTcpServer.stopServer();
                TmsDapServer.releaseInstance();
            }
        });
    }
}
