/*
 * Decodes car-data object responses for one sink service and passes each decoded object on as a
 * Bundle. handleObjResponse reads an element count and picks the holder that matches the object
 * UID. The holder parses its elements from the shared ByteBuffer, a trailing end marker is
 * checked, and the holder's Bundle goes to notifyCommonApi. The holders are created in
 * initializeHandler and overwritten in place by each response, so every Bundle shows the latest
 * values received. CarInfo parses its nested Identification data by calling that parser on the
 * same buffer, so each parser must consume exactly its own bytes for the next read to line up.
 */
package com.samsung.android.drabefen.CdbSbp;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.drabefen.util.AcsLog;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class CarDataService extends SbpSink {
    public static final String TAG = "CarDataService";
    /**
     * Format for UIDs in logs and as Bundle keys: an int becomes "0x" plus eight uppercase hex
     * digits, with negative UIDs in two's complement (for example -1 gives 0xFFFFFFFF).
     */
    public static final String HEX_STR = "0x%08X";
    public static final String mName = "com.drabefen.cardataservice";
    final public int mServiceId;
    public CarData mCarData;
    public CarInfo mCarInfo;
    public CarData.CarDrivingInfo mCarDrivingInfo;

    public CarDataService(int serviceId) {
        mServiceId = serviceId;
    }

    @Override
    public void handleObjResponse(ByteBuffer bb, int objid) {

        AcsLog.d(TAG, "handleObjResponse received objUid:" + objid);

        // The first int is the element count that the chosen holder expects, not a byte length. It
        // is read before the UID check, so it is consumed even for an unknown UID.
        int len = bb.getInt();
        IDeserializeData objSerializer = null;

        if (objid == CarInfo.carInfoUID) {
            objSerializer = mCarInfo;
        } else if (objid == -498850215) { // CarData obj
            objSerializer = mCarData;
        } else if (objid == 1764398342) { // CarDrivingInfo obj
            objSerializer = mCarDrivingInfo;
        } else {
            AcsLog.e(TAG, "ERROR received unknown UID in " + TAG + ":"
                    + String.format(HEX_STR, objid));
        }

        // The holders stay null until initializeHandler runs, so a response received before then
        // is read only up to its count and is not forwarded; an unknown UID takes the same path.
        if (null != objSerializer) {
            objSerializer.deserializeData(bb, len);
            // Object data must be followed by the END_C marker
            final int c = bb.get() & 0xff;
            // The marker byte is read unsigned through & 0xff so it can be compared with 176; a
            // mismatch is only logged and the Bundle is still sent.
            if (c != 176) {
                AcsLog.e(TAG, "END_C mismatch");
            }
            Bundle b = objSerializer.getAsBundle();
            notifyCommonApi(177, mServiceId, objid, true, b);
        }
    }

    @Override
    public void initializeHandler() {
        // The handler is built on the calling thread's looper, so initializeHandler must run on a
        // thread that has a Looper. After the base handling, a message with arg2 == 1 counts as a
        // timeout and is logged with its what and arg1 values.
        mHandler = new SinkHandler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.arg2 == 1) {
                    AcsLog.e(TAG, "ERROR timeout occured for obj:"
                            + String.format(HEX_STR, msg.what)
                            + " ,cmd:" + String.format(HEX_STR, msg.arg1));
                }
            }
        };
        // Because the holders are created here, every later response overwrites these same
        // instances.
        mCarData = new CarData(true);
        mCarInfo = new CarInfo();
        mCarDrivingInfo = new CarData.CarDrivingInfo();
    }

    @Override
    public void setObject(int objId, int len, Bundle reqData) {
        super.setObject(objId, len, reqData);
    }

    /**
     * Car identification record of up to six tagged elements: five UTF-16 strings and one short
     * year, each stored in the field matching its element UID.
     */
    private static class Identification implements IDeserializeData {
        public static final int identificationUID = 482789523;
        final public static int vinUID = 576980566;
        final public static int wmiUID = 585504462;
        final public static int modelUID = 1553215268;
        final public static int brandUID = -74489854;
        final public static int vehicleTypeUID = -456480447;
        final public static int yearUID = -415313790;
        final public static int MAX_IDENTIFICATION_ELEMENTS = 6;

        public String VIN;
        public String WMI;
        public String model;
        public String brand;
        public String VehicleType;
        public short year;

        @Override
        public int deserializeData(ByteBuffer bb, int len) {

            // len is the element count; a count above six is skipped without reading any bytes.
            if (len <= MAX_IDENTIFICATION_ELEMENTS) {
                AcsLog.d(TAG, "Identification obj have elements:" + len);
                // fetching elements from Car Identification
                for (int i = 0; i < len; i++) {
                    // Each element is a four-byte UID followed by a one-byte type tag, read
                    // unsigned.
                    int identId = bb.getInt();
                    AcsLog.d(TAG, "Identification uid:" + String.format(HEX_STR, identId));
                    // fetching value of each element
                    int data_type = bb.get() & 0xff;
                    if (data_type == 145) {
                        // Element is string. So save it to member
                        int strlen = bb.getInt();
                        // strlen counts UTF-16 code units, so the value takes strlen * 2 bytes; a
                        // 17-character VIN has strlen 17 and takes 34 bytes. A negative count, or
                        // one needing more bytes than remain, stops parsing and keeps the fields
                        // set so far.
                        if (strlen < 0 || strlen > bb.remaining() / 2) {
                            AcsLog.e(TAG, "ERROR Identification invalid string length:" + strlen);
                            return 0;
                        }
                        byte strval[] = new byte[strlen * 2];
                        bb.get(strval);
                        // Java's UTF-16 decoder follows a byte-order mark if one is present and
                        // otherwise reads big-endian.
                        String val = new String(strval, Charset.forName("UTF-16"));
                        AcsLog.d(TAG, "Identification:val: " + val + ":" + strlen);
                        switch (identId) {
                            case Identification.vinUID:
                                VIN = val;
                                break;
                            case Identification.wmiUID:
                                WMI = val;
                                break;
                            case Identification.modelUID:
                                model = val;
                                break;
                            case Identification.brandUID:
                                brand = val;
                                break;
                            case Identification.vehicleTypeUID:
                                VehicleType = val;
                                break;
                            // The value bytes of an unknown string UID are already consumed, so
                            // parsing goes on with the next element.
                            default:
                                AcsLog.e(TAG, "ERROR received unknown data in Identification"
                                        + " class");
                        }
                    } else if (data_type == 132) {
                        // Element is short so we don't need length
                        short shortVal = bb.getShort();
                        // A short element is two bytes with no length prefix. Only yearUID is
                        // stored; other short elements are read and dropped.
                        if (identId == Identification.yearUID) {
                            year = shortVal;
                        }
                        AcsLog.d(TAG, "Identification received short val:" + year);
                    } else {
                        AcsLog.e(TAG, "ERROR Identification received unknown subtype:"
                                + String.format(HEX_STR, data_type));
                    }
                } // for
            }

            return 0;
        }

        @Override
        public Bundle getAsBundle() {
            // Each element goes into a child Bundle under "VALUE", keyed by its UID in HEX_STR
            // form. Fields never received go in as null strings, or as a year of 0.
            Bundle bundle = new Bundle();
            bundle.putInt("UID", identificationUID);
            Bundle vin = new Bundle();
            vin.putString("VALUE", VIN);
            Bundle wmi = new Bundle();
            wmi.putString("VALUE", WMI);
            Bundle model = new Bundle();
            model.putString("VALUE", this.model);
            Bundle brand = new Bundle();
            brand.putString("VALUE", this.brand);
            Bundle vehicle = new Bundle();
            vehicle.putString("VALUE", this.VehicleType);
            Bundle year = new Bundle();
            year.putShort("VALUE", this.year);

            bundle.putBundle(String.format(HEX_STR, vinUID), vin);
            bundle.putBundle(String.format(HEX_STR, wmiUID), wmi);
            bundle.putBundle(String.format(HEX_STR, vehicleTypeUID), vehicle);
            bundle.putBundle(String.format(HEX_STR, brandUID), brand);
            bundle.putBundle(String.format(HEX_STR, modelUID), model);
            bundle.putBundle(String.format(HEX_STR, yearUID), year);
            return bundle;
        }
    }

    /**
     * Car info container: an optional nested Identification struct and an eight-byte timestamp,
     * each introduced by its object ID.
     */
    private static class CarInfo implements IDeserializeData {
        public static final int carInfoUID = -784400323; // CarInfo obj
                                                         // signature = signature
                                                         // in message

        public final static int timeStampUid = 1497448401;
        public Identification identification;
        public long timeStamp;

        @Override
        public int deserializeData(ByteBuffer bb, int len) {
            // len is the element count, and each element starts with a four-byte object ID.
            int elements = len;
            // Retrieve app list elements
            for (int i = 0; i < elements; i++) {
                AcsLog.d(TAG, "CarInfo elements:" + elements);
                int objId = bb.getInt();
                if (objId == Identification.identificationUID) {
                    int data_type = bb.get() & 0xff;
                    // Tag 161 introduces a nested struct: its own element count, then
                    // Identification elements, then an end byte that must be 0x81, which is only
                    // logged if it differs. A fresh Identification replaces any earlier one, so
                    // values from earlier responses are not merged.
                    if (data_type == 161) {
                        identification = new Identification();
                        int strlen = bb.getInt();
                        identification.deserializeData(bb, strlen);
                        data_type = bb.get() & 0xff;
                        if (data_type != 0x81) {
                            AcsLog.e(TAG, "ERROR Identification struct couldn't found "
                                    + "END");
                        }
                        AcsLog.d(TAG, "Found CarInfo.Identification");
                    }
                } else if (objId == timeStampUid) {
                    int data_type = bb.get() & 0xff;
                    // The timestamp tag must be 134. Any other tag stops parsing before the long
                    // is read, so the previous timestamp is kept.
                    if (data_type != 134) {
                        AcsLog.e(TAG, "ERROR data_type mismatch in CarInfo obj timestamp:"
                                + String.format(HEX_STR, data_type));
                        return 0;
                    }
                    timeStamp = bb.getLong();
                }
            }
            return 0;
        }

        @Override
        public Bundle getAsBundle() {
            // The Identification child is included only once one has been parsed; the timestamp
            // child is always present and reads 0 until one is received.
            Bundle bundle = new Bundle();
            bundle.putInt("UID", carInfoUID);
            if (identification != null) {
                Bundle ident = identification.getAsBundle();
                bundle.putBundle(String.format(HEX_STR, Identification.identificationUID), ident);
            }
            Bundle ts = new Bundle();
            ts.putLong("VALUE", timeStamp);
            bundle.putBundle(String.format(HEX_STR, timeStampUid), ts);
            return bundle;
        }
    }
}
