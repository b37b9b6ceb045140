/*
 * Decodes object responses received by a GPS sink service into Bundles for the common API.
 * handleObjResponse recognises two object uids and walks their children as a uid, a type byte and
 * a value, checking each type byte and the closing byte. When everything matches it passes a
 * Bundle of per-field Bundles to notifyCommonApi with success. On a mismatch it stops the service
 * and reports failure with no data. Timeout messages on the handler built by initializeHandler are
 * only logged.
 */
package com.samsung.android.drabefen.CdbSbp;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.drabefen.util.AcsLog;

import java.nio.ByteBuffer;

public class GpsSinkService extends SbpSink {
    public static final String mName = "com.drabefen.GPS";
    /**
     * Fixed per instance; it is used both to stop the service and to tag each common API report.
     */
    public final int mServiceId;
    public static final String TAG = "GpsSinkService";

    public GpsSinkService(int svcId) {
        mServiceId = svcId;
    }

    @Override
    public void setObject(int len, int objUid, Bundle data) {
    }

    @Override
    public void handleObjResponse(ByteBuffer buffer, int objUid) {
        AcsLog.d(TAG, "handleObjResponse received objUid:" + objUid);
        // Every response starts with a child count; only the NMEA branch uses it, and the
        // descriptor branch reads exactly one child.
        int len = buffer.getInt();// Num of children
        int dataType = 0;
        boolean serviceError = false;
        Bundle obj = null, data = null, timeStamp = null;
        int endOfObj = 0;
        int uid = 0;
        // Handling NMEA object
        if (objUid == NMEA.UID) {
            AcsLog.d(TAG, "NMEA obj");
            NMEA gpsObj = new NMEA();
            // A child with an unknown uid or type ends the loop at once. Children may arrive in
            // either order, and a repeated uid overwrites the earlier value. With a count of 0,
            // the Bundle carries a null byte array and timestamp 0.
            for (int i = 0; i < len; i++) {
                uid = buffer.getInt();
                if (uid == NMEA.timeUid) {
                    dataType = 0xFF & buffer.get();
                    if (dataType == 134) {
                        gpsObj.timeStamp = buffer.getLong();
                    } else {
                        AcsLog.e(TAG, "ERROR data_type mismatch in NMEA obj timestamp:"
                                + Integer.toHexString(dataType));
                        serviceError = true;
                        break;
                    }
                } else if (uid == NMEA.dataUid) {
                    dataType = 0xFF & buffer.get();
                    if (dataType == 144) {
                        int nmeaLen = buffer.getInt();
                        // The length is checked against the bytes left before allocating, so a
                        // negative or oversized length fails the object instead of throwing from
                        // new or get.
                        if (nmeaLen < 0 || nmeaLen > buffer.remaining()) {
                            AcsLog.e(TAG, "ERROR invalid data length in NMEA obj:"
                                    + nmeaLen);
                            serviceError = true;
                            break;
                        }
                        gpsObj.data = new byte[nmeaLen];
                        buffer.get(gpsObj.data);
                    } else {
                        AcsLog.e(TAG, "ERROR data_type mismatch in NMEA obj:"
                                + Integer.toHexString(dataType));
                        serviceError = true;
                        break;
                    }
                } else {
                    AcsLog.e(TAG, "ERROR NMEA UID mismatch");
                    serviceError = true;
                    break;
                }
            }
            // The closing byte is read even after an error break, so the buffer must still hold a
            // byte or get throws BufferUnderflowException; after an error its value is not
            // checked.
            endOfObj = 0xFF & buffer.get();
            if (!serviceError && endOfObj != 176) {
                AcsLog.e(TAG, "ERROR end byte mismatch");
                serviceError = true;
            }
            if (serviceError) {
                // The service is stopped before the report, so the failure reaches the common API
                // with a null data object.
                stopService(mServiceId);
                notifyCommonApi(177,
                        mServiceId, NMEA.UID, false,
                        null);
            } else {
                // pack the received values, keyed by their UIDs, and pass
                // them on to the common API
                obj = new Bundle();
                data = new Bundle();
                timeStamp = new Bundle();
                data.putByteArray("VALUE", gpsObj.data);
                timeStamp.putLong("VALUE", gpsObj.timeStamp);
                obj.putBundle("0x144a776f", data);
                obj.putBundle("0x59413fd1", timeStamp);
                notifyCommonApi(177,
                        mServiceId, NMEA.UID, true,
                        obj);
            }
        }
        else if (objUid == NMEA_desc.UID) {
            AcsLog.d(TAG, "NMEA_DESC obj");
            NMEA_desc gpsDesc = new NMEA_desc();
            // Reads the single supported-sentences child directly, without a loop.
            int suppUid = buffer.getInt();
            if (suppUid == NMEA_desc.suppSentUid) {
                dataType = 0xFF & buffer.get();
                if (dataType == 133) {
                    gpsDesc.supportedSentences = buffer.getInt();
                } else {
                    AcsLog.e(TAG,
                            "ERROR data_type mismatch in NMEA_DESC obj supportedSentences:"
                                    + Integer.toHexString(dataType));
                    serviceError = true;
                }
            } else {
                serviceError = true;
                AcsLog.e(TAG, "ERROR NMEA_desc supportedSentences UID mismatch");
            }
            endOfObj = 0xFF & buffer.get();
            if (!serviceError && endOfObj != 176) {
                serviceError = true;
                AcsLog.e(TAG, "ERROR end byte mismatch");
            }
            if (serviceError) {
                stopService(mServiceId);
                notifyCommonApi(177,
                        mServiceId, NMEA_desc.UID, false, null);
            } else {
                // pack the received value, keyed by its UID, and pass it on
                // to the common API
                obj = new Bundle();

                Bundle d = new Bundle();
                d.putInt("VALUE", gpsDesc.supportedSentences);

                obj.putBundle("0x6e72b167", d);
                notifyCommonApi(177,
                        mServiceId, NMEA_desc.UID, true, obj);

            }
        } else {
            // An unknown object uid is only logged; the service keeps running and nothing is
            // reported.
            AcsLog.d(TAG, "ERROR received unexpected objUid:" + Integer.toHexString(objUid));
        }
    }


    @Override
    public void initializeHandler() {
        // The handler runs on the calling thread's Looper, so this must be called on a thread that
        // has one. An arg2 of 1 marks a timeout, and what and arg1 are logged as object and
        // command.
        mHandler = new SinkHandler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.arg2 == 1) { // timeout
                    AcsLog.e(TAG, "ERROR timeout occured for obj:"
                            + Integer.toHexString(msg.what)
                            + " ,cmd:" + Integer.toHexString(msg.arg1));
                }
            }
        };
    }

    /**
     * Holds the wire uid constants that are compared against ints read from the buffer, plus
     * fields for the decoded values.
     */
    static class NMEA_desc {
        public static final int UID = -1660374627;
        public static final int suppSentUid = 1853010279;
        public int supportedSentences;

        public NMEA_desc() {
        }
    }

    static class NMEA {
        public static final int UID = 179062080;
        public static final int dataUid = 340424559;
        public static final int timeUid = 1497448401;
        public byte[] data;
        public long timeStamp;

        public NMEA() {
        }
    }
}
