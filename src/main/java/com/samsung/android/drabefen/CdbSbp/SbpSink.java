/*
 * Acts as the sink side of an SBP exchange carried in CDB service payloads. It builds fixed
 * 20-byte command packets, sends them through CdbEndPoint and matches replies to what it sent.
 * Each send records the command id in a per-object pending list and posts a delayed timeout
 * message to SinkHandler. An incoming payload is queued onto that same handler and parsed there;
 * on a matching reply the timeout is removed and the value code is turned into a CommonAPIService
 * response. Static initializeSbpSink must run first, and mServiceInfo and mHandler must be set
 * before any send or receive.
 */
package com.samsung.android.drabefen.CdbSbp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.samsung.android.drabefen.commonapi.CommonAPIService;
import com.samsung.android.drabefen.util.AcsLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class SbpSink {
    public static final String TAG = "SbpSink";
    /* SBP command / event IDs */

    public static final int CMD_REGISTER = 0x000001;

    public static final int CMD_GET = 0x000b1;

    public static final int CMD_SET = 0x000b2;

    public static final int CMD_SUBSCRIBE = 0x000b3;

    public static final int CMD_CANCEL = 0x000b4;

    public static final int CMD_ALIVE_REQ = 0x000b5;

    public static final int CMD_ALIVE_RES = 0x000b6;

    public static final int CMD_AUTH_CHALLENGE = 0x000b7;

    public static final int CMD_AUTH_RES = 0x000b8;

    public static final int CMD_SERV_RESPONSE = 0x000b9;

    /* SBP SINK's sent packet ids */
    public static final short SBP_SINK_GET_PACKET_ID = 1;

    public static final short SBP_SINK_SUBSCRIBE_PACKET_ID = 2;

    public static final short SBP_SINK_CANCEL_PACKET_ID = 3;

    public static final short SBP_SINK_SET_PACKET_ID = 4;

    public static final short SBP_SINK_ALIVE_REQ_PACKET_ID = 5;

    /**
     * Value code meaning more reply follows; handleValueErrorCode re-arms the timeout and keeps
     * the command pending instead of reporting to CommonAPIService.
     */
    public static final int SBP_RESPONSE_CONTINUE = 0x10000000;

    /*
     * SBP error / success identifiers
     */

    /* error used for all 'serv_get_resp' message types with a value 0x82 */
    public static final int SBP_ERROR_UNKNOWN_DATA_TYPE = 0x01;

    /*
     * error used for a 'sbp_set_resp' message which ends with a value other
     * than 0x80
     */
    public static final int SBP_ERROR_WRONG_END = 0x02;

    /*
     * error used for a 'sbp_set_resp' message received with a different type
     * of 'Element data type' field compared to the received 'element data
     * type' received in 'sbp_set_req' message
     */
    public static final int SBP_ERROR_WRONG_ELE_DATA_TYPE = 0x03;

    /*
     * error used for a 'sbp_subscribe_resp' received with a different type
     * of 'Element data type' field compared to the received 'element data
     * type' received in 'sbp_subscribe_resp' message
     */
    public static final int SBP_ERROR_UID_TYPE_MISMATCH = 0x04;

    /* value - success, for commands: SUBSCRIBE, Set, Cancel */
    public static final int VALUE_OK = 0;

    /* when CID doesn't match internal MD */
    public static final int SBP_ERROR_UNKNOWN_UID = 0x10000001;

    /* when characteristic is not implemented in SBP source all */
    public static final int SBP_ERROR_FEATURE_NOT_SUPPORTED = 0x10000002;

    /* when the source does not support the requested interval */
    public static final int SBP_ERROR_WRONG_SUB_INTERVAL = 0x10000003;

    /* when subscription type is not supported by this source */
    public static final int SBP_ERROR_WRONG_SUB_TYPE = 0x10000004;

    /*
     * when the source does not support subscription because some of the
     * required data is missing
     */
    public static final int SBP_ERROR_MISSING_MAN_DATA = 0x10000005;

    /* when the requested data is not available on source side */
    public static final int SBP_ERROR_DATA_UNAVAILABLE = 0x10000006;

    /* when the authentication procedure has failed */
    public static final int SBP_ERROR_AUTH_FAILED = 0x10000007;

    /* when the source is not ready to receive the request */
    public static final int SBP_ERROR_CMD_PENDING = 0x10000008;

    /* 0x10000009 */
    public static final int SBP_ERROR_CANCEL_ERR = 0x10000009;

    /* 0x1000000B */
    public static final int SBP_CMD_CANCELLED_SUCCESS = 0x1000000B;

    public static final int SBP_ERROR_NO_MORE_SESSION = 0x1000000A;

    /* 0x1000000C */
    public static final int SBP_ERROR_WRITE_NOT_ALLOWED = 0x1000000C;

    /* 0x1000000D */
    public static final int SBP_ERROR_UNKNOWN_CMD = 0x1000000D;

    /* 0x1000000E */
    public static final int SBP_ERROR_RESOURCE_BUSY = 0x1000000E;

    /*
     * its for implementation specific only, we will change it according to
     * implementation
     */
    public static final int SBP_ERROR_IMPLEMENT_SPECIFIC = 0x01000000;

    /*
     * This is the timeout period in milliseconds used for the SBP session timer.
     * The SBP Client timer is started for a particular Session ID when it
     * sends a request to SBP Server and is stopped when the response is
     * receive for this Session ID
     */
    public static final int SBP_CMD_TIMEOUT_MILLISECONDS = 5000;

    /**
     * Placed in arg2, not in what, of timeout messages, because what carries the object UID;
     * SinkHandler checks arg2 to tell timeouts from payload messages.
     */
    public static final int MSG_TIMEOUT = 1;
    /**
     * Used as what for queued incoming payloads. A timeout for an object whose UID equals this
     * value also arrives with this what, which is why the handler tests arg2 before parsing.
     */
    public static final int MSG_HANDLE_PAYLOAD = 2;

    /**
     * Subscription request types, packed into the top byte of the subscribe value field by
     * subscribeObjectCommand.
     */
    public static final int SBP_PERIODIC = 0;
    public static final int SBP_ON_CHANGE = 1;
    public static final int SBP_AUTOMATIC = 2;
    public static final int STRUCTURE = 0xA1;
    /**
     * Trailer byte written as the last byte of every command packet built here.
     */
    public static final byte END = (byte)0x81;
    /**
     * Turns a signed byte into 0..255, e.g. a received 0xB9 byte is -71 as a Java byte and becomes
     * 0xB9 after masking.
     */
    public static final int BYTE_MASK = (0x000000FF);
    /**
     * Supplies the service id and access-control byte put on every outgoing payload and checked on
     * every incoming one; must be set before any send or parse.
     */
    public CdbServiceInfo mServiceInfo;
    /**
     * Parsing and timeout handling run on its looper; must be assigned before any payload is sent
     * or queued, since both post to it.
     */
    public SinkHandler mHandler;
    /**
     * Bytes after the command byte and length field of a bare command: UID 4 + packet id 2 + value
     * 4 + extra int 4 + end byte 1 = 15.
     */
    public static final int MIN_PAYLOAD_LEN = 15;
    /**
     * Size of a bare command packet: command byte 1 + length field 4 + MIN_PAYLOAD_LEN 15 = 20.
     */
    public static final int MIN_CMD_LENGTH = 20;

    /**
     * Static, so shared by every SbpSink instance and set by initializeSbpSink.
     */
    public static CommonAPIService mCommonApi;
    public static CdbSinkEndPoint mCdbSink;
    /**
     * Set from startServiceResponse and cleared by stopService, by the alive-request timeout and
     * by irrecoverable value errors; getObject and stopService act only while it is true.
     */
    public boolean mServiceStarted = false;
    /**
     * Maps object UID to command ids sent and awaiting a reply. A command id appears at most once
     * per object, and an object's entry is removed once its list empties. The alive request is
     * kept under UID 0.
     */
    public SparseArray<ArrayList<Integer>> mPendingObjCmdList =
            new SparseArray<ArrayList<Integer>>();
    /**
     * None of these element type tags is read by this class; data after the reply header goes to
     * handleObjResponse.
     */
    public static final int BOOLEAN = 0x82;
    public static final int BYTE = 0x83;
    public static final int SHORT = 0x84;
    public static final int INT = 0x85;
    public static final int LONG = 0x86;
    public static final int FLOAT = 0x87;
    public static final int DOUBLE = 0x88;
    public static final int BYTES = 0x90;
    public static final int STRING = 0x91;
    public static final int END_C = 0xB0;
    public static final int ARRAY = 0xA0;
    public static final int STRUCTURE_ARRAY = 0xA2;

    /**
     * Init the SbpSink object with the CdbEndPoint
     * @param sink
     */
    public static void initializeSbpSink(CdbSinkEndPoint sink) {
        // Static fields, so one endpoint and one CommonAPIService are shared by every instance;
        // must run before startService or any send.
        mCdbSink = sink;
        mCommonApi = CommonAPIService.getCommonAPIService();
        // Only logged; initialization continues with a null reference.
        if (mCommonApi == null) {
            AcsLog.e(TAG, "ERROR common api is not initialized yet");
        }
    }

    /**
     * Deinit SbpSink object
     */
    public static void deinitSbpSink() {
        mCdbSink = null;
        mCommonApi = null;
    }

    public SbpSink() {
    }

    public void initializeHandler() {
        AcsLog.d(TAG, "initializeHandler");
    }

    /**
     * Set ServiceInfo
     * @param info
     */
    public void setServiceInfo(CdbServiceInfo info) {
        mServiceInfo = info;
    }

    public void startService(int serviceId, int objectId, int serviceAcl) {
        AcsLog.d(TAG, "startService id:" + serviceId + ", major:" + objectId
                + " ,minor:" + serviceAcl);
        mCdbSink.startService(serviceId, objectId, serviceAcl);
    }

    public void startServiceResponse(boolean status) {
        AcsLog.d(TAG, "startServiceResponse:" + status);
        mServiceStarted = status;

        // Reported under CMD_REGISTER with -1 in the third argument.
        mCommonApi.responseFromSource(CMD_REGISTER,
                mServiceInfo.mServiceId, -1, status, null);
        // On success an alive request is sent under object UID 0; if no reply clears its timeout
        // within 5000 ms, SinkHandler stops the service.
        if (status) {
            sendCdbPayload(aliveRequest(), 0, CMD_ALIVE_REQ);
        }
    }

    public void stopService(int serviceId) {
        AcsLog.d(TAG, "stopService req:" + serviceId);
        // Stops through the endpoint only once; calls while not started do nothing.
        if (mServiceStarted) {
            mCdbSink.stopService(serviceId);
            mServiceStarted = false;
        }
    }

    public void subscribeObject(int ObjUid) {
        // Requests on-change updates with interval 0, giving the value word 0x01000000; later
        // updates for the object arrive without a pending entry and are handled in
        // parseServicePayload.
        sendCdbPayload(subscribeObjectCommand(ObjUid, SBP_ON_CHANGE, 0),
                ObjUid, CMD_SUBSCRIBE);
    }

    public void unSubscribeObject(int ObjUid) {
        // The cancel packet's value field names CMD_SUBSCRIBE as the command to cancel, while the
        // pending entry is recorded under CMD_CANCEL, so a second unsubscribe for the same object
        // is refused until the reply or timeout.
        sendCdbPayload(cancelRequestCommand(ObjUid, CMD_SUBSCRIBE), ObjUid,
                CMD_CANCEL);
    }

    public void getObject(int ObjUid) {
        // Dropped without a log when the service has not started.
        if (mServiceStarted) {
            sendCdbPayload(getObjectCommand(ObjUid), ObjUid, CMD_GET);
        }
    }

    public void setObject(int ObjUid, int cmdLen, Bundle data) {

    }

    /**
     * Queues a received cdb-sbp-Service-Payload for parsing on the handler thread
     */
    public void handleServicePayload(int len, ByteBuffer bb) {
        // arg2 is -1 so the handler never takes this for a timeout; the buffer is parsed later on
        // the handler's looper, so the caller must not reuse it meanwhile.
        Message msg = Message.obtain(mHandler, MSG_HANDLE_PAYLOAD, len, -1, bb);
        msg.sendToTarget();
    }

    private void parseServicePayload(int length, ByteBuffer bb) {
        String msg ;
        int cmdType;
        int len;
        int Uid;
        int value;
        short pktId;
        int cmdLen;

        // An empty buffer would make the following get throw BufferUnderflowException.
        if (!bb.hasRemaining()) {
            AcsLog.e(TAG, "ERROR empty Service Payload");
            return;
        }

        // The first byte must match the service's access-control value; on mismatch a service
        // response with code 518 is sent and nothing else is read.
        if (bb.get() == mServiceInfo.mServiceAccessControl) {
            /* cmd type + len + Uid + packet id + value */
            if (bb.remaining() >= 1 + 4 + 4 + 2 + 4) {

                // Header after the access-control byte is 15 bytes, read big-endian by ByteBuffer
                // default: command byte, length, object UID, packet id, value.
                cmdType = bb.get();
                cmdType &= (BYTE_MASK); /* to make it a unsigned big endian */
                len = bb.getInt();
                Uid = bb.getInt();
                pktId = bb.getShort();
                value = bb.getInt();
                AcsLog.d(TAG,"parseServicePayload cmdType:" + Integer.toHexString(cmdType) +
                        " ,len:"+length);

                switch (cmdType) {
                    // These are commands a source receives; reaching the sink they are only
                    // logged.
                    case CMD_GET:
                    case CMD_SET:
                    case CMD_SUBSCRIBE:
                    case CMD_CANCEL:
                        msg = "Its SBP Sink still got cmd type:" + cmdType;
                        break;

                    case CMD_SERV_RESPONSE:
                    case CMD_ALIVE_RES:{
                        // The reply's packet id tells which command it answers, because each
                        // command type built here has its own packet id; an unknown id maps to 0
                        // and so matches nothing pending.
                        int cmd = getCommandFromPacketID(pktId);
                        AcsLog.d(TAG, "objUid:" + Integer.toHexString(Uid) + " ,pktId:"
                                + pktId + " ,value:" + Integer.toHexString(value) +
                                " ,cmd:" + Integer.toHexString(cmd)
                                + " ,paylen:" + len);

                        // len counts UID 4 + packet id 2 + value 4 + the body, so e.g. len 15
                        // leaves cmdLen 5 bytes of body still to be read.
                        cmdLen = len - 10 ; // 10 is subtracted for Uid + packet id + value
                        if (cmdLen <= bb.remaining()) {
                            int index = -1;
                            // indexOf compares by equals, so the boxed command id matches the
                            // stored one.
                            ArrayList<Integer> pendingCmdList = mPendingObjCmdList.get(Uid);
                            if (pendingCmdList != null) {
                                index = pendingCmdList.indexOf(cmd);
                            }
                            if (index >= 0) {
                                Integer i = pendingCmdList.get(index);
                                // hasMessages and removeMessages match obj by reference, so the
                                // Integer taken from the list, the same instance posted as the
                                // timeout's obj, is used. A reply whose timeout already fired
                                // finds no message and is logged as an error.
                                if (mHandler.hasMessages(Uid, i)) {
                                    mHandler.removeMessages(Uid, i);

                                    // The pending entry is kept when handleValueErrorCode returns
                                    // false, which happens for a continue value that re-armed the
                                    // timeout.
                                    if (handleValueErrorCode(value, Uid, i, bb)) {
                                        pendingCmdList.remove(index);
                                        if (pendingCmdList.isEmpty()) {
                                            mPendingObjCmdList.remove(Uid);
                                        }
                                    }
                                    return;
                                } else {
                                    msg = "ERROR couldn't found cmd in Handler";
                                }
                            } else {
                                // A pushed subscription update has no pending entry because the
                                // earlier subscribe reply already removed it; a value of VALUE_OK
                                // carries object data to handleObjResponse.
                                if (cmd == CMD_SUBSCRIBE) {
                                    /*
                                     * subscription updates arrive without a
                                     * pending command for the object
                                     */
                                    AcsLog.d(TAG, "Got CMD_SUBSCRIBE");
                                    if (value == VALUE_OK) {
                                        handleObjResponse(bb, Uid);
                                    } else if (value == SBP_CMD_CANCELLED_SUCCESS) {
                                        AcsLog.d(TAG,
                                                "CMD_SUBSCRIBE Cancelled succesfully");
                                    }
                                    return;
                                } else {
                                    msg = "ERROR got unexpected Response ";
                                }
                            }
                        } else {
                            // Payloads split across buffers are not reassembled here; the reply is
                            // logged and dropped while its timeout stays armed.
                            AcsLog.e(TAG, "ERROR not sufficient Bytes remaining in Buffer BB:"
                                    + len + " ,remaining:" + bb.remaining());
                            msg = "handle fragmented SBP payloads";
                        }
                    }
                    break;

                    case CMD_AUTH_CHALLENGE:
                        AcsLog.d(TAG, "Got authentication challenge");
                        // Answered at once, without a pending entry or timeout.
                        handleAuthChallenge(Uid, pktId);
                        return;

                    default:
                        msg = "ERROR parseServicePayload wrong cmdtype";
                        break;
                }
            } else {
                msg = "No more data to read in BB";
            }
            // Every path that falls through the switch ends here, logging msg as an error.
            AcsLog.e(TAG, msg);
        } else {
            AcsLog.e(TAG, "ERROR SAC mismatch in Service Payload");
            CdbEndPoint.sendServiceResponse(
                    (short)mServiceInfo.mServiceId,
                    (short)518);
        }
        return;
    }

    /**
     * Handle Alive response if any need to handle
     */
    public void handleAliveResponse() {

    }

    public void sendAuthResponse() {

    }

    public void handleAuthChallenge(int objUid, short pktId) {

        // The reply echoes the challenge's UID and packet id, and its value field declines with
        // SBP_ERROR_FEATURE_NOT_SUPPORTED; it is sent directly rather than through sendCdbPayload.
        ByteBuffer bb = ByteBuffer.allocate(MIN_CMD_LENGTH);
        bb.put((byte)CMD_AUTH_RES);
        bb.putInt(MIN_PAYLOAD_LEN);
        bb.putInt(objUid);
        bb.putShort(pktId);
        bb.putInt(SBP_ERROR_FEATURE_NOT_SUPPORTED);
        bb.putInt(0);
        bb.put((byte)END);

        CdbEndPoint.sendServicePayload(mServiceInfo.mServiceId,
                mServiceInfo.mServiceAccessControl, bb.array());
    }

    /**
     * Implemented in child perform objectSpecific operation here and base
     * class will perform all the common operation for all objectIds
     * @param bb
     * @param objUid
     */
    public void handleObjResponse(ByteBuffer bb, int objUid) {
        AcsLog.d(TAG, "handleObjResponse is called should be in child");
    }

    /**
     * Notifies given value to Common API layer straight away
     *  @param success
     * @param value
     * @param cmdId
     * @param objectUid
     * @param serviceId
     */
    public void notifyCommonApi(int cmdId, int objectUid, int serviceId,
            boolean success, Object value) {
        // Reports only when CommonAPIService exists and mServiceInfo.isAppRegistered() returns
        // true; otherwise the value is dropped.
        if ((mCommonApi != null)) {
            if (mServiceInfo.isAppRegistered()) {
                mCommonApi.responseFromSource(cmdId, objectUid, serviceId, success, value);
            }
        }
    }

    public static ByteBuffer aliveRequest() {
        // Packet layout used by the builders: command byte, length 15, UID, packet id, value,
        // extra int, END. The 20 bytes fill the buffer exactly, so bb.array() sent later is the
        // whole packet.
        ByteBuffer bb = ByteBuffer.allocate(MIN_CMD_LENGTH);
        bb.put((byte)CMD_ALIVE_REQ);
        bb.putInt(MIN_PAYLOAD_LEN);
        bb.putInt(0);
        bb.putShort(SBP_SINK_ALIVE_REQ_PACKET_ID);
        bb.putInt(0);
        bb.putInt(0);
        bb.put((byte)END);

        return bb;
    }

    public static ByteBuffer sendAliveResponse() {
        // Same layout as aliveRequest, with CMD_ALIVE_RES as the command byte and the
        // alive-request packet id.
        ByteBuffer bb = ByteBuffer.allocate(MIN_CMD_LENGTH);
        bb.put((byte)CMD_ALIVE_RES);
        bb.putInt(MIN_PAYLOAD_LEN);
        bb.putInt(0);
        bb.putShort(SBP_SINK_ALIVE_REQ_PACKET_ID);
        bb.putInt(0);
        bb.putInt(0);
        bb.put((byte)END);
        return bb;
    }

    public static ByteBuffer cancelRequestCommand(int objUid, int cmdId) {
        ByteBuffer bb = ByteBuffer.allocate(MIN_CMD_LENGTH);
        bb.put((byte)CMD_CANCEL);
        bb.putInt(MIN_PAYLOAD_LEN);
        bb.putInt(objUid);
        bb.putShort(SBP_SINK_CANCEL_PACKET_ID);
        // The value field carries the id of the command to cancel.
        bb.putInt(cmdId);
        bb.putInt(0);
        bb.put((byte)END);

        return bb;
    }

    public static ByteBuffer subscribeObjectCommand(int objUid, int reqType,
            int interval) {
        ByteBuffer bb = ByteBuffer.allocate(MIN_CMD_LENGTH);
        bb.put((byte)CMD_SUBSCRIBE);
        bb.putInt(MIN_PAYLOAD_LEN);
        bb.putInt(objUid);
        bb.putShort(SBP_SINK_SUBSCRIBE_PACKET_ID);
        // Request type in bits 24..31, interval in bits 0..23: reqType 0 with interval 0x1234
        // gives 0x00001234; interval bits above 24 are dropped.
        bb.putInt((reqType & 0xFF) << 24 & 0xFF000000 | interval & 0x00FFFFFF);
        bb.putInt(0);
        bb.put((byte)END);

        return bb;
    }

    public static ByteBuffer setObjectCommand(int objUid, int cmdLen,
            byte[] setData) {
        // Grows the bare packet by the data length, e.g. 3 data bytes give a 23-byte buffer and a
        // length field of 18; the extra int holds cmdLen, followed by the data and END.
        ByteBuffer bb = ByteBuffer.allocate(MIN_CMD_LENGTH + setData.length);
        bb.put((byte)CMD_SET);
        bb.putInt(MIN_PAYLOAD_LEN + setData.length);
        bb.putInt(objUid);
        bb.putShort(SBP_SINK_SET_PACKET_ID);
        bb.putInt(0);
        bb.putInt(cmdLen);
        bb.put(setData);
        bb.put((byte)END);
        return bb;
    }

    public static ByteBuffer getObjectCommand(int objUid) {
        ByteBuffer bb = ByteBuffer.allocate(MIN_CMD_LENGTH);
        bb.put((byte)CMD_GET);
        bb.putInt(MIN_PAYLOAD_LEN);
        bb.putInt(objUid);
        bb.putShort(SBP_SINK_GET_PACKET_ID);
        bb.putInt(0);
        bb.putInt(0);
        bb.put((byte)END);
        return bb;
    }

    /**
     * Maps the packet ids written by the builders back to their commands; unknown ids return 0,
     * which no command uses.
     */
    public static int getCommandFromPacketID(short packetID) {
        switch (packetID) {
            case SBP_SINK_ALIVE_REQ_PACKET_ID:
                return CMD_ALIVE_REQ;

            case SBP_SINK_CANCEL_PACKET_ID:
                return CMD_CANCEL;

            case SBP_SINK_SET_PACKET_ID:
                return CMD_SET;

            case SBP_SINK_SUBSCRIBE_PACKET_ID:
                return CMD_SUBSCRIBE;

            case SBP_SINK_GET_PACKET_ID:
                return CMD_GET;

            default:
                return 0;
        }
    }

    public final void sendCdbPayload(ByteBuffer bb, int objUid, int cmdId) {

        AcsLog.d(TAG, "sendCdbPayload");
        // Duplicates are refused per object and command: the same command for another object, or
        // another command for this object, is still sent.
        ArrayList<Integer> pendingCmdList = mPendingObjCmdList.get(objUid);
        Integer i = new Integer(cmdId);
        if (pendingCmdList != null) {
            if (pendingCmdList.contains(i)) {
                /*
                 * duplicate commands are only checked per object
                 */
                AcsLog.e(TAG, "ERROR for this obj & this cmd already in Queue, waiting for res");
                return;
            }
        } else {
            pendingCmdList = new ArrayList<Integer>(4);
        }
        // Recorded before sending, so the entry exists by the time a reply is parsed.
        pendingCmdList.add(i);
        mPendingObjCmdList.put(objUid, pendingCmdList);
        /* response is expected within SBP_CMD_TIMEOUT_MILLISECONDS */
        CdbEndPoint.sendServicePayload(mServiceInfo.mServiceId,
                mServiceInfo.mServiceAccessControl, bb.array());
        // The timeout message carries the object UID in what, the command in arg1, MSG_TIMEOUT in
        // arg2 and the same Integer instance as the pending list, so parseServicePayload can find
        // and remove it by reference.
        Message msg = Message.obtain(mHandler, objUid, cmdId, MSG_TIMEOUT, i);
        // After 5000 ms with no matching reply, SinkHandler drops the pending entry.
        mHandler.sendMessageDelayed(msg, (long)SBP_CMD_TIMEOUT_MILLISECONDS);
    }

    interface IDeserializeData {
        int deserializeData(ByteBuffer bb, int len);

        Bundle getAsBundle();
    }

    protected class SinkHandler extends Handler {

        public SinkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            AcsLog.d(TAG, "SinkHandler Handle msg:" + msg.what);
            switch (msg.what) {
                case MSG_HANDLE_PAYLOAD:
                    // A timeout for an object whose UID equals MSG_HANDLE_PAYLOAD lands here too;
                    // arg2 keeps it from being parsed as a buffer.
                    if (msg.arg2 != MSG_TIMEOUT) {
                        parseServicePayload(msg.arg1, (ByteBuffer)msg.obj);
                    }
                    break;

                default:
                    AcsLog.d(TAG, "Received unknown msg");
                    break;
            }
            // Timeout path, reached for any what value because the object UID is in what.
            if (msg.arg2 == MSG_TIMEOUT) {
                int index = -1;
                // time out occurs here, msg.what holds the objectUid
                ArrayList<Integer> pendingCmdList = mPendingObjCmdList.get(msg.what);
                AcsLog.d(TAG, "Timeout occurs for obj:" + Integer.toHexString(msg.what)
                        + " ,cmd:" + Integer.toHexString(msg.arg1));
                if (pendingCmdList != null) {
                    // arg1 is boxed for indexOf, which compares by equals.
                    index = pendingCmdList.indexOf(msg.arg1);
                }
                if (index >= 0) {
                    Integer i = pendingCmdList.get(index);
                    pendingCmdList.remove(index);
                    if (pendingCmdList.isEmpty()) {
                        mPendingObjCmdList.remove(msg.what);
                    }
                }
                // A missing alive reply stops the service and marks it not started, without a
                // CommonAPIService notification.
                if (msg.arg1 == CMD_ALIVE_REQ) {
                    AcsLog.d(TAG, "no alive response send stop service");
                    mCdbSink.stopService(mServiceInfo.mServiceId);
                    mServiceStarted = false;
                }
            }
        }
    }

    /**
     * Turns a reply's value code for the matched command into a CommonAPIService report, a
     * re-armed timeout or a service stop; returns false only for SBP_RESPONSE_CONTINUE, telling
     * the caller to keep the pending entry.
     */
    private boolean handleValueErrorCode(int value, int objId, Integer cmd, ByteBuffer bb) {

        /*
         * handle value error code & translate according to command
         */
        boolean sendResponse = true;
        AcsLog.d(TAG, "handleValueErrorCode:" + Integer.toHexString(value) + " ,cmd:"
                + Integer.toHexString(cmd));
        switch (value) {
            case VALUE_OK:
                // Subscribe, set and cancel acknowledgements carry no data and are reported as
                // success directly; a get reply's data is left to handleObjResponse.
                if ((cmd == CMD_SUBSCRIBE) || (cmd == CMD_SET)
                    || (cmd == CMD_CANCEL)) {
                    AcsLog.d(TAG, "Response OK for CMD:");
                    mCommonApi.responseFromSource(cmd, mServiceInfo.mServiceId,
                            objId, true, null);
                } else if (cmd == CMD_GET) {
                    handleObjResponse(bb, objId); //child will notify depends upon implementation 
                } else if (cmd == CMD_ALIVE_RES) {
                    AcsLog.d(TAG, "Got Alive response");
                }
                break;

            case SBP_RESPONSE_CONTINUE:
                sendResponse = false;//false coz in this case we are not sending 
                                    //the sbp response to common api but
                                    //will send after getting the set/get response
                AcsLog.d(TAG, "Got response continue");
                // The caller already removed the old timeout, so a fresh 5000 ms one is posted
                // with the same Integer as obj, keeping it matchable by the next reply.
                Message msg = Message.obtain(mHandler, objId, cmd, MSG_TIMEOUT,
                        cmd);
                mHandler.sendMessageDelayed(msg,
                        (long)SBP_CMD_TIMEOUT_MILLISECONDS);
                break;

            // Reported as unsuccessful for the command, with no data.
            case SBP_ERROR_UNKNOWN_UID:
            case SBP_ERROR_CMD_PENDING:
            case SBP_ERROR_NO_MORE_SESSION:
            case SBP_ERROR_AUTH_FAILED:
            case SBP_ERROR_DATA_UNAVAILABLE:
                // notify CommonAPI with the corresponding error code
                 mCommonApi.responseFromSource(cmd, mServiceInfo.mServiceId,
                                            objId, false, null);
                break;

            case SBP_ERROR_WRONG_SUB_INTERVAL:
            case SBP_ERROR_WRONG_SUB_TYPE:
                // check whether response is for subscribe and handle
                // accordingly
                AcsLog.e(TAG, "ERROR wrong subscription:");
                // Interval and type errors are reported only against a subscribe; for other
                // commands they are just logged.
                if (cmd != CMD_SUBSCRIBE) {
                    AcsLog.d(TAG, "wrong response:");
                } else {
                     mCommonApi.responseFromSource(cmd, mServiceInfo.mServiceId,
                                            objId, false, null);
                }
                break;

            // These stop the service and clear mServiceStarted; no CommonAPIService report is
            // sent, and the caller still removes the pending entry.
            case SBP_ERROR_UNKNOWN_DATA_TYPE:
            case SBP_ERROR_WRONG_ELE_DATA_TYPE:
            case SBP_ERROR_UID_TYPE_MISMATCH:
            case SBP_ERROR_WRONG_END:
                AcsLog.e(TAG, "ERROR irrecoverable error:");
                // irrecoverable, not much that can do. stop the service so that
                // next connection is fresh
                mCdbSink.stopService(mServiceInfo.mServiceId);
                mServiceStarted = false;
                break;
             default:
                // Unknown codes are only logged; the caller still removes the pending entry.
                AcsLog.e(TAG, "Unknown Value error code");
        }
        return sendResponse;
    }
}
