/*
 * Acts as the source side of the CDB protocol. It keeps a process-wide table of registered
 * services, advertises that table to the connected sink, and answers the sink's service request,
 * start and stop messages with response codes. Registering or unregistering an app changes the
 * table and at once re-sends the whole services-supported message, so the sink's view follows each
 * change. Start and stop flip each entry's mServiceStarted flag, which chooses between first-time
 * and repeat codes, while timer messages on mHandler drive a repeating pending response and a
 * final failure response.
 */
package com.samsung.android.drabefen.CdbSbp;

import android.os.Message;
import android.util.SparseArray;

import com.samsung.android.drabefen.commonapi.CommonAPIService;
import com.samsung.android.drabefen.util.AcsLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class CdbSourceEndPoint extends CdbEndPoint {

    public final String TAG = "CdbSourceEndPoint";
    /**
     * These values double as the arg1 tags that sourceTimeOutOccured switches on, so they must
     * stay distinct; the first is also the delay used when that timer re-posts itself.
     */
    public static final int CDB_SOURCE_RESPONSE_WAIT_MILLI = 4500;
    public static final int CDB_SOURCE_RESPONSE_FAILED_WAIT_MILLI = 119000;

    /*
     * Services registered by the apps, keyed by service id, so that the
     * ServicesSupported message can be sent. List<> is not used as we need to
     * avoid a single service being added as two entries, accidently
     */
    public static SparseArray<CdbServiceInfo> mCdbServiceList = 
                    new SparseArray<CdbServiceInfo>(5);
    public static final byte CDB_SOURCE_MAJOR_VERSION = 1;
    public static final byte CDB_SOURCE_MINOR_VERSION = 1;

    public CdbSourceEndPoint() {
        super(true);
    }// constructor

    /**
     * The table is static, so clearing it affects every instance, and later services-supported
     * messages announce no services until apps register again.
     */
    public void clearClientList() {
        mCdbServiceList.clear();
    }// clearClientList()

    /**
     * The source starts no exchange here; it waits for the sink's service request.
     */
    @Override
    public void handleClientAdded() {
    }// handleClientAdded()

    /**
     * SparseArray.put replaces an entry with the same id, so registering one id twice leaves a
     * single entry holding the latest info.
     */
    public static void addSupportedServices(int ID, final CdbServiceInfo svcInfo) {
        mCdbServiceList.put(ID, svcInfo);
    }// addSupportedServices()

    public static void removeService(int ID) {
        mCdbServiceList.remove(ID);
    }// removeService()

    /**
     * Builds the message from two header shorts (type and length), the major and minor version
     * bytes, a service count short and each service's packed bytes. The length covers everything
     * after the 4-byte header: it starts at 4 for the version and count fields and adds each
     * packed buffer's position. For example, two services packing 10 and 6 bytes give a length of
     * 20 and a 24-byte buffer.
     */
    private void sendServicesSupported() {
        int numOfSupportedServices = mCdbServiceList.size();
        int payloadLength = 4;// maj. minor., number of services(short).
        ArrayList<ByteBuffer> buffers = new ArrayList<ByteBuffer>(
                numOfSupportedServices);
        if (numOfSupportedServices >= 0) {
            for (int i = 0; i < numOfSupportedServices; i++) {
                CdbServiceInfo svcInfo = mCdbServiceList.valueAt(i);
                if (svcInfo != null) {
                    ByteBuffer buffer = svcInfo.packAsByteArray();
                    payloadLength += buffer.position();
                    buffers.add(buffer);
                    AcsLog.d(TAG, "sendServicesSupported length:"
                            + payloadLength);
                }
            }
        }

        ByteBuffer buffer = ByteBuffer.allocate(payloadLength + 4);// SBP-Header
                                                                   // type:2,
                                                                   // length:2
        buffer.putShort((short) 0xB102);// services supported
        buffer.putShort((short) payloadLength);
        buffer.put((byte) CDB_SOURCE_MAJOR_VERSION);
        buffer.put((byte) CDB_SOURCE_MINOR_VERSION);
        buffer.putShort((short) numOfSupportedServices);
        for (ByteBuffer b : buffers) {
            buffer.put(b.array());
        }

        // The UI is notified only after the list has gone out; what 3 with arg1 2 marks the source
        // side, while the sink endpoint uses arg1 1.
        mTcpServer.sendData(buffer);
        /*
         * Update the service list to UI once this is sent
         */
        mNotify.obtainMessage(3,
                2, -1).sendToTarget();
    }// sendServicesSupported()

    /**
     * The service is added before sending, so it already appears in the advertised list.
     */
    public void handleRegisterApp(int svcId, CdbServiceInfo svcInfo) {
        addSupportedServices(svcId, svcInfo);
        sendServicesSupported();
    }// handleRegisterApp()

    /**
     * A running service is stopped through its SbpSource, and the sink is sent code 516, before
     * the entry is removed; after removal the source could no longer be reached through the table.
     * An unknown id still causes the list to be re-sent.
     */
    public void handleUnRegisterApp(int svcId) {
        CdbServiceInfo cdbSvcInfo = mCdbServiceList.get(svcId);
        if (cdbSvcInfo != null && cdbSvcInfo.mServiceStarted) {
            cdbSvcInfo.mServiceStarted = false;
            // call sbp source to stop
            cdbSvcInfo.mSbpSource.handleStopService();
            sendServiceResponse((short) svcId, (short) 516);
        }
        removeService(svcId);
        sendServicesSupported();
    }// handleUnRegisterApp()

    /**
     * The buffer must sit just past the header. Each version byte is compared on its own, so sink
     * 1.2 is rejected (minor 2 > 1), and so is 0.5 despite its lower major. A rejection sends code
     * 521 for service 0, then bye-bye, and no list.
     */
    public void handleServiceRequest(ByteBuffer buffer) {
        byte clientMajorVersion = buffer.get();
        byte clientMinorVersion = buffer.get();
        AcsLog.d(TAG, "sinkMajor" + clientMajorVersion + " ,sinkMinor:"
                + clientMinorVersion);
        if (clientMajorVersion > CDB_SOURCE_MAJOR_VERSION
                || clientMinorVersion > CDB_SOURCE_MINOR_VERSION) {
            sendServiceResponse((short) 0, (short) 521);
            // close the connection
            sendByeBye();
            return;
        }// else accept whatever version it wants

        // Sending services-supported
        sendServicesSupported();
    }// handleServiceRequest()

    public void handleStartService(ByteBuffer buffer) {
        AcsLog.d(TAG, "handleStartService from sink");
        // Masking reads the id as unsigned, so a raw short of -1 becomes 65535 and can match keys
        // above 32767.
        int serviceId = buffer.getShort() & 0xFFFF;
        CdbServiceInfo cdbServiceInfo = mCdbServiceList.get(serviceId);
        if (cdbServiceInfo != null) {
            // A first start marks the entry, answers 1 and reports to CommonAPIService. A repeat
            // start only answers 257, and an unknown id answers 517.
            if (!cdbServiceInfo.mServiceStarted) {
                AcsLog.d(TAG, "sending service started response");
                cdbServiceInfo.mServiceStarted = true;
                // send service running
                sendServiceResponse((short) serviceId,
                        (short) 1);
                CommonAPIService.getCommonAPIService()
                        .responseFromSource(1, (short)serviceId, -1, true, null);
            } else {
                sendServiceResponse((short) serviceId,
                        (short) 257);
            }
        } else {
            AcsLog.e(
                    TAG,
                    "ERROR Service does not exist:"
                            + String.format("%04X", serviceId));
            sendServiceResponse(
                    (short) serviceId,
                    (short) 517);
        }
    }// handleStartService()

    /**
     * Mirrors handleStartService. A running service is stopped through its SbpSource, answered
     * with 2 and reported; an idle one gets 258 and an unknown id gets 517.
     */
    public void handleStopService(ByteBuffer buffer) {
        int serviceId = buffer.getShort() & 0xFFFF;
        AcsLog.d(TAG, "handleStopService from sink : " + Integer.toHexString(serviceId));
        CdbServiceInfo cdbServiceInfo = mCdbServiceList.get(serviceId);
        if (cdbServiceInfo != null) {
            if (cdbServiceInfo.mServiceStarted) {
                cdbServiceInfo.mServiceStarted = false;
                cdbServiceInfo.mSbpSource.handleStopService();
                sendServiceResponse((short) serviceId,
                        (short) 2);
                CommonAPIService.getCommonAPIService()
                        .responseFromSource(1, (short)serviceId, -1, false, null);
            } else {
                sendServiceResponse((short) serviceId,
                        (short) 258);
            }
        } else {
            AcsLog.e(
                    TAG,
                    "ERROR StopService ID does not exist:"
                            + String.format("%04X", serviceId));
            sendServiceResponse((short) serviceId,
                    (short) 517);
        }
    }// handleStopService()

    /**
     * The source only logs responses from the sink; no state changes.
     */
    @Override
    public void handleServiceResponse(int svcId, int resVal) {
        AcsLog.d(TAG, "handleServiceResponse:" + svcId + ", resVal:"
                + Integer.toHexString(resVal));
    }// handleServiceResponse()

    /**
     * Payloads are forwarded whether or not mServiceStarted is set.
     */
    public void handleServicePayload(int svcId, int uid, ByteBuffer buffer) {
        CdbServiceInfo cdbServiceInfo = mCdbServiceList.get(svcId);
        if (cdbServiceInfo != null) {
            SbpSource sbpSource = cdbServiceInfo.mSbpSource;
            if (sbpSource != null) {
                sbpSource.handleServicePayload(uid, buffer);
            } else {
                AcsLog.e(TAG,
                        "As no sbp source initialized for this service:"
                        + Integer.toHexString(svcId));
            }
        } else {
            AcsLog.e(TAG,
                    "ERROR in handleServicePayload, couldn't found service id:"
                            + Integer.toHexString(svcId));
        }
    }// handleServicePayload()

    /**
     * msg.what carries the service id and arg1 selects the timer kind. The short timer re-posts
     * itself every 4500 ms with the same what and arg1 and sends code 16 each time, so the sink
     * keeps getting a pending response until those messages are removed. The long timer removes
     * every pending message for that id, including the repeating one, then sends 513.
     */
    public void sourceTimeOutOccured(final Message msg) {
        short serviceId;
        int result;
        // Any other arg1 value matches no case and is ignored.
        switch (msg.arg1) {
            case CDB_SOURCE_RESPONSE_WAIT_MILLI:
                AcsLog.d(TAG, "5 sec timeout for service:0x"
                        + Integer.toHexString(msg.what));
                // keep sending service-response periodically till the
                // service is started or times out
                Message msg_new = mHandler.obtainMessage(msg.what,
                        CdbSourceEndPoint.CDB_SOURCE_RESPONSE_WAIT_MILLI, (int) 1); 
                mHandler.sendMessageDelayed(msg_new,
                        CdbSourceEndPoint.CDB_SOURCE_RESPONSE_WAIT_MILLI);
                serviceId = (short) msg.what;
                result = 16;
                sendServiceResponse(serviceId, (short) result);
                break;
            case CDB_SOURCE_RESPONSE_FAILED_WAIT_MILLI:
                AcsLog.d(TAG, "2 min timeout for service:0x"
                        + Integer.toHexString(msg.what));
                mHandler.removeMessages(msg.what);
                serviceId = (short) msg.what;
                result = 513;
                sendServiceResponse(serviceId, (short) result);
                break;
        }
    }// sourceTimeOutOccured()
}// class
