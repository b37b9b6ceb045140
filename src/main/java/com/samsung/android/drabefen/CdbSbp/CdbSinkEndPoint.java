package com.samsung.android.drabefen.CdbSbp;

import android.os.Message;
import android.util.SparseArray;

import com.samsung.android.drabefen.util.AcsLog;

import java.nio.ByteBuffer;

/**
 * Used only in case of SINK, to handle the communication with the CDB source
 * on the connected client.
 */
public class CdbSinkEndPoint extends CdbEndPoint {

    public static final String TAG = "CdbSinkEndPoint";
    /**
     * Keyed by the 16-bit service id the client announced. A repeated id in a later
     * ServicesSupported message replaces the earlier entry.
     */
    public SparseArray<CdbServiceInfo> mCdbServiceList = new SparseArray<CdbServiceInfo>(5);
    /**
     * Static, so the flag is shared by every sink endpoint. It is cleared by clearClientList and
     * by a ServiceRequest timeout.
     */
    public static boolean mClientCdbSourceExists = false;
    public static long startSvcTime = 0;
    public static final byte CDB_SINK_MAJOR_VERSION = 1;
    public static final byte CDB_SINK_MINOR_VERSION = 1;

    public CdbSinkEndPoint() {
        super(false);
    }//constructor

    /**
     * The clone is shallow: callers can iterate without seeing later puts, but the CdbServiceInfo
     * objects are still shared.
     */
    public SparseArray<CdbServiceInfo> getServiceList() {
        return mCdbServiceList.clone();
    }

    public void clearClientList() {
        mCdbServiceList.clear();
        mClientCdbSourceExists = false;
    }//clearClientList()

    @Override
    public void handleClientAdded() {
        // Goes through mHandler with what 0, the same what that the ServiceRequest timeout and
        // handleServiceSupportedMsg use.
        Message msg = Message.obtain(mHandler, 0, 0xB101, 2, null);
        msg.sendToTarget();
    }//handleClientAdded()

    @Override
    public void handleServiceSupportedMsg(ByteBuffer buffer) {
        AcsLog.d(TAG, "handleServiceSupportedMsg");
        //We received the reply for ServiceSupportedMsg, stop the timer
        mHandler.removeMessages(0);

        // Payload layout: major byte, minor byte, 16-bit service count, then for each service a
        // 16-bit id followed by the fields that extractInfo reads.
        byte clientMajorVersion = buffer.get();
        byte clientMinorVersion = buffer.get();
        short clientNumberOfServices = buffer.getShort();
        AcsLog.d(TAG, "major:" + clientMajorVersion + " ,minor:"
                + clientMinorVersion + " ,num:" + clientNumberOfServices);
        // Each part is checked on its own. If either is newer than this sink, the sink answers 521
        // on service 0 and closes the connection. Equal or older versions are accepted.
        if (clientMajorVersion > CDB_SINK_MAJOR_VERSION
                || clientMinorVersion > CDB_SINK_MINOR_VERSION) {
            sendServiceResponse((short)0, (short) 521);
            //close the connection
            sendByeBye();
            return;
        }//else accept whatever version it wants

        // The count is a signed short. Each pass consumes the id plus extractInfo's bytes, so the
        // buffer must hold all of them.
        for (int i = 0; i < clientNumberOfServices; i++) {
            char serviceId = buffer.getChar();

            CdbServiceInfo cdbServiceInfo = new CdbServiceInfo(serviceId);
            cdbServiceInfo.extractInfo(buffer);
            mCdbServiceList.put(serviceId, cdbServiceInfo);
        }//for all services in msg

        // Set only after the list is filled. startService and stopService send nothing while this
        // is false.
        mClientCdbSourceExists = true;
        //inform the UI thread
        mNotify.obtainMessage(3, 1, -1).
                sendToTarget();
    }//handleServiceSupportedMsg()

