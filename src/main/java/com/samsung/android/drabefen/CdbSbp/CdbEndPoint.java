/*
 * Runs a framed TCP protocol between a source and a sink end point and sends its outgoing
 * messages. launchCdbEndPoint stores both end points in static fields and installs a listener
 * whose onRead reads one frame: a two-byte type, a two-byte body length, then the body. onRead
 * dispatches the frame to the source, the sink or a direct reply, chosen by message type and
 * service ID range, and launchCdbEndPoint then starts the server thread. Service IDs 1 to 16383
 * belong to the sink and 16385 to 32767 to the source; both the read path and the timeout handler
 * use this split. All state is static and shared, so the send methods work only between
 * launchCdbEndPoint and stopCdbEndPoint.
 */
package com.samsung.android.drabefen.CdbSbp;

import android.os.Handler;
import android.os.Message;

import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.android.drabefen.util.TcpServer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

public class CdbEndPoint {
    /**
     * Every frame starts with a two-byte type and a two-byte body length; the length does not
     * count these four bytes.
     */
    public static final int CDB_MSG_HEADER_LENGTH_BYTES = 4;
    public static final String TAG = "CdbEndPoint";
    public final boolean mIsSource;
    /**
     * Shared by all instances and created by launchCdbEndPoint on the looper of the notify
     * handler.
     */
    public static Handler mHandler;
    public static Handler mNotify;
    public static final int CDB_SERVICES_REQUEST = 0xB101;
    public static final int CDB_SERVICES_SUPPORTED = 0xB102;
    public static final int CDB_START_SERVICE = 0xB103;
    public static final int CDB_STOP_SERVICE = 0xB104;
    public static final int CDB_SERVICE_PAYLOAD = 0xB105;
    public static final int CDB_SERVICE_RESPONSE = 0xB107;
    public static final int CDB_PING = 0xB108;
    public static final int CDB_PING_RESPONSE = 0xB106;
    public static final int CDB_BYE_BYE = 0xB109;

    final public static short TM_CDB_MAX_SERVICES_SUPPORTED = 32;
    final public static int TM_CDB_CLIENT_SERVICE_START_ID = 1;
    final public static int TM_CDB_CLIENT_SERVICE_END_ID = 16383;
    final public static int TM_CDB_SERVER_SERVICE_START_ID = 16385;
    final public static int TM_CDB_SERVER_SERVICE_END_ID = 32767;
    final public static int START_SVS_RES_WAIT_MILLI_SECONDS = 120000;

    final public static int SERVICE_STARTED = 1;
    final public static int SERVICE_STOPPED = 2;
    final public static int SERVICE_NOT_RUNNING = 0x0102;
    final public static int SERVICE_RUNNING = 0x0101;
    final public static int SERVICE_RESPONSE_PENDING = 0x0010;
    final public static int SERVICE_LAUNCH_FAILED = 0x0201;
    final public static int SERVICE_TERMINATION_FAILED = 0x0202;
    final public static int SERVICE_RESET = 0x0203;
    final public static int SERVICE_TERMINATED = 0x0204;
    final public static int SERVICE_UNKNOWN_SERVICE_ID = 0x0205;
    final public static int SERVICE_WRONG_ACCESS_CONTROL = 0x0206;
    final public static int SERVICE_RESOURCE_BUSY = 0x0207;
    final public static int SERVICE_WRONG_SEQUENCE_NUMBER = 0x0208;
    final public static int SERVICE_WRONG_CDB_VERSION = 0x0209;
    final public static int SERVICE_WRONG_SERVICE_VERSION = 0x020A;
    final public static int SERVICE_ERROR_UNSUPPORTED_FORMAT = 0x020B;
    public static final int CDB_WAIT_MILLI_SECONDS = 5000;
    public static final int MSG_TIMEOUT = 1;
    public static final int MSG_REQ = 2;
    /**
     * Largest data slice carried by one service payload frame; sendServicePayload splits longer
     * payloads.
     */
    public static final int MAX_PAYLOAD_LENGTH = 8097;

