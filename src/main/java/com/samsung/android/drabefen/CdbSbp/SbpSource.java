/*
 * Acts as the source side of a packet protocol. Sink packets are posted to SourceHandler, checked
 * against the service access byte, parsed from a fixed header and dispatched as subscribe, get,
 * set, cancel or alive commands. Requests are forwarded to an app through CommonAPIService, and
 * every reply to the sink is built by sendSbpResponse or handleAliveRequest and sent through
 * CdbEndPoint. Commands awaiting the app are queued per object UID in mPendingObjCmdList until
 * answered, timed out or canceled. Subscriptions in mSubscribedObjectList drive periodic or
 * on-change sends of the app's latest data, checked against meta info requested by
 * getMetaInfoObjects. handleServicePayload, setObject and setDataObjectResponse only post
 * messages, so that work runs on the handler's looper.
 */
package com.samsung.android.drabefen.CdbSbp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.samsung.android.drabefen.commonapi.CommonAPIService;
import com.samsung.android.drabefen.util.AcsLog;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class SbpSource {
    public static final String TAG = "SbpSource";
    /**
     * Used only as the initial capacity of each per-object pending list in addCommandToQueue; the
     * ArrayList can still grow past it.
     */
    public static final int MAX_CMD_SUPPORTED_SIMULTANEOUSLY = 4;
    public static final int MAX_PAYLOAD_LENGTH = 8100;
    public static final int DATA_TYPE_SIZE = 1;
    public static final int BOOL_SIZE = DATA_TYPE_SIZE;
    public static final int BYTE_SIZE = DATA_TYPE_SIZE;
    public static final int SHORT_SIZE = 2;
    public static final int INT_SIZE = 4;
    public static final int LONG_SIZE = 8;
    public static final int FLOAT_SIZE = 4;
    public static final int DOUBLE_SIZE = 8;
    public static final int NO_OF_ELE_SIZE = 4;
    public static final int UID_SIZE = 4;
    /**
     * UTF-16BE writes two bytes per char, so getPrimitiveDataBuffer writes twice as many bytes as
     * the char count it records.
     */
    public static final String CHARSET = "UTF-16BE";
    public static final String HEX_STR = "0x%08x";
    public static final int MSG_SUB_OBJ_SEND = 5;
    public static final int MSG_SET_OBJ_APP = 6;
    public static final int MSG_SET_OBJ_RES_FRM_APP = 7;
    public static final int MSG_SET_DATA_RES_FRM_APP_TIMEOUT = 8;
    /**
     * Delay in milliseconds before a SET the app has not answered is failed back to the sink by
     * the MSG_SET_DATA_RES_FRM_APP_TIMEOUT case.
     */
    public static final int SET_DATA_OBJ_RES_FRM_APP_TIMEOUT_MILLISECONDS = 3000;
    /**
     * Subscription types come from the top byte of subData, and 1 << subType is tested against the
     * meta info subscriptionType bit mask.
     */
    public static final int SUB_TYPE_REGULAR = 0;
    public static final int SUB_TYPE_ON_CHANGE = 1;
    public static final int SUB_TYPE_AUTO = 2;
    /**
     * Static, so shared by every instance; initializeSbpSource sets both, and mCommonApi may stay
     * null, which notifyCommonApi, getMetaInfoObjects and handleCancel check before use.
     */
    public static CdbSourceEndPoint mCdbSource;
    public static CommonAPIService mCommonApi;
    public CdbServiceInfo mServiceInfo;
    public SourceHandler mHandler;
    /**
     * Commands from the sink still awaiting the app, keyed by object UID; an emptied list is
     * removed from the map, so indexOfKey < 0 means nothing is pending for that object.
     */
    public SparseArray<ArrayList<SbpObj>> mPendingObjCmdList = new SparseArray<>();
    /**
     * Per-object tokens attached to SET timeout messages, keyed by object UID.
     */
    private final SparseArray<Object> mSetTimeoutTokens = new SparseArray<>();
    /**
     * Set by getMetaInfoObjects and cleared when the reply arrives, so the meta UID is stored as
     * meta info only while a request is open.
     */
    public boolean srvrCallForMetaInfoObj = false;

    /**
     * Subscribed objects keyed by object UID.
     */
    public SparseArray<SubObj> mSubscribedObjectList = new SparseArray<>();
    /**
     * Store meta info object.
     */
    public MetaInfoObjects mMetaInfoObj = null;

    interface IObjInterface {
        ByteBuffer serializeData();

        void parseBundle(Bundle bundle);

        int getLength();
    }

    /**
     * Queue entry for a pending command; equality uses cmd and objUID only, so a probe without
     * pktId finds the queued entry and a second identical command for one object counts as a
     * duplicate.
     */
    private static class SbpObj {
        public int cmd;
        public int objUID;
        public short pktId;

        /*
         * (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(final Object o) {

            if (null == o) {
                return false;
            }
            if (this == o) {
                return true;
            }
            final Class<?> typeInfo = o.getClass();
            if (!SbpObj.class.equals(typeInfo)) {
                return false;
            }
            final SbpObj acsPlugin = (SbpObj) o;
            return (cmd == acsPlugin.cmd) && (objUID == acsPlugin.objUID);
        }

    }

    /**
     * Per-subscription state: interval -1 means on-change sending, valSet stays false until the
     * app first supplies data, and data holds a copy of the latest serialized value.
     */
    private static class SubObj {
        public short pktId;
        public int interval;
        public boolean valSet = false;
        public int subType;
        public ByteBuffer data;
        public int noOfElements;

        public SubObj(final short pktId, final int interval, final int subType) {
            this.pktId = pktId;
            this.interval = interval;
            this.subType = subType;
        }

    }

    /**
     * Serializes parsing, app replies and timer events on one looper, so these steps never
     * interleave with each other.
     */
    protected class SourceHandler extends Handler {

        public SourceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            AcsLog.d(TAG, "SourceHandler Handle msg:" + msg.what);
            switch (msg.what) {
                // What 2 is posted by handleServicePayload; arg1 carries the payload length, which
                // is only logged.
                case 2:
                    parseServicePayLoad(msg.arg1, (ByteBuffer) msg.obj);
                    break;
                case MSG_SUB_OBJ_SEND:
                    // Membership is rechecked on every tick because cancel, failed authentication
                    // and handleStopService remove the entry; that removal is what ends the
                    // periodic chain, since no queued message is removed.
                    if (mSubscribedObjectList.indexOfKey(msg.arg1) >= 0) {
                        final SubObj sObj = mSubscribedObjectList.get(msg.arg1);
                        // Until the app has called setObject for this object, the tick sends
                        // nothing but still reschedules.
                        if ((sObj != null) && sObj.valSet) {
                            AcsLog.d(TAG,
                                    "sending obj:" + Integer.toHexString(msg.arg1)
                                            + " ,NOE:" + sObj.noOfElements + " ,data:" + sObj.data.position());
                            sendSbpResponse(msg.arg1, sObj.pktId, 0, sObj.noOfElements, sObj.data.array());
                        }
                        else {
                            AcsLog.d(TAG, "Yet Data not available for :" + Integer.toHexString(msg.arg1));
                        }
                        // Reposts itself after sObj.interval milliseconds, so sending repeats
                        // until the entry is gone.
                        final Message subMsg = mHandler.obtainMessage(MSG_SUB_OBJ_SEND, msg.arg1, msg.arg2);
                        mHandler.sendMessageDelayed(subMsg, sObj.interval);
                    }
                    else {
                        AcsLog.e(TAG, "Obj is removed from subscribed list, don't send");
                    }
                    break;
                case MSG_SET_OBJ_APP:
                    handleSetObjectFromApp(msg.arg1, (Bundle) msg.obj);
                    break;
                case MSG_SET_OBJ_RES_FRM_APP:
                    handleSetObjResponseFromApp(msg.arg1, (long) msg.obj);
                    break;
                case MSG_SET_DATA_RES_FRM_APP_TIMEOUT:
                    AcsLog.d(TAG, "Timeout occurs for SET obj:" + Integer.toHexString(msg.arg1)
                            + " ,pktId:" + Integer.toHexString(msg.arg2));
                    // Acts only if the SET is still queued; when the app answers first,
                    // handleSetObjResponseFromApp removes this message by token and dequeues the
                    // SET.
                    final int objIndex = mPendingObjCmdList.indexOfKey(msg.arg1);
                    if (objIndex >= 0) {
                        final List<SbpObj> arrCmd = mPendingObjCmdList.valueAt(objIndex);
                        for (final SbpObj cmdObj : arrCmd) {
                            if (178 == cmdObj.cmd) {
                                AcsLog.d(TAG, "remove cmd from queue:" + cmdObj.pktId);
                                // The sink gets a failure code on the SET's own pktId, the same
                                // code notifyCommonApi sends for a SET it cannot forward.
                                sendSbpResponse(msg.arg1, cmdObj.pktId, 268435470,
                                        0, null);
                                removeCommandFromQueue(msg.arg1, 178);
                                /* The queue holds one SET per object and was just modified */
                                break;
                            }

                        }
                    }
                    break;
            }
        }
    }

    /**
     * Replaces any earlier meta info with a new object filled from the bundle, so later
     * authentication sees only the latest object list.
     */
    private void storeMetaInfoObjects(final int objUID, final Bundle payload) {
        /* Get the Meta info using the annotations and the Bundle */
        mMetaInfoObj = new MetaInfoObjects();
        SerialDeserialUtils.fillObjWithAnnotation(payload, mMetaInfoObj);
    }

    /**
     * To add the command to the queue
     *
     * @param objUID -->Object UID
     * @param cmd    --> Command for the above object UID
     */
    private void addCommandToQueue(final int objUID, final int cmd, final short pktId) {
        // pktId is kept for the later reply but plays no part in the duplicate check.
        final SbpObj sObj = new SbpObj();
        sObj.cmd = cmd;
        sObj.objUID = objUID;
        sObj.pktId = pktId;

        ArrayList<SbpObj> arrCmd = mPendingObjCmdList.get(objUID);
        if (null != arrCmd) {
            // A repeat of a still-pending command is answered on its new pktId with an error code
            // and not queued; the first entry stays pending.
            if (arrCmd.contains(sObj)) {
                sendSbpResponse(objUID, pktId, 268435464, 0, null);
                AcsLog.e(TAG, "CMD Pending for this obj & cmd already in Queue, waiting for res");
                return;
            }
        }
        else {
            arrCmd = new ArrayList<SbpObj>(MAX_CMD_SUPPORTED_SIMULTANEOUSLY);
        }

        arrCmd.add(sObj);
        // Needed for a newly created list; for an existing list it stores the same reference
        // again.
        mPendingObjCmdList.put(objUID, arrCmd);
    }

    private void handleSubscribeObject(final int objUID, final short pktId, final int subData) {
        AcsLog.d(TAG, "handleSubscribeObject:" + Integer.toHexString(objUID));
        if (mSubscribedObjectList.indexOfKey(objUID) < 0) {
            // The top byte gives the subscription type and the low 24 bits the interval in
            // milliseconds; subData 0x000003E8 gives type 0 with 1000 ms, and 0x01000000 gives
            // type 1 with timing left at -1.
            final int subType = (subData & 0xFF000000) >> 24;

            int timing = -1;
            if (SUB_TYPE_REGULAR == subType) {
                timing = subData & 0x00FFFFFF;
                // The periodic chain starts before authentication; if authentication then removes
                // the object, the first tick finds it gone and stops.
                final Message msg = mHandler.obtainMessage(MSG_SUB_OBJ_SEND, objUID, pktId);
                mHandler.sendMessageDelayed(msg, timing);
            }

            // Only regular subscriptions get a real interval here; on-change and auto keep -1
            // unless authenticateSubscribeCmd gives an auto one a period.
            mSubscribedObjectList.put(objUID, new SubObj(pktId, timing, subType));

            // Meta-info checks run only with a registered app; without one, the success reply
            // below is followed by notifyCommonApi's error reply and the entry stays for
            // notifyPresubscription.
            final boolean isValCmd = mServiceInfo.isAppRegistered();
            if (isValCmd) {
                if (!authenticateSubscribeCmd(objUID)) {
                    // authenticateSubscribeCmd has already sent the error reply and removed the
                    // object from both lists.
                    return;
                }
                else {
                    AcsLog.d(TAG, "VALID SUB CMD ");
                }
            }

            sendSbpResponse(objUID, pktId, 0, 0, null);
            /*
             * Notify common api
             */
            notifyCommonApi(179, mServiceInfo.mServiceId, objUID,
                    pktId,
                    true);

        }
        else {
            // This branch only logs; any reply to the repeat comes from addCommandToQueue.
            AcsLog.e(TAG, "ERROR obj already subscribed:" + mSubscribedObjectList.indexOfKey(objUID) + " ,obj:" + Integer.toHexString(objUID));
        }

    }

    /**
     * This method is used to Authenticate the Subscribe command
     */
    private boolean authenticateSubscribeCmd(final int objUID) {
        // Returns true when there is no meta info or the UID is absent from its object list, so
        // the checks apply only to objects the meta info describes.
        AcsLog.d(TAG, "AuthenticateSubscribeCmd: " + Integer.toHexString(objUID));
        boolean retVal = true;
        int objIndex = 0;
        boolean found = false;
        if (null != mMetaInfoObj) {
            final int numberOfObje = mMetaInfoObj.objectList.length;
            AcsLog.d(TAG, "objectList length: " + numberOfObje);
            for (int i = 0; i < numberOfObje; i++) {
                if (mMetaInfoObj.objectList[i].uid == objUID) {
                    found = true;
                    objIndex = i;
                    break;
                }
            }
            final int storedObjIndex = mSubscribedObjectList.indexOfKey(objUID);
            // Rejects writable objects (nonzero accessType) and objects allowing no subscription
            // type; otherwise subType must be auto or have its bit set, as with subscriptionType 3
            // and subType 1, where 1 << 1 = 2 and 2 & 3 is nonzero.
            if ((storedObjIndex >= 0) && found) {
                final SubObj sObj = mSubscribedObjectList.valueAt(storedObjIndex);
                /*
                 * Authentication of Accesstype & Subscriptiontype sent with Meta info object
                 */
                if ((0 != mMetaInfoObj.objectList[objIndex].accessType)
                        || (0 == mMetaInfoObj.objectList[objIndex].subscriptionType)) {
                    AcsLog.d(TAG, "WRITEABLE or READABLE GET Object");
                    sendSbpResponse(objUID, sObj.pktId, 268435458, 0, null);
                    retVal = false;
                }
                else if ((SUB_TYPE_AUTO == sObj.subType) || (0 != (((1 << sObj.subType) & mMetaInfoObj.objectList[objIndex].subscriptionType)))) {
                    /* Passes incase of Auto subscribe or valid sub type */
                    if ((SUB_TYPE_AUTO == sObj.subType)
                            && (1 == mMetaInfoObj.objectList[objIndex].subscriptionType)) {
                        // Auto against a subscriptionType of exactly 1 becomes periodic at the
                        // object's minIntervalTime with its own send chain; auto against any other
                        // mask stays on-change with interval -1.
                        AcsLog.d(TAG, "READABLE SUB Obj: AUTO SUB TYPE");
                        sObj.interval = mMetaInfoObj.objectList[objIndex].minIntervalTime;
                        final Message subMsg = mHandler.obtainMessage(MSG_SUB_OBJ_SEND, objUID, sObj.pktId);
                        mHandler.sendMessageDelayed(subMsg, sObj.interval);
                    }

                }
                else {
                    AcsLog.d(TAG, "READABLE SUB Obj: BUT WRONG SUB TYPE");
                    /* Send sub command response error */
                    sendSbpResponse(objUID, sObj.pktId, 268435460, 0, null);
                    retVal = false;
                }
                /*
                 * Authentication of Intervals sent with Meta info object
                 */
                if (retVal) {
                    /* if Subcribe type is regular timer */
                    if (SUB_TYPE_REGULAR == sObj.subType) {
                        // Only regular subscriptions are range-checked, inclusive at both ends:
                        // with min 100 and max 5000, an interval of 50 or 6000 fails and 100
                        // passes.
                        if ((mMetaInfoObj.objectList[objIndex].minIntervalTime > sObj.interval)
                                || (sObj.interval > mMetaInfoObj.objectList[objIndex].maxIntervalTime)) {
                            AcsLog.d(TAG, "READABLE SUB: INTERVAL MISMATCH ");
                            sendSbpResponse(objUID, sObj.pktId, 268435459, 0, null);
                            retVal = false;
                        }
                    }
                }
            }
        }

        // Each rejection both dequeues the subscribe and drops the subscription, which also ends
        // its periodic chain at the next tick.
        if (!retVal) {
            AcsLog.d(TAG, "Remove Obj from lists ");
            removeCommandFromQueue(objUID, 179);
            mSubscribedObjectList.remove(objUID);
        }
        return retVal;
    }

    /**
     * The flag is set before the request, so the reply, which comes back through setObject under
     * the same fixed UID, is routed to storeMetaInfoObjects by handleSetObjectFromApp.
     */
    public void getMetaInfoObjects() {
        AcsLog.d(TAG, "getMetaInfoObjects");
        if (null != mCommonApi) {
            /* Notify SRVR to send Meta info object */
            srvrCallForMetaInfoObj = true;
            mCommonApi.commandFromSink(177, mServiceInfo.mServiceId,
                    -440799268,
                    false);
        }
        else {
            AcsLog.e(TAG, "ERROR:: mCommonApi = null");
        }
    }

    private void notifyCommonApi(final int cmd, final int serviceId, final int objUID, final short pktId, final Object msg) {
        // Forwards only when both the API and a registered app exist; otherwise the sink gets an
        // error reply, with one code for SET and another for other commands.
        if ((null != mCommonApi) && mServiceInfo.isAppRegistered()) {
            mCommonApi.commandFromSink(cmd, serviceId, objUID, msg);
        }
        else {
            sendSbpResponse(objUID, pktId,
                    (178 == cmd) ? 268435470
                            : 268435462, 0, null);
            AcsLog.e(TAG, "ERROR:: There is no app registered");
        }
    }

    /**
     * Parses the SBP request from the Sink.
     */
    private void parseServicePayLoad(final int payloadLength, final ByteBuffer packet) {
        // Packets whose first byte does not match this service's access control value are dropped
        // without any reply.
        final byte servAccessID = packet.get();
        if (servAccessID == mServiceInfo.mServiceAccessControl) {
            // Masked so that command bytes above 127, such as 177 to 181, compare as unsigned
            // values.
            final int cmd = packet.get() & 0xFF;
            // Every command reads the same 20-byte header, which leaves the buffer positioned at
            // the element data that a SET passes on to handleSetObject.
            final int len = packet.getInt();
            final int objUID = packet.getInt();
            final short pktId = packet.getShort();
            final int subData = packet.getInt();
            final int numOfElements = packet.getInt();

            AcsLog.d(TAG, "parseServicePayload cmdType:" + Integer.toHexString(cmd)
                    + " ,len:" + payloadLength);
            switch (cmd) {
                case 179:
                    // Subscribe is queued before it is handled so that authenticateSubscribeCmd
                    // can dequeue it on rejection.
                    addCommandToQueue(objUID, 179, pktId);
                    handleSubscribeObject(objUID, pktId, subData);
                    break;
                case 177:
                    // GET and SET are forwarded first and queued only with a registered app,
                    // because without one notifyCommonApi has already sent an error reply.
                    handleGetObject(objUID, pktId);

                    /* Add command in queue if app is registered */
                    if (mServiceInfo.isAppRegistered()) {
                        addCommandToQueue(objUID, 177, pktId);
                    }
                    break;
                case 178:
                    handleSetObject(objUID, pktId, subData, numOfElements, packet);
                    /* Add command in queue if app is registered */
                    if (mServiceInfo.isAppRegistered()) {
                        addCommandToQueue(objUID, 178, pktId);
                    }
                    break;
                case 181:
                    AcsLog.d(TAG, "Got Alive Request");
                    handleAliveRequest(pktId);
                    break;
                case 180:
                    // For cancel, subData carries the command code to cancel, such as 179 for a
                    // subscription.
                    handleCancel(objUID, pktId, subData);
                    break;
            }
        }
    }

    /**
     * Posts the received service payload to the handler.
     */
    public void handleServicePayload(final int payloadLength, final ByteBuffer packet) {
        // Parsing runs later on the handler's looper and reads the buffer from its current
        // position, so that position must stay at the header start until then.
        mHandler.obtainMessage(2, payloadLength, -1,
                packet).sendToTarget();
    }

    /**
     * Clears the subscribed objects when the service stops.
     */
    public void handleStopService() {
        AcsLog.d(TAG, "handleStopService");
        // Periodic chains stop at their next tick once their entries are gone; pending commands
        // and SET timeouts are left untouched.
        mSubscribedObjectList.clear();
    }

    /**
     * Base implementation only logs.
     */
    public void initializeHandler(final Looper looper) {
        AcsLog.d(TAG, "initializeHandler");
    }

    /**
     * This is used to initialize the CDB & DrabeFen service instances.
     */
    public static void initializeSbpSource(final CdbSourceEndPoint instance) {
        mCdbSource = instance;
        mCommonApi = CommonAPIService.getCommonAPIService();
        if (null == mCommonApi) {
            AcsLog.e(TAG, "ERROR common api is not initialized yet");
        }
    }

    /**
     * This method is used for getting the number of elements in an object.
     */
    public int getNumberOfElements() {
        // Default zero is what handleSetObjectFromApp sends as the element count when this is not
        // overridden.
        AcsLog.d(TAG, "getNumberOfElements should be handled in child class");
        return 0;
    }

    /**
     * This API is used to allow the app to post the Bundle for an Object.
     */
    public void setObject(final int objUID, final Bundle payload) {
        // The Bundle travels in msg.obj and is handled by handleSetObjectFromApp on the looper.
        mHandler.obtainMessage(MSG_SET_OBJ_APP, objUID, -1, payload).sendToTarget();
    }

    /**
     * This is used to convert the Bundle into a ByteBuffer.
     */
    public ByteBuffer getBufferFromBundle(final int objUID, final Bundle payload) {
        // A null return makes handleSetObjectFromApp only log; a real buffer must have its
        // position at the end of the written data, because it is copied by position and flip.
        AcsLog.d(TAG, "getBufferFromBundle should be handled in child class");
        return null;
    }

    /**
     * This is used to deserialize the payload.
     */
    public Bundle deserializeAndGetBundle(final int objUID, final int numOfElements, final ByteBuffer payload) {
        // The default null bundle is still forwarded to the app by handleSetObject.
        AcsLog.d(TAG, "deserializeAndGetBundle");
        return null;
    }

    private short removeCommandFromQueue(final int objUID, final int cmd) {
        // The probe leaves pktId unset, which SbpObj.equals ignores; the stored pktId is returned,
        // or -1 when the command is not queued.
        final SbpObj sObj = new SbpObj();
        sObj.cmd = cmd;
        sObj.objUID = objUID;
        final List<SbpObj> arrCmd = mPendingObjCmdList.get(objUID);
        final int idx = (arrCmd != null) ? arrCmd.indexOf(sObj) : -1;
        short pktId = -1;
        if (idx >= 0) {
            final SbpObj cancelObj = arrCmd.get(idx);
            arrCmd.remove(idx);
            if (arrCmd.isEmpty()) {
                mPendingObjCmdList.remove(objUID);
            }
            pktId = cancelObj.pktId;
        }
        else {
            AcsLog.e(TAG, "Command is not in Q: " + Integer.toHexString(objUID)
                    + " ," + "cmd:" + Integer.toHexString(cmd));
        }
        return pktId;
    }

    private void handleAliveRequest(final short pktId) {

        // Fixed 20-byte reply: marker byte, length 15 for the bytes after the length field (4 + 2
        // + 4 + 4 + 1), link id, echoed pktId, two zero fields and end byte.
        final int linkId = 0;

        final int sbpStart = 0;
        final int sbpEnd = 0;
        /* Create the Alive response packet */
        final ByteBuffer payload = ByteBuffer.allocate(20);
        payload.put((byte) -74);
        payload.putInt(15);
        payload.putInt(linkId);
        payload.putShort(pktId);
        payload.putInt(sbpStart);
        payload.putInt(sbpEnd);
        payload.put((byte) -80);

        CdbEndPoint
                .sendServicePayload(mServiceInfo.mServiceId, mServiceInfo.mServiceAccessControl, payload.array());
    }

    private void handleGetObject(final int objUID, final short pktId) {
        notifyCommonApi(177, mServiceInfo.mServiceId, objUID, pktId,
                false);
    }

    /**
     * This API is used to post the Bundle for an Object.
     */
    private void handleSetObjectFromApp(final int objUID, final Bundle payload) {
        // At other times, and for every other UID, the data goes through the normal subscription
        // and GET path below.
        if ((objUID == -440799268) && (srvrCallForMetaInfoObj)) {
            storeMetaInfoObjects(objUID, payload);
            srvrCallForMetaInfoObj = false;
            // Subscriptions accepted before any meta info existed are validated now.
            notifyPresubscription();
        }
        else {
            final int subObjIdx = mSubscribedObjectList.indexOfKey(objUID);
            AcsLog.d(TAG, "handleSetObjectFromApp:" + subObjIdx
                    + " ,objUid:" + Integer.toHexString(objUID));

            final ByteBuffer buffer = getBufferFromBundle(objUID, payload);
            if (buffer != null) {
                final int numOfElement = getNumberOfElements();
                if (subObjIdx >= 0) {
                    final SubObj sObj = mSubscribedObjectList.valueAt(subObjIdx);
                    // flip sets the limit to the data length and the copy leaves position at that
                    // limit, so buffer.position() still gives the length used later; 12 written
                    // bytes give position 12, then limit 12 and position 0, then position 12
                    // again.
                    sObj.data = ByteBuffer.allocate(buffer.position());
                    ((Buffer) buffer).flip();
                    sObj.data.put(buffer);
                    sObj.valSet = true;
                    sObj.noOfElements = numOfElement;

                    // On-change subscriptions send at once on each app update; periodic ones only
                    // store the data for the next tick.
                    if (sObj.interval == -1) {
                        /* Subscribe on change */
                        AcsLog.d(TAG, "sending obj onChange:" + Integer.toHexString(objUID) + "NOE:" + numOfElement);
                        sendSbpResponse(objUID, sObj.pktId, 0, numOfElement,
                                sObj.data.array());
                    }
                }

                final int pendIndex = mPendingObjCmdList.indexOfKey(objUID);
                AcsLog.d(TAG, "handleSetObjectFromApp2:" + pendIndex + " ,BB pos:" + buffer.position());
                if (pendIndex >= 0) {
                    final List<SbpObj> arrCmd = mPendingObjCmdList.valueAt(pendIndex);

                    // Only a pending GET is answered here; SET and subscribe entries in the same
                    // list are skipped with a log.
                    for (final SbpObj cmdObj : arrCmd) {
                        if (cmdObj.cmd == 177) {
                            // The second flip again yields bytes 0 to length, whether or not the
                            // subscription copy ran, since in both cases position equals the data
                            // length.
                            final ByteBuffer completeBuffer = ByteBuffer.allocate(buffer.position());
                            ((Buffer) buffer).flip();
                            completeBuffer.put(buffer);
                            sendSbpResponse(objUID, cmdObj.pktId, 0,
                                    numOfElement, completeBuffer.array());
                            removeCommandFromQueue(objUID, cmdObj.cmd);
                            /* The queue holds one GET per object and was just modified */
                            break;
                        }
                        else {
                            AcsLog.d(TAG, "Got other command too for obj:" + Integer.toHexString(cmdObj.cmd)
                                    + " ,uidHexStr:" + Integer.toHexString(objUID));
                        }
                    }
                }
                else {
                    AcsLog.d(TAG, "No pending command for this obj:" + Integer.toHexString(objUID));
                }
            }
            else {
                AcsLog.e(TAG, "BB is NULL");
            }
        }
    }

    /**
     * Handles a SET command from the Sink and starts the response timeout.
     */
    private void handleSetObject(final int objUID, final short pktId, final int subData, final int numOfElements, final ByteBuffer payload) {

        // The bundle is built from the bytes left after the header, and the timeout below starts
        // even when notifyCommonApi could not forward it.
        final Bundle bundle = deserializeAndGetBundle(objUID, numOfElements, payload);
        notifyCommonApi(178, mServiceInfo.mServiceId, objUID, pktId,
                bundle);
        /* Add timer handler for Set Data Object Response from App */
        Object token = mSetTimeoutTokens.get(objUID);
        // One token per UID is kept and reused, so removeMessages with it cancels this object's
        // SET timeouts and no other object's.
        if (null == token) {
            token = new Object();
            mSetTimeoutTokens.put(objUID, token);
        }
        final Message msg = mHandler.obtainMessage(MSG_SET_DATA_RES_FRM_APP_TIMEOUT, objUID, pktId, token);
        mHandler.sendMessageDelayed(msg, SET_DATA_OBJ_RES_FRM_APP_TIMEOUT_MILLISECONDS);
    }

    /**
     * This method gets the data response from the app.
     */
    public void setDataObjectResponse(final int objUID, final long intLongValue) {
        // The long is boxed into msg.obj and cast back to long by the handler.
        mHandler.obtainMessage(MSG_SET_OBJ_RES_FRM_APP, objUID, -1, intLongValue).sendToTarget();
    }

    /*
     * This method posts the set data response.
     */
    private void handleSetObjResponseFromApp(final int objUID, final long intLongValue) {
        final int pendIndex = mPendingObjCmdList.indexOfKey(objUID);
        if (pendIndex >= 0) {
            final List<SbpObj> arrCmd = mPendingObjCmdList.valueAt(pendIndex);
            for (final SbpObj cmdObj : arrCmd) {
                if (cmdObj.cmd == 178) {
                    // Math.toIntExact throws ArithmeticException for values outside the int range.
                    final int longValue = Math.toIntExact(intLongValue);
                    AcsLog.d(TAG, "send set obj res from app:" + Long.toHexString(intLongValue)
                            + ", int:" + Integer.toHexString(longValue));
                    sendSbpResponse(objUID, cmdObj.pktId, longValue, 0, null);
                    /*
                     * Remove the posted DATA from queue.
                     */
                    mHandler.removeMessages(MSG_SET_DATA_RES_FRM_APP_TIMEOUT, mSetTimeoutTokens.get(objUID));
                    // The timeout was just removed by this object's token, so the sink gets only
                    // the app's code; the loop ends here because dequeuing may drop the list.
                    removeCommandFromQueue(objUID, cmdObj.cmd);
                    break;
                }
            }
        }
    }

    /**
     * This method handles the cancel command.
     */
    private void handleCancel(final int objUID, final short pktId, final int data) {
        // The lookup returns the canceled command's pktId, or -1 when no such command is queued.
        final short cmdpktId = removeCommandFromQueue(objUID, data);
        if (cmdpktId < 0) {
            AcsLog.e(TAG, "ERROR handleCancel:cmdpktID:" + cmdpktId + " ,objUID:" + Integer.toHexString(objUID));
            sendSbpResponse(objUID, pktId, 268435465, 0, null);
        }
        else {
            // The cancel request's own pktId gets success, and the canceled command's pktId then
            // gets a separate code; a canceled subscription also leaves the subscribed list, which
            // ends its periodic sends.
            sendSbpResponse(objUID, pktId, 0, 0, null);
            if (179 == data) {
                mSubscribedObjectList.remove(objUID);
            }
            AcsLog.d(TAG, "Cancelling cmd:" + Integer.toHexString(data) + " ,pktId:" + cmdpktId);
            sendSbpResponse(objUID, cmdpktId, 268435467, 0, null);

            if (null != mCommonApi) {
                /* Notify SRVR that command is canceled */
                mCommonApi.commandFromSink(180, mServiceInfo.mServiceId, objUID,
                        false);
            }
        }
    }

    public void notifyPresubscription() {
        AcsLog.d(TAG, " notifyPresubscription() Enter");
        // authenticateSubscribeCmd removes rejected objects, shifting later entries down one
        // index, so i-- revisits that index; with A, B, C and B rejected at i = 1, C moves to
        // index 1 and is checked next.
        for (int i = 0; i < mSubscribedObjectList.size(); i++) {
            final int obj = mSubscribedObjectList.keyAt(i);
            final SubObj sobj = mSubscribedObjectList.valueAt(i);
            final boolean isValCmd = authenticateSubscribeCmd(obj);
            if (isValCmd) {
                AcsLog.d(TAG, "Presubscription VALID SUB CMD ");
                notifyCommonApi(179, mServiceInfo.mServiceId,
                        obj, sobj.pktId, true);
            }
            else {
                i--;
            }
        }
        AcsLog.e(TAG, " notifyPresubscription() Exit");

    }

    /**
     * This API sends the data associated with a pktId & cmd to the Sink.
     */
    private void sendSbpResponse(final int objUID, final short pktId, final int cmd, final int numOfElements, final byte[] data) {
        // The length field counts the 15 fixed bytes after it plus the data, and the buffer adds 5
        // for marker and length field; 10 data bytes give length 25 and a 30-byte array.
        final int length = (data != null) ? data.length : 0;
        final int payloadLength = length + 15;
        final ByteBuffer buffer = ByteBuffer.allocate(length + 20);
        buffer.put((byte) -71);
        buffer.putInt(payloadLength);
        buffer.putInt(objUID);
        buffer.putShort(pktId);
        buffer.putInt(cmd);
        buffer.putInt(numOfElements);
        // Data is written only with a positive element count.
        if ((numOfElements > 0) && (null != data)) {
            AcsLog.d(TAG, "data len:" + data.length);
            buffer.put(data);
        }

        buffer.put((byte) -80);

        CdbEndPoint
                .sendServicePayload(mServiceInfo.mServiceId, mServiceInfo.mServiceAccessControl,
                        buffer.array());

    }

    public static void getPrimitiveDataBuffer(final int objUID, final Object object, final ByteBuffer buffer) {
        // Null or non-String objects write nothing; otherwise the buffer needs 9 + 2 × length
        // bytes, so "ab" writes objUID, a tag byte, count 2 and 4 data bytes.
        if ((object != null) && (object instanceof String)) {
            final String stringObj = (String) object;
            byte[] byteArray = new byte[0];
            try {
                byteArray = stringObj.getBytes(SbpSource.CHARSET);
            }
            catch (final UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            buffer.putInt(objUID).put((byte) -111)
                    .putInt(stringObj.length()).put(byteArray);
        }
    }

    /**
     * This is used to set the service info.
     */
    public void setServiceInfo(final CdbServiceInfo serviceInfo) {
        // Must be set before packets arrive, since parsing, forwarding and every reply read
        // mServiceInfo.
        mServiceInfo = serviceInfo;

    }

}