    /* Sent by SINK when connected to source*/
    public void requestSupportedServices() {
        AcsLog.d(TAG, "requestSupportedServices");
        // 6 bytes = 2 type + 2 length + major + minor.
        ByteBuffer buffer = ByteBuffer.allocate(6);
        buffer.putShort((short) 0xB101);//service request
        buffer.putShort((short) 2);//root message length
        buffer.put((byte) CDB_SINK_MAJOR_VERSION);
        buffer.put((byte) CDB_SINK_MINOR_VERSION);
        mTcpServer.sendData(buffer);

        // Arms a 5 s timeout with what 0 and arg1 0xB101. handleServiceSupportedMsg cancels it
        // with removeMessages(0); otherwise sinkTimeOutOccured clears mClientCdbSourceExists.
        Message msg = mHandler.obtainMessage(0, 0xB101, 1, this);
        mHandler.sendMessageDelayed(msg, 5000L);
    }//requestSupportedServices()

    /**
     * Also refused while any message with what == serviceId is pending, i.e. while an earlier
     * start or stop for this id is still waiting for its reply.
     */
    public void startService(int serviceId, int serviceMode, int netState) {
        if (mClientCdbSourceExists == false
                || mHandler.hasMessages(serviceId)) {
            AcsLog.e(TAG, "There is no CDB Source on Client side or :"
                        + mHandler.hasMessages(serviceId));
            return;
        }//else okay do start service

        // 8 bytes: 4-byte header, 16-bit id, then one byte each for mode and network state. The
        // int arguments keep only their low 16 bits or low 8 bits.
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.putShort((short) 0xB103);//service start
        buffer.putShort((short) 4);//root message length
        buffer.putShort((short) serviceId);
        buffer.put((byte) serviceMode);
        buffer.put((byte) netState);
        mTcpServer.sendData(buffer);
        // Static and shared by all services, so the two-minute deadline in handleServiceResponse
        // counts from the latest start of any service.
        startSvcTime = System.currentTimeMillis();//record the service start time
        //5 seconds on send
        Message msg = mHandler.obtainMessage(serviceId, 0xB103, 1,
                this);
        // Both timeouts use what == serviceId, so one removeMessages(serviceId) cancels them
        // together.
        mHandler.sendMessageDelayed(msg, 5000L);

        //This is to avoid the timeout if user enters the passcode late
        msg = mHandler.obtainMessage(serviceId, 0xB103, 1, this);
        // Whichever timeout fires first runs sinkTimeOutOccured's stop-and-fail path, and that
        // path removes the other.
        mHandler.sendMessageDelayed(msg, 120000L);
    }//startService()

    public void stopService(int serviceId) {
        if (mClientCdbSourceExists == false
                || mHandler.hasMessages(serviceId)) {
            AcsLog.e(TAG, "There is no CDB Source on Client side or: " 
                        + mHandler.hasMessages(serviceId));
            return;
        }//else okay do stop service

        // 6 bytes: 4-byte header plus the 16-bit service id.
        ByteBuffer buffer = ByteBuffer.allocate(6);
        buffer.putShort((short) 0xB104);//service stop
        buffer.putShort((short) 2);//root message length
        buffer.putShort((short) serviceId);
        mTcpServer.sendData(buffer);
        Message msg = mHandler.obtainMessage(serviceId, 0xB104, 1, this);
        // arg1 0xB104 is ignored by sinkTimeOutOccured. This message only blocks further start or
        // stop calls for this id until it fires or a reply removes it.
        mHandler.sendMessageDelayed(msg, 5000L);
    }//stopService

    public void sinkTimeOutOccured(final Message msg) {
        AcsLog.d(TAG, "timeOutOccured for :" + msg.arg1);
        // arg1 carries the command whose reply never came. Only 0xB101 and 0xB103 trigger action.
        switch (msg.arg1) {
            case 0xB101:
                //TODO: close the connection, currently assuming the connection is already
                //closed
                mClientCdbSourceExists = false;
                break;
            case 0xB103:
                //use mHandler as well, to get rid of all the messages with ID msg.what,
                //before stopping it
                if (mHandler.hasMessages(msg.what)) {
                    // Must run before stopService, which sends nothing while any message with this
                    // what is still queued.
                    mHandler.removeMessages(msg.what);
                }
                //send stop service to source
                stopService(msg.what);
                // The app is told "not running" right away; the stop reply is not awaited.
                sendStartServiceResponse(msg.what, false);
                break;
            default:
                break;
        }
    }//timeOutOccured()