    public static CdbSourceEndPoint mSource;
    public static CdbSinkEndPoint mSink;
    public static TcpServer.ITcpListener mTcpListener;
    public static TcpServer mTcpServer;

    public CdbEndPoint(boolean isSource) {
        mIsSource = isSource;
    }

    /**
     * notify must not be null, because its looper hosts mHandler and it receives the bye-bye
     * notice. source and sink are used without null checks on the message paths that reach them.
     */
    public static void launchCdbEndPoint(Handler notify, CdbSourceEndPoint source,
            CdbSinkEndPoint sink, String host, int port) {
        mSource = source;
        mSink = sink;
        mNotify = notify;
        mTcpListener = new TcpServer.ITcpListener() {
            @Override
            public void onRead(SelectionKey key) {
                final char type;
                final int len;
                final ByteBuffer bb;
                final int hdrLen = CDB_MSG_HEADER_LENGTH_BYTES;
                // The four-byte header buffer is filled by repeated reads, since one read may
                // return fewer bytes. End of stream (-1) closes the socket and stops the server.
                bb = ByteBuffer.allocate(hdrLen);
                SocketChannel socket = (SocketChannel) key.channel();
                int size = 0;
                do {
                    try {
                        int ret = socket.read(bb);
                        if (ret < 0) {
                            AcsLog.e(TAG, "Error in CDB Read");
                            socket.close();
                            if (null != mTcpServer) {
                                mTcpServer.stopServer();
                            }
                            return;
                        }
                        size += ret;
                    } catch (IOException e) {
                        e.printStackTrace();
                        AcsLog.e(TAG, "IOException in CDB Read");
                        closeAndStop(socket);
                        return;
                    }
                } while (size < hdrLen);

                bb.flip();
                // ByteBuffer reads big-endian by default, and reading as char gives unsigned
                // 16-bit values, so lengths up to 65535 keep their sign. Header bytes B1 05 00 0A
                // give type CDB_SERVICE_PAYLOAD and len 10.
                type = bb.getChar();
                len = bb.getChar();
                AcsLog.d(TAG, "type:" + String.format("%04X", (int) type) + ", len:" +
                        String.format("%04X", len));
                final ByteBuffer payload;
                payload = ByteBuffer.allocate(len);
                int remaining = len;
                // The body is read to its full length, sleeping 20 ms between partial reads. End
                // of stream here returns without dispatching.
                do {
                    try {
                        int rc = socket.read(payload);
                        if (rc < 0) {
                            AcsLog.e(TAG, "Error in CDB Read2");
                            return;
                        }
                        remaining -= rc;

                        if (remaining > 0) {
                            Thread.sleep(20);
                        }

                    } catch (IOException | InterruptedException e1) {
                        e1.printStackTrace();
                        closeAndStop(socket);
                        return;
                    }
                } while (remaining > 0);
                // Flipped so each handler reads the body from its start.
                payload.flip();
                switch (type) {
                    case CDB_SERVICES_REQUEST:
                        AcsLog.d(TAG, "ServiceRequest for Source");
                        mSource.handleServiceRequest(payload);
                        break;
                    case CDB_SERVICES_SUPPORTED:
                        mSink.handleServiceSupportedMsg(payload);
                        break;
                    case CDB_START_SERVICE:
                        mSource.handleStartService(payload);
                        break;
                    case CDB_STOP_SERVICE:
                        mSource.handleStopService(payload);
                        break;
                    case CDB_SERVICE_PAYLOAD:
                        // The service ID is read unsigned. len - 3 removes the two-byte ID and the
                        // one-byte tid that sendServicePayload writes before the data. ID 16384
                        // falls in neither range and is answered with SERVICE_UNKNOWN_SERVICE_ID.
                        int serviceId = payload.getShort() & 0x0000ffff;
                        if (serviceId >= TM_CDB_SERVER_SERVICE_START_ID) {
                            mSource.handleServicePayload(serviceId, len - 3, payload);
                        } else if (serviceId <= TM_CDB_CLIENT_SERVICE_END_ID) {
                            mSink.handleServicePayload(serviceId, len - 3, payload);
                        } else {
                            AcsLog.e(TAG, "Got wrong service ID:"
                                    + serviceId);
                            sendServiceResponse((short) serviceId,
                                    (short) SERVICE_UNKNOWN_SERVICE_ID);
                        }
                        break;
                    case CDB_SERVICE_RESPONSE:
                        // The body is the service ID followed by a two-byte response code, read
                        // unsigned as a char.
                        short svcId = payload.getShort();
                        if (svcId >= TM_CDB_SERVER_SERVICE_START_ID) {
                            mSource.handleServiceResponse(svcId, payload.getChar());
                        } else if (svcId <= TM_CDB_CLIENT_SERVICE_END_ID) {
                            mSink.handleServiceResponse(svcId, payload.getChar());
                        } else {
                            AcsLog.e(TAG, "Got wrong service ID:" + svcId);
                        }
                        break;
                    case CDB_PING:
                        AcsLog.d(TAG, "CDB Ping received");
                        // The two data bytes of the ping are echoed back in the response.
                        sendPingResponse(payload.getShort());
                        break;
                    case CDB_BYE_BYE:
                        AcsLog.d(TAG, "CDB Client Endpoint sent bye bye");
                        // ask the session owner to stop
                        Message msg = Message.obtain(mNotify, 4);
                        msg.sendToTarget();
                        break;
                    default:
                        AcsLog.d(TAG, "Unknown Msg Type:" + (int) type);
                        break;
                }

            }

            @Override
            public void onClientAdded(SelectionKey key) {
                // A new client is reported only to the sink, and only while one is set.
                if (null != mSink) {
                    mSink.handleClientAdded();
                }
            }
        };
        mHandler = new Handler(mNotify.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Timeout messages carry the service ID in what and go to the side that owns that
                // ID range. A MSG_REQ with arg1 CDB_SERVICES_REQUEST makes the sink ask for the
                // supported services.
                if (msg.arg2 == MSG_TIMEOUT) {
                    if (msg.what >= TM_CDB_SERVER_SERVICE_START_ID) {
                        mSource.sourceTimeOutOccured(msg);
                    } else if (msg.what <= TM_CDB_CLIENT_SERVICE_END_ID) {
                        mSink.sinkTimeOutOccured(msg);
                    }
                } else if (msg.arg2 == MSG_REQ && msg.arg1 == CDB_SERVICES_REQUEST) {
                    mSink.requestSupportedServices();
                }
            }
        };
        mTcpServer = new TcpServer(mTcpListener);
        // The socket is opened before the server thread starts, which then delivers onRead and
        // onClientAdded.
        mTcpServer.openSocket(host, port, false, true);
        // run server thread
        mTcpServer.runServer("CDB_THREAD");
    }

    public static void sendByeBye() {
        final ByteBuffer bb;
        final int totalSize = CDB_MSG_HEADER_LENGTH_BYTES;
        // A bye-bye is a bare header with a body length of 0.
        bb = ByteBuffer.allocate(totalSize);
        bb.putShort((short) CDB_BYE_BYE);
        bb.putShort((short) 0);
        mTcpServer.sendData(bb);
    }

    public static void sendPing(short data) {
        final ByteBuffer bb;
        final int totalSize = CDB_MSG_HEADER_LENGTH_BYTES + 2;
        // Six-byte frame: the header with a length field of 2, then the two data bytes.
        bb = ByteBuffer.allocate(totalSize);
        bb.putShort((short) CDB_PING);
        bb.putShort((short) (totalSize - CDB_MSG_HEADER_LENGTH_BYTES));
        bb.putShort(data);
        mTcpServer.sendData(bb);

    }

    public static void sendPingResponse(short data) {
        final ByteBuffer bb;
        final int totalSize = CDB_MSG_HEADER_LENGTH_BYTES + 2;
        bb = ByteBuffer.allocate(totalSize);
        bb.putShort((short) CDB_PING_RESPONSE);
        bb.putShort((short) (totalSize - CDB_MSG_HEADER_LENGTH_BYTES));
        bb.putShort(data);
        mTcpServer.sendData(bb);
    }

    public static void sendServicePayload(int serviceId, byte tid, byte[] payload) {
        int len = payload.length;
        int quotient = len / MAX_PAYLOAD_LENGTH;
        quotient++;
        // The buffer holds one seven-byte header per chunk: len / MAX_PAYLOAD_LENGTH plus one. For
        // 10000 bytes that is 2 headers and a 10014-byte buffer. The first frame carries 8097 data
        // bytes with a length field of 8100, the second 1903 bytes with a length of 1906. An empty
        // payload still yields one frame with length 3.
        final ByteBuffer bb = ByteBuffer.allocate(len + quotient * 7);

        int byteCopied = 0;
        int remaining = len;
        do {
            if (remaining > MAX_PAYLOAD_LENGTH) {
                AcsLog.e(TAG, "payload is large:" + remaining);
                remaining = MAX_PAYLOAD_LENGTH;
            }

            bb.putShort((short) CDB_SERVICE_PAYLOAD);
            // The length field covers the two-byte service ID and one-byte tid as well as the
            // data, hence remaining + 3.
            bb.putShort((short) (remaining + 1 + 2));
            bb.putShort((short) serviceId);
            bb.put(tid);
            bb.put(payload, byteCopied, remaining);
            byteCopied += remaining;
            // remaining is recomputed from the total so that the next pass caps it again.
            remaining = payload.length - byteCopied;
            AcsLog.d(TAG, "remaining data of size:" + remaining + " ,offset" + byteCopied);
        } while (byteCopied < payload.length);
        // All frames go out in one sendData call.
        mTcpServer.sendData(bb);
    }

    public static void sendServiceResponse(short serviceId, short responseCode) {
        final ByteBuffer bb;
        // Eight-byte frame: the header with a length field of 4, then the service ID and response
        // code.
        final int totalSize = CDB_MSG_HEADER_LENGTH_BYTES + 4;
        bb = ByteBuffer.allocate(totalSize);
        bb.putShort((short) CDB_SERVICE_RESPONSE);
        bb.putShort((short) (totalSize - CDB_MSG_HEADER_LENGTH_BYTES));
        bb.putShort((serviceId));
        bb.putShort(responseCode);
        mTcpServer.sendData(bb);
    }

    public static void stopCdbEndPoint() {
        // The bye-bye is sent while mTcpServer is still set. The static fields are then cleared,
        // so any later send needs a new launchCdbEndPoint.
        sendByeBye();
        mSink.clearClientList();
        mSource.clearClientList();
        mTcpServer.stopServer();
        mSource = null;
        mSink = null;
        mNotify = null;
        mTcpServer = null;
        mTcpListener = null;
    }

    /** A read error ends the connection as the end of its stream does. */
    private static void closeAndStop(SocketChannel socket) {
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // mTcpServer is null after stopCdbEndPoint, hence the check.
        if (null != mTcpServer) {
            mTcpServer.stopServer();
        }
    }

    /** Overridden by the sink and source end points; the base end point ignores the message. */
    public void handleClientAdded() {
        AcsLog.d(TAG, "handleClientAdded not handled here");
    }

    public void handleServiceSupportedMsg(ByteBuffer buffer) {
        AcsLog.d(TAG, "handleServiceSupportedMsg not handled here");
    }

    public void handleServiceResponse(int svcId, int resVal) {
        AcsLog.d(TAG, "handleServiceResponse not handled here");
    }

    public void handleServicePayload(int svcId, int uid, ByteBuffer buffer) {
        AcsLog.d(TAG, "handleServicePayload not handled here");
    }

    public void timeOutOccured(Message msg) {
        AcsLog.d(TAG, "timeOutOccured should not be handled here");
        // msg.obj must hold an end point of the type matching mIsSource, or the cast throws
        // ClassCastException.
        if (!mIsSource) {
            ((CdbSinkEndPoint) msg.obj).sinkTimeOutOccured(msg);
        } else {
            ((CdbSourceEndPoint) msg.obj).sourceTimeOutOccured(msg);
        }
    }

}