    @Override
    public void handleServiceResponse(int svcId, int resVal) {
        // Any reply for a service cancels all its pending timeouts, start and stop alike, before
        // the switch decides whether to rearm them.
        mHandler.removeMessages(svcId);
        AcsLog.d(TAG, "handleServiceResponse id:" + svcId + " ,res:" + resVal);

        switch (resVal) {
            // Both values mean running. The source answers 257 when the service was already
            // started.
            case 257:
            case 1:
                AcsLog.d(TAG, "Service is running");
                sendStartServiceResponse(svcId, true);
                break;

            case 16:
                //service will be started later, check again after 5 seconds
                Message msg = mHandler.obtainMessage(svcId, 0xB103, 1, this);
                mHandler.sendMessageDelayed(msg, 5000L);
                /*final timeout, two minutes counted from the time the service
                start was sent*/
                msg = mHandler.obtainMessage(svcId, 0xB103, 1, this);
                // Time left until the two-minute deadline. For example, a start sent 30000 ms ago
                // gives 120000 - 30000 = 90000 ms. A negative result fires at once.
                mHandler.sendMessageDelayed(msg, 
                    120000L - (System.currentTimeMillis() - startSvcTime));

                break;

            // Each of these ends the start attempt as failed for the app's SbpSink. 517 is what
            // the source sends for an unknown id.
            case 513:
            case 519:
            case 522:
            case 517:
            case 516:
                AcsLog.d(TAG, "launch failed:" + resVal);
                sendStartServiceResponse(svcId, false);
                break;

            case 2:
            case 258:
            case 514:
                AcsLog.d(TAG, "Stop service res:" + resVal);
                break;

            case 515:
                AcsLog.d(TAG, "service reset");
                break;

            case 518:
                AcsLog.d(TAG, "service wrong SAC");
                //close the service running
                stopService(svcId);
                break;

            case 523:
                AcsLog.e(TAG, "Service unsupported format");
                break;

            // This reply closes the whole connection, not just this service.
            case 520:
                sendByeBye();
                break;

            default:
                break;
        }//switch responce value
    }//handleServiceResponse()

    /**
     * Does nothing if the id was never announced or has no SbpSink.
     */
    private void sendStartServiceResponse(int svcId, boolean isSvcRunning) {
        CdbServiceInfo cdbServiceInfo = mCdbServiceList.get(svcId);
        if (cdbServiceInfo != null) {
            SbpSink sbpSink = cdbServiceInfo.mSbpSink;
            if (sbpSink != null) {
                sbpSink.startServiceResponse(isSvcRunning);
            }
        }
    }//sendStartServiceResponse()

    @Override
    public void handleServicePayload(int svcId, int uid, ByteBuffer buffer) {
        CdbServiceInfo cdbServiceInfo = mCdbServiceList.get(svcId);
        if (cdbServiceInfo != null) {
            SbpSink sbpSink = cdbServiceInfo.mSbpSink;
            if (sbpSink != null) {
                // Payload for a sink that has not started is answered with 258, the code the
                // source uses when asked to stop a service that is not running.
                if (sbpSink.mServiceStarted) {
                    sbpSink.handleServicePayload(uid, buffer);
                } else {
                    sendServiceResponse((short) svcId, (short) 258);
                }
            } else {
                AcsLog.e(TAG, "ERROR no sbp sink initialized for this service");
            }
        } else {
            AcsLog.e(TAG, "ERROR in handleServicePayload, couldn't found service id");
        }
    }//handleServicePayload()
}//class
