/*
 * Decodes a tagged binary record of vehicle readings from a ByteBuffer into per-struct objects,
 * then turns what arrived into nested Android Bundles keyed by hex uid strings. Each top-level
 * element is a 4-byte uid followed by a type byte. CarData hands a struct element to the
 * IDeserializeData registered under its uid in mUIDStructMap, and it stores a 64-bit element as
 * the timestamp. Each nested struct class parses its own fields the same way and builds its own
 * Bundle. getAsBundle must follow deserializeData: it emits only the structs recorded since its
 * previous call, then clears that record. CarDrivingInfo decodes a separate record with two of
 * these structs.
 */
package com.samsung.android.drabefen.CdbSbp;

import android.os.Bundle;
import android.util.SparseArray;

import com.samsung.android.drabefen.CdbSbp.SbpSink.IDeserializeData;
import com.samsung.android.drabefen.util.AcsLog;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * object respresentation of CarData serialized object.
 * object used for recieving and holding data received
 * from remote device.
 *
 */
public class CarData implements SbpSink.IDeserializeData {

    /**
     * Upper bound on the number of top-level elements that one deserializeData call accepts; a
     * larger count is rejected whole. The full map holds 22 structs, 15 registered in the
     * constructor and 7 in buildCommonObj. Those 22 plus the timestamp element make 23.
     */
    public final static int MAX_ELEMENTS = 23;

    /**
     * Uids of structs decoded since the last getAsBundle, in arrival order. A uid is added only
     * when a mapping was found, so every entry has a non-null value in mUIDStructMap. A struct
     * received twice before getAsBundle appears twice here. The list grows past its initial
     * capacity if several deserializeData calls run between two getAsBundle calls.
     */
    public ArrayList<Integer> mReceivedObjs = new ArrayList<>(MAX_ELEMENTS);

    public static final String TAG = "CarData";

    /**
     * These public references point to the same instances that mUIDStructMap holds, so decoding
     * fills them in place and readers of these fields see the latest values. The seven fields from
     * trip through coordinates are always set. The fields for the other structs stay null when the
     * object is built with limitDatatransfer true.
     */
    public Trip trip;
    public VehicleSpeed vehicleSpeed;
    public EngineSpeed engineSpeed;
    public BreakOperation breakOperation;
    public SteeringWheel steeringWheel;
    public Acceleration acceleration;
    public LocationSinkService.Coordinates coordinates;
    /**
     * Set by any top-level INT64 element, whatever its uid, and kept across calls until another
     * such element arrives. getAsBundle always reports it, as 0 before the first one.
     */
    public long timeStamp;
    public SizeConfiguration sizeConf;
    public FuelConfiguration fuelConf;
    public TransmissionConfiguration transConf;
    public SteeringWheelConfiguration wheelConf;
    public VehiclePowerModeType powerModeType;
    public PowerTrainTorque powerTrainTorque;
    public Transmission transmission;
    public LightStatus lightStatus;
    public InteriorLightStatus interiorLightStatus;
    public Fuel fuel;
    public EngineOil engineOil;
    public EngineCoolant engineCoolant;
    public IgnitionTime ignitionTime;
    public Odometer odometer;
    public BatteryStatus batteryStatus;

    /**
     * Written as the "UID" int entry of the outer Bundle that getAsBundle returns.
     */
    public final static int carDataUID = -498850215;
    /**
     * Key of the timestamp entry in the Bundles of both CarData and CarDrivingInfo. Only
     * CarDrivingInfo compares incoming uids against it; CarData accepts any INT64 uid as the
     * timestamp.
     */
    public final static int timeStampUid = 1497448401;

    /**
     * Format for every Bundle key in this file: 0x followed by eight upper-case, zero-padded hex
     * digits. For example, 255 becomes 0x000000FF, and a negative uid prints its two's-complement
     * bits, so -1 becomes 0xFFFFFFFF. Log messages use Integer.toHexString instead, which adds no
     * prefix and no padding, so 255 is logged as ff.
     */
    public final static String HEX_STR = "0x%08X";

    /**
     * Dispatch table from a top-level struct uid to the object that decodes and stores that
     * struct. It is filled only during construction, so the set of structs this object can decode
     * is fixed for its lifetime.
     */
    public final SparseArray<IDeserializeData> mUIDStructMap;

    /**
     * create CarData object for receiving data
     * @param limitDatatransfer if true the CarData obj
     * should only contain the common objects
     */
    public CarData(boolean limitDatatransfer) {

        // Limited mode registers only the seven common structs that buildCommonObj adds, so an
        // initial capacity of 7 fits them exactly. SparseArray grows if more are added.
        if (limitDatatransfer) {
            mUIDStructMap =  new SparseArray<>(7);
        } else {
            // Full mode registers fifteen configuration and status structs before the common ones.
            // Each object is stored both in its field and in the map, under the uid constant of
            // its class.
            mUIDStructMap =  new SparseArray<>(MAX_ELEMENTS);

            // The map key must equal the uid the remote side sends for this struct. Changing a uid
            // constant changes both the dispatch and the Bundle key that getAsBundle writes.
            sizeConf = new SizeConfiguration();
            mUIDStructMap.put(SizeConfiguration.sizeConfUID, sizeConf);

            fuelConf = new FuelConfiguration();
            mUIDStructMap.put(FuelConfiguration.fuelConfUID, fuelConf);

            transConf = new TransmissionConfiguration();
            mUIDStructMap.put(TransmissionConfiguration.transmissionConfUID, transConf);

            wheelConf = new SteeringWheelConfiguration();
            mUIDStructMap.put(SteeringWheelConfiguration.steeringWeelConfUID, wheelConf);

            powerModeType = new VehiclePowerModeType();
            mUIDStructMap.put(VehiclePowerModeType.vehiclePowerTypeUID, powerModeType);

            powerTrainTorque = new PowerTrainTorque();
            mUIDStructMap.put(PowerTrainTorque.powerTrainTorqUID, powerTrainTorque);

            transmission = new Transmission();
            mUIDStructMap.put(Transmission.transmissionUID, transmission);

            lightStatus = new LightStatus();
            mUIDStructMap.put(LightStatus.lightStatusUID, lightStatus);

            interiorLightStatus = new InteriorLightStatus();
            mUIDStructMap.put(InteriorLightStatus.interiorLightUID, interiorLightStatus);

            fuel = new Fuel();
            mUIDStructMap.put(Fuel.fuelUID, fuel);

            engineOil = new EngineOil();
            mUIDStructMap.put(EngineOil.engineOilUID, engineOil);

            engineCoolant = new EngineCoolant();
            mUIDStructMap.put(EngineCoolant.engineCoolantUID, engineCoolant);

            ignitionTime = new IgnitionTime();
            mUIDStructMap.put(IgnitionTime.ignitionTimeUID, ignitionTime);

            odometer = new Odometer();
            mUIDStructMap.put(Odometer.odometerUID, odometer);

            batteryStatus = new BatteryStatus();
            mUIDStructMap.put(BatteryStatus.batteryStatusUID, batteryStatus);
        }

        // Runs in both modes, so the seven common structs are always present and decodable.
        buildCommonObj();
    }

    /**
     * Reads an element count and checks that the buffer holds that many
     * elements of the given size.
     */
    private static int readElementCount(ByteBuffer buff, int elemBytes) {
        // The count is a signed 4-byte value read from the buffer. The buffer position advances
        // past it even when the check below fails.
        int count = buff.getInt();
        // The code divides remaining() by elemBytes rather than multiplying the count, so a huge
        // count cannot overflow an int. For example, with 10 bytes left and elemBytes 2 the limit
        // is 5: a count of 5 passes, while 6 or -1 throws. The callers' later count * 2 is
        // therefore at most remaining() and cannot overflow either.
        if (count < 0 || count > buff.remaining() / elemBytes) {
            // Throwing here makes a corrupt count fail before an array of that size is allocated.
            // Nothing in this file catches the exception, so it reaches the caller of
            // deserializeData.
            throw new BufferUnderflowException();
        }
        return count;
    }

    /**
     * Initialize common elements of the CarData object.
     */
    private void buildCommonObj() {

        // Each common struct is created fresh and mapped by its class's uid constant. In limited
        // mode these seven are the only entries in mUIDStructMap.
        trip = new Trip();
        mUIDStructMap.put(Trip.tripUID, trip);

        vehicleSpeed = new VehicleSpeed();
        mUIDStructMap.put(VehicleSpeed.vehicleSpeedUID, vehicleSpeed);

        engineSpeed = new EngineSpeed();
        mUIDStructMap.put(EngineSpeed.engineSpeedUID, engineSpeed);

        breakOperation = new BreakOperation();
        mUIDStructMap.put(BreakOperation.breakOperationUID, breakOperation);

        steeringWheel = new SteeringWheel();
        mUIDStructMap.put(SteeringWheel.steeringWheelUID, steeringWheel);

        acceleration = new Acceleration();
        mUIDStructMap.put(Acceleration.accelerationUID, acceleration);

        // Coordinates is decoded by the Coordinates class nested in LocationSinkService. It is
        // keyed by a literal uid instead of a constant, and getAsBundle writes its Bundle under
        // that same number formatted with HEX_STR.
        coordinates = new LocationSinkService.Coordinates();
        mUIDStructMap.put(878521366, coordinates);

    }

    /**
     * Reads size top-level elements, where size counts elements, not bytes. Each element is a
     * 4-byte uid and a type byte. A struct element continues with a 4-byte field count, the fields
     * and one end-marker byte; an INT64 element continues with 8 bytes. Decoded values go into the
     * mapped objects, and their uids are recorded for getAsBundle. The method always returns 0. A
     * buffer that runs short surfaces as BufferUnderflowException from ByteBuffer.
     */
    @Override
    public int deserializeData(ByteBuffer buff, int size) {

        // A count above MAX_ELEMENTS is only logged, and nothing is read, so the buffer position
        // stays where it was. A size of 0 or below skips the loop and reads nothing.
        if (size <= MAX_ELEMENTS) {
            for (int count = 0; count < size; ++count) {

                int uid = buff.getInt();
                // Masking with 0xFF turns the signed byte into an int from 0 to 255. A tag byte
                // that get() returns as -95 becomes 161 and matches the struct case.
                int clsType = buff.get() & 0xFF;

                if (clsType == 161) { // struct
                    // The number of fields inside the struct, passed on unchanged as the nested
                    // decoder's elemSize; each nested decoder checks it against its own
                    // MAX_ELEMENTS.
                    int objSize = buff.getInt();
                    IDeserializeData objStruct = mUIDStructMap.get(uid);

                    // The uid is recorded only when a decoder exists, so getAsBundle never looks
                    // up a missing entry. Without a mapping, for example for a configuration uid
                    // in limited mode, only the log is written, and the struct's fields are not
                    // read from the buffer.
                    if (objStruct != null) {
                        // The uid is recorded before decoding, so it is already in mReceivedObjs
                        // if the nested decoder then throws.
                        mReceivedObjs.add(uid);
                        objStruct.deserializeData(buff, objSize);
                    } else {
                        AcsLog.e(TAG, "ERROR no mapping made in CarData for :"
                                + Integer.toHexString(uid));
                    }

                    // The end marker is read whether or not the struct was decoded, and a mismatch
                    // is only logged before the loop continues. buff.get() returns a signed byte,
                    // so the marker 0x81 reads as -127 here; CarDrivingInfo masks the byte and
                    // compares it with 0x81, which is the same test.
                    int endMarker = buff.get();

                    // 0x81 marks the end of a struct
                    if (endMarker != -127) {
                        AcsLog.e(TAG, "ERROR  struct couldn't found END");
                    }
                } else if (clsType == 134) { // 64-bit timestamp
                    // The uid is not checked in this branch, so any top-level INT64 element
                    // overwrites timeStamp.
                    this.timeStamp = buff.getLong();

                } else {
                    // For any other tag only the uid and the tag byte have been consumed, and the
                    // element's payload is not skipped.
                    AcsLog.e(TAG, "ERROR unknown datatype received in CarData object:"
                            + Integer.toHexString(clsType));
                }
            }
        } else {
            AcsLog.e(TAG, "ERROR found extra elements in CarData:" + size);
        }

        // The return value is fixed, so callers learn of problems only through the logs or a
        // thrown exception.
        return 0;
    }

    /**
     * Builds a Bundle whose "UID" entry is carDataUID. It adds one nested Bundle for each struct
     * received since the previous call, keyed by HEX_STR of the struct uid, and a timestamp Bundle
     * under HEX_STR of timeStampUid. Structs that were not received are left out, so after a call
     * with nothing new the result holds only UID and the timestamp.
     */
    @Override
    public Bundle getAsBundle() {
        Bundle carData = new Bundle();

        carData.putInt("UID", carDataUID);
        Iterator<Integer> iter = mReceivedObjs.iterator();

        while (iter.hasNext()) {
            int index = iter.next();
            // Never null, because deserializeData adds a uid only after finding its mapping.
            IDeserializeData obj = mUIDStructMap.get(index);
            Bundle innerObj = obj.getAsBundle();
            // A repeated uid writes the same key again, and the later Bundle replaces the earlier
            // one, which holds the same current values.
            carData.putBundle(String.format(HEX_STR, index), innerObj);
        }
        // Clearing makes each call report only what arrived since the last one. The struct objects
        // keep their values, so when a struct arrives again with fewer fields, the fields not
        // resent are reported with their old values.
        mReceivedObjs.clear();

        Bundle timeStamp = new Bundle();
        // Added even when no timestamp element has arrived, with the value 0 in that case.
        timeStamp.putLong("VALUE", this.timeStamp);
        carData.putBundle(String.format(HEX_STR, timeStampUid), timeStamp);

        return carData;
    }

    /**
     * Represents CarData.Trip struct
     */
    private static class Trip implements IDeserializeData {
        /**
         * Trip has three fields, so at most three elements are decoded. A larger elemSize is
         * skipped with no log and no buffer read.
         */
        public final static int MAX_ELEMENTS = 3;

        public final static int tripUID = 875655274;
        public final static int distanceUID = 1531552474;
        public final static int averageSpeedUID = -1428668849;
        public final static int fuelConsumptionUID = 116368800;

        /**
         * Each field keeps its last decoded value; fields never received stay 0.
         */
        public long distance;
        public short averageSpeed;
        public short fuelConsumption;

        /**
         * Uses the same element layout as the top level but without nesting: uid, tag byte, then a
         * value whose width the tag sets. distance must arrive as INT64 and the other two as
         * INT16; a known uid sent with the other tag is logged as unknown.
         */
        @Override
        public int deserializeData(ByteBuffer buff, int elemSize) {

            if (elemSize <= MAX_ELEMENTS) {
                for (int count = 0; count < elemSize; ++count) {

                    int uid = buff.getInt();
                    int elemType = buff.get() & 0xFF;
                    short value;

                    if (elemType == 134) { // INT64
                        // The 8 bytes are read only when the uid matches, so for an unknown INT64
                        // uid the payload stays in the buffer. The INT16 branch below reads its 2
                        // bytes before checking the uid, so an unknown uid there still consumes
                        // them.
                        if (uid == distanceUID) {
                            distance = buff.getLong();
                        } else {
                            AcsLog.e(TAG, "ERROR found unknown UID in Trip obj:"
                                    + Integer.toHexString(uid));
                        }
                    } else if (elemType == 132) { // INT16
                        value = buff.getShort();
                        if (uid == averageSpeedUID) {
                            averageSpeed = value;
                        } else if (uid == fuelConsumptionUID) {
                            fuelConsumption = value;
                        } else {
                            AcsLog.e(TAG, "ERROR found unknown UID in Trip obj:"
                                    + Integer.toHexString(uid));
                        }
                    } else {
                        AcsLog.e(TAG, "ERROR in subtype of Trip obj: "
                                + Integer.toHexString(elemType));
                    }
                }
            }
            return 0;
        }

        /**
         * Always writes all three fields, received or not. Each one is a Bundle with a single
         * "VALUE" entry, stored under HEX_STR of the field uid. For example, an averageSpeed of 50
         * is stored under the key formed from averageSpeedUID as a Bundle holding VALUE 50.
         */
        @Override
        public Bundle getAsBundle() {

            Bundle trip = new Bundle();

            trip.putInt("UID", tripUID);

            Bundle distanceObj = new Bundle();
            Bundle averageSpeedObj = new Bundle();
            Bundle fuelConsumptionObj = new Bundle();

            distanceObj.putLong("VALUE", distance);
            averageSpeedObj.putShort("VALUE", averageSpeed);
            fuelConsumptionObj.putShort("VALUE", fuelConsumption);

            trip.putBundle(String.format(HEX_STR, distanceUID), distanceObj);
            trip.putBundle(String.format(HEX_STR, averageSpeedUID), averageSpeedObj);
            trip.putBundle(String.format(HEX_STR, fuelConsumptionUID), fuelConsumptionObj);
            return trip;
        }
    }

    /**
     * Represents CarData.VehicleSpeed struct
     */
    private static class VehicleSpeed implements IDeserializeData {
        /**
         * A single-field struct, so an elemSize of 0 or 1 is decoded and anything larger is
         * skipped without a log.
         */
        public final static int MAX_ELEMENTS = 1;

        public final static int vehicleSpeedUID = 1738141504;
        public final static int speedUID = 589515106;

        public short speed;

        /**
         * speed is accepted only as INT16 under speedUID. Its two bytes are read only when both
         * the tag and the uid match. With an unknown uid those bytes stay unread, and with another
         * tag nothing after the tag is read.
         */
        @Override
        public int deserializeData(ByteBuffer buff, int elemSize) {

            if (elemSize <= MAX_ELEMENTS) {
                for (int count = 0; count < elemSize; ++count) {
                    int uid = buff.getInt();
                    int elemType = buff.get() & 0xFF;

                    if (elemType == 132) { // INT16
                        if (uid == speedUID) {
                            speed = buff.getShort();
                        } else {
                            AcsLog.e(TAG, "ERROR found unknown UID in VehicleSpeed obj:"
                                    + Integer.toHexString(uid));
                        }
                    } else {
                        AcsLog.e(TAG, "ERROR in subtype of VehicleSpeed obj: "
                                + Integer.toHexString(elemType));
                    }
                }
            }
            return 0;
        }

        /**
         * Reports speed even before it has been received, as 0 in that case.
         */
        @Override
        public Bundle getAsBundle() {

            Bundle vehicleSpeed = new Bundle();

            vehicleSpeed.putInt("UID", vehicleSpeedUID);

            Bundle speedObj = new Bundle();

            speedObj.putShort("VALUE", speed);

            vehicleSpeed.putBundle(String.format(HEX_STR, speedUID), speedObj);
            return vehicleSpeed;
        }
    }

    /**
     * Represents CarData.EngineSpeed struct
     */
    private static class EngineSpeed implements IDeserializeData {
        public final static int MAX_ELEMENTS = 1;
        /**
         * engineSpeedUID names the struct in CarData's map and in the "UID" entry; engSpeedUID
         * names the single field inside it.
         */
        public final static int engineSpeedUID = -1990463840;
        public final static int engSpeedUID = 387899182;

        public long engSpeed;

        /**
         * engSpeed is accepted as INT64 and stored as a long. The 8 bytes are read only when the
         * uid matches.
         */
        @Override
        public int deserializeData(ByteBuffer buff, int elemSize) {

            if (elemSize <= MAX_ELEMENTS) {
                for (int count = 0; count < elemSize; ++count) {
                    int uid = buff.getInt();
                    int elemType = buff.get() & 0xFF;
                    if (elemType == 134) { // INT64
                        if (uid == engSpeedUID) {
                            engSpeed = buff.getLong();
                        } else {
                            AcsLog.e(TAG, "ERROR found unknown UID in EngineSpeed obj:"
                                    + Integer.toHexString(uid));
                        }
                    } else {
                        AcsLog.e(TAG, "ERROR in subtype of EngineSpeed obj: "
                                + Integer.toHexString(elemType));
                    }
                }
            } else {
                // Here an oversize elemSize is logged, unlike in most structs in this file. As in
                // the others, no bytes are read for it.
                AcsLog.e(TAG, "ERROR in EngineSpeed obj found extra elements:" + elemSize);
            }

            return 0;
        }

        @Override
        public Bundle getAsBundle() {

            Bundle engineSpeed = new Bundle();

            engineSpeed.putInt("UID", engineSpeedUID);

            Bundle engSpeedObj = new Bundle();

            engSpeedObj.putLong("VALUE", this.engSpeed);

            engineSpeed.putBundle(String.format(HEX_STR, engSpeedUID), engSpeedObj);
            return engineSpeed;
        }
    }

    /**
     * Represents CarData.BreakOperation struct
     */
    private static class BreakOperation implements IDeserializeData {
        public final static int MAX_ELEMENTS = 1;

        public final static int breakOperationUID = -1695956435;
        public final static int breakPedalUID = -897537919;

        /**
         * True when the last BOOL received under breakPedalUID was non-zero; false until then.
         */
        public boolean breakPedalDepressed;

        @Override
        public int deserializeData(ByteBuffer buff, int elemSize) {

            if (elemSize <= MAX_ELEMENTS) {
                for (int count = 0; count < elemSize; ++count) {
                    int uid = buff.getInt();
                    int elemType = buff.get() & 0xFF;

                    // A BOOL payload is one byte, and any non-zero value counts as true, so 0x01
                    // and 0xFF both give true. The byte is read only when the uid matches.
                    if (elemType == 130) { // BOOL
                        if (uid == breakPedalUID) {
                            breakPedalDepressed = buff.get() != 0;
                        } else {
                            AcsLog.e(TAG, "ERROR found unknown UID in BreakOperation obj:"
                                    + Integer.toHexString(uid));
                        }
                    } else {
                        AcsLog.e(TAG, "ERROR in subtype of BreakOperation obj: "
                                + Integer.toHexString(elemType));
                    }
                }
            }

            return 0;
        }

        /**
         * Stores breakPedalDepressed as a boolean VALUE under HEX_STR of breakPedalUID.
         */
        @Override
        public Bundle getAsBundle() {

            Bundle breakOperation = new Bundle();

            breakOperation.putInt("UID", breakOperationUID);

            Bundle breakPedalObj = new Bundle();

            breakPedalObj.putBoolean("VALUE", breakPedalDepressed);

            breakOperation.putBundle(String.format(HEX_STR, breakPedalUID), breakPedalObj);
            return breakOperation;
        }
    }

    /**
     * Represents CarData.SteeringWheel struct
     */
    private static class SteeringWheel implements IDeserializeData {
        public final static int MAX_ELEMENTS = 1;

        public final static int steeringWheelUID = 1976100229;
        public final static int angleUID = 8002190;

        /**
         * Signed 16-bit angle taken straight from the wire, so the bytes FF FF give -1. The range
         * is -32768 to 32767.
         */
        public short angle;

        /**
         * Reads an INT16 under angleUID only. With another uid or tag, the value bytes are not
         * consumed.
         */
        @Override
        public int deserializeData(ByteBuffer buff, int elemSize) {

            if (elemSize <= MAX_ELEMENTS) {
                for (int count = 0; count < elemSize; ++count) {
                    int uid = buff.getInt();
                    int elemType = buff.get() & 0xFF;
                    if (elemType == 132) { // INT16
                        if (uid == angleUID) {
                            angle = buff.getShort();
                        } else {
                            AcsLog.e(TAG, "ERROR found unknown UID in SteeringWheel obj:"
                                    + Integer.toHexString(uid));
                        }
                    } else {
                        AcsLog.e(TAG, "ERROR in subtype of SteeringWheel obj: "
                                + Integer.toHexString(elemType));
                    }
                }
            }

            return 0;
        }

        @Override
        public Bundle getAsBundle() {

            Bundle steeringWheelObj = new Bundle();
            steeringWheelObj.putInt("UID", steeringWheelUID);

            Bundle angleObj = new Bundle();
            angleObj.putShort("VALUE", angle);

            steeringWheelObj.putBundle(String.format(HEX_STR, angleUID), angleObj);
            return steeringWheelObj;
        }
    }

    /**
     * Represents CarData.Acceleration struct
     */
    private static class Acceleration implements IDeserializeData {
        /**
         * Three INT64 axis values; at most three elements per call.
         */
        public final static int MAX_ELEMENTS = 3;

        public final static int accelerationUID = 936044357;
        public final static int xUID = 352988339;
        public final static int yUID = 352988340;
        public final static int zUID = 352988341;

        public long x;
        public long y;
        public long z;

        /**
         * Each INT64 value is read before the uid switch, so an unknown uid still moves the buffer
         * position past its 8 bytes. An element with another tag has only its uid and tag
         * consumed.
         */
        @Override
        public int deserializeData(ByteBuffer buff, int elemSize) {

            if (elemSize <= MAX_ELEMENTS) {
                for (int count = 0; count < elemSize; ++count) {
                    int uid = buff.getInt();
                    int elemType = buff.get() & 0xFF;

                    if (elemType == 134) { // INT64
                        long tmp = buff.getLong();
                        switch (uid) {
                            case xUID:
                                this.x = tmp;
                                break;
                            case yUID:
                                this.y = tmp;
                                break;
                            case zUID:
                                this.z = tmp;
                                break;
                            default:
                                AcsLog.e(TAG, "ERROR found unknown UID in Accelration obj:"
                                        + Integer.toHexString(uid));
                        }
                    } else {
                        AcsLog.e(TAG, "ERROR in subtype of Acceleration obj: "
                                + Integer.toHexString(elemType));
                    }
                }
            } else {
                // An oversize elemSize is logged, and nothing is read for it.
                AcsLog.e(TAG, "ERROR in Acceleration obj found extra elements:" + elemSize);
            }

            return 0;
        }

        /**
         * Always reports all three axes, each as a long VALUE under its own uid key.
         */
        @Override
        public Bundle getAsBundle() {

            Bundle acceleration = new Bundle();

            acceleration.putInt("UID", accelerationUID);

            Bundle xObj = new Bundle();
            Bundle yObj = new Bundle();
            Bundle zObj = new Bundle();

            xObj.putLong("VALUE", this.x);
            yObj.putLong("VALUE", this.y);
            zObj.putLong("VALUE", this.z);

            acceleration.putBundle(String.format(HEX_STR, xUID), xObj);
            acceleration.putBundle(String.format(HEX_STR, yUID), yObj);
            acceleration.putBundle(String.format(HEX_STR, zUID), zObj);
            return acceleration;
        }
    }

    /**
     * Vehicle size struct with four INT16 scalars and one array of INT16 values. doorsCount is the
     * only array field decoded in this file.
     */
    private static class SizeConfiguration implements IDeserializeData {
        public final static int MAX_ELEMENTS = 5;

        public final static int sizeConfUID = 418530480;
        public final static int widthUID = -323615647;
        public final static int heightUID = -887345204;
        public final static int lengthUID = 209439595;
        public final static int doorsCountUID = -1458009604;
        public final static int totalDoorsUID = 1084982278;

        public short width;
        public short height;
        public short length;

        /**
         * Replaced by a new array each time the array element arrives; null before the first one.
         */
        public short[] doorsCount;
        public short totalDoors;

        /**
         * Dispatches first on the tag byte and then on the uid. INT16 covers width, height, length
         * and totalDoors, and the array tag covers doorsCount only.
         */
        @Override
        public int deserializeData(ByteBuffer buff, int elemSize) {

            if (elemSize <= MAX_ELEMENTS) {
                for (int count = 0; count < elemSize; ++count) {
                    int uid = buff.getInt();
                    int elemType = buff.get() & 0xFF;
                    int subType;
                    int arraySize;
                    short tmp;
                    switch (elemType) {
                        case 132: // INT16
                            // Read before the uid switch, so an INT16 with an unknown uid still
                            // has its two bytes consumed.
                            tmp = buff.getShort();
                            switch (uid) {
                                case widthUID:
                                    this.width = tmp;
                                    break;
                                case heightUID:
                                    this.height = tmp;
                                    break;
                                case lengthUID:
                                    this.length = tmp;
                                    break;
                                case totalDoorsUID:
                                    this.totalDoors = tmp;
                                    break;
                                default:
                                    AcsLog.e(TAG, "ERROR found unknown UID in SizeConfiguration obj:"
                                            + Integer.toHexString(uid));
                            }
                            break;
                        // Array layout: a subtype byte, a 4-byte element count, then that many
                        // values of the subtype. Only the INT16 subtype is decoded.
                        case 160: // array
                            if (uid == doorsCountUID) {
                                // The subtype is read only for doorsCountUID. For any other array
                                // uid the subtype, count and values stay in the buffer.
                                subType = buff.get() & 0xFF;
                                if (subType == 132) {
                                    // The count is validated before allocation. With 6 bytes
                                    // remaining at most 3 shorts are allowed, so a count of 4
                                    // throws. A count of 0 yields an empty array, which
                                    // getAsBundle reports as COUNT 0.
                                    arraySize = readElementCount(buff, 2);
                                    doorsCount = new short[arraySize];
                                    for (int i = 0; i < arraySize; i++) {
                                        doorsCount[i] = buff.getShort();
                                    }
                                } else {
                                    // With any other subtype the count and values are not read.
                                    AcsLog.e(TAG, "ERROR in subElemType of SizeConfiguration obj: "
                                            + Integer.toHexString(subType));
                                }
                            } else {
                                AcsLog.e(TAG, "ERROR found unknown UID in SizeConfiguration obj:"
                                        + Integer.toHexString(uid));
                            }
                            break;
                        default:
                            AcsLog.e(TAG, "ERROR in subtype of SizeConfiguration obj: "
                                    + Integer.toHexString(elemType));
                    }
                }
            }
            return 0;
        }

        /**
         * Writes the four scalars as short VALUE Bundles. doorsCount becomes a Bundle with a
         * "COUNT" int plus one entry per index, keyed "0", "1" and so on, each holding a VALUE.
         * For example, the array {2, 3} gives COUNT 2, with "0" holding VALUE 2 and "1" holding
         * VALUE 3.
         */
        @Override
        public Bundle getAsBundle() {

            Bundle sizeConf = new Bundle();
            sizeConf.putInt("UID", sizeConfUID);

            Bundle widthObj = new Bundle();
            Bundle heightObj = new Bundle();
            Bundle lengthObj = new Bundle();
            Bundle doorCountObj = new Bundle();
            Bundle totalDoorObj = new Bundle();

            widthObj.putShort("VALUE", this.width);
            heightObj.putShort("VALUE", this.height);
            lengthObj.putShort("VALUE", this.length);

            // doorsCount stays null until the array element has been received
            int doorCount = this.doorsCount != null ? this.doorsCount.length : 0;
            doorCountObj.putInt("COUNT", doorCount);
            // The loop runs doorCount times, so a null or empty array writes only the COUNT entry.
            for (int i = 0; i < doorCount; i++) {
                Bundle doorNum = new Bundle();
                doorNum.putShort("VALUE", this.doorsCount[i]);
                doorCountObj.putBundle(Integer.toString(i), doorNum);
            }

            totalDoorObj.putShort("VALUE", this.totalDoors);

            sizeConf.putBundle(String.format(HEX_STR, widthUID), widthObj);
            sizeConf.putBundle(String.format(HEX_STR, heightUID), heightObj);
            sizeConf.putBundle(String.format(HEX_STR, lengthUID), lengthObj);
            sizeConf.putBundle(String.format(HEX_STR, doorsCountUID), doorCountObj);
            sizeConf.putBundle(String.format(HEX_STR, totalDoorsUID), totalDoorObj);
            return sizeConf;
        }
    }

    /**
     * Single INT16 field stored in position; at most one element per call.
     */
    private static class VehiclePowerModeType implements IDeserializeData {
        public final static int MAX_ELEMENTS = 1;

        public final static int vehiclePowerTypeUID = -223894629;
        public final static int postionUID = -1953583762;

        public short position;

        @Override
        public int deserializeData(ByteBuffer buff, int elemSize) {

            // The value is read only when the tag is INT16 and the uid is postionUID. Otherwise at
            // most the uid and tag are consumed.
            if (elemSize <= MAX_ELEMENTS) {
                for (int count = 0; count < elemSize; ++count) {
                    int uid = buff.getInt();
                    int elemType = buff.get() & 0xFF;

                    if (elemType == 132) { // INT16
                        if (uid == postionUID) {
                            position = buff.getShort();
                        } else {
                            AcsLog.e(TAG, "ERROR found unknown UID in VehiclePowerModeType obj:"
                                    + Integer.toHexString(uid));
                        }
                    } else {
                        AcsLog.e(TAG, "ERROR in subtype of VehiclePowerModeType obj: "
                                + Integer.toHexString(elemType));
                    }
                }
            }
            return 0;
        }

        /**
         * Reports position under HEX_STR of postionUID, 0 until first received.
         */
        @Override
        public Bundle getAsBundle() {
            Bundle vehiclePowerModeType = new Bundle();
            vehiclePowerModeType.putInt("UID", vehiclePowerTypeUID);

            Bundle positionObj = new Bundle();
            positionObj.putShort("VALUE", position);

            vehiclePowerModeType.putBundle(String.format(HEX_STR, postionUID), positionObj);
            return vehiclePowerModeType;
        }
    }

    /**
     * Single INT16 torque value, stored in value.
     */
    private static class PowerTrainTorque implements IDeserializeData {
        public final static int MAX_ELEMENTS = 1;

        public final static int powerTrainTorqUID = 1462761778;
        public final static int torqueValueUID = 948214700;

        public short value;

        @Override
        public int deserializeData(ByteBuffer buff, int elemSize) {

            // Same rule as the other single-field structs: the two bytes are read only when both
            // the tag and the uid match.
            if (elemSize <= MAX_ELEMENTS) {
                for (int count = 0; count < elemSize; ++count) {
                    int uid = buff.getInt();
                    int elemType = buff.get() & 0xFF;

                    if (elemType == 132) { // INT16
                        if (uid == torqueValueUID) {
                            value = buff.getShort();
                        } else {
                            AcsLog.e(TAG, "ERROR found unknown UID in PowerTrainTorque obj:"
                                    + Integer.toHexString(uid));
                        }
                    } else {
                        AcsLog.e(TAG, "ERROR in subtype of PowerTrainTorque obj: "
                                + Integer.toHexString(elemType));
                    }
                }
            }

            return 0;
        }

        /**
         * The Bundle key comes from torqueValueUID, and the "UID" entry from powerTrainTorqUID.
         */
        @Override
        public Bundle getAsBundle() {
            Bundle powerTrainTorque = new Bundle();
            powerTrainTorque.putInt("UID", powerTrainTorqUID);

            Bundle torqueObj = new Bundle();
            torqueObj.putShort("VALUE", value);

            powerTrainTorque.putBundle(String.format(HEX_STR, torqueValueUID), torqueObj);
            return powerTrainTorque;
        }
    }

    /**
     * Represents CarData.Transmission struct
     */
    private static class Transmission implements IDeserializeData {
        /**
         * gear arrives as INT32, and mode as a string: a 4-byte count of UTF-16 code units
         * followed by twice that many bytes.
         */
        public final static int MAX_ELEMENTS = 2;

        public final static int transmissionUID = 878756329;
        public final static int gearUID = -1580981484;
        public final static int modeUID = -1109613752;

        public int gear;
        public String mode;

        /**
         * For each element the tag picks the branch. In both branches the value is read only when
         * the uid matches, so unknown uids leave their payload unread.
         */
        @Override
        public int deserializeData(ByteBuffer buff, int elemSize) {

            if (elemSize <= MAX_ELEMENTS) {
                for (int count = 0; count < elemSize; ++count) {
                    int uid = buff.getInt();
                    int elemType = buff.get() & 0xFF;
                    int StrLen;

                    if (elemType == 133) { // INT32
                        if (uid == gearUID) {
                            gear = buff.getInt();
                        } else {
                            AcsLog.e(TAG, "ERROR found unknown UID in Transmission obj:"
                                    + Integer.toHexString(uid));
                        }
                    } else if (elemType == 145) { // string
                        // The length and text are read only for modeUID; for another uid they stay
                        // in the buffer.
                        if (uid == modeUID) {
                            // readElementCount(buff, 2) checks the unit count against remaining
                            // bytes divided by 2, so the byte length never exceeds what remains.
                            // For example, a count of 3 reads 6 bytes.
                            StrLen = readElementCount(buff, 2) * 2; // Assuming its UTF-16
                            byte[] modeStr = new byte[StrLen];
                            buff.get(modeStr);
                            // Java's UTF-16 charset follows a leading byte-order mark and
                            // otherwise decodes big-endian, regardless of the ByteBuffer's own
                            // byte order. A zero count gives an empty string.
                            mode = new String(modeStr, Charset.forName("UTF-16"));
                        } else {
                            AcsLog.e(TAG, "ERROR found unknown UID in Transmission obj:"
                                    + Integer.toHexString(uid));
                        }
                    } else {
                        AcsLog.e(TAG, "ERROR in subtype of Transmission obj: "
                                + Integer.toHexString(elemType));
                    }
                }
            }
            return 0;
        }

        /**
         * mode is null until a string has been decoded, and it is put into the Bundle as that
         * null; gear reports 0 until received.
         */
        @Override
        public Bundle getAsBundle() {
            Bundle transmission = new Bundle();
            transmission.putInt("UID", transmissionUID);

            Bundle gearObj = new Bundle();
            Bundle modeObj = new Bundle();

            gearObj.putInt("VALUE", gear);
            modeObj.putString("VALUE", mode);

            transmission.putBundle(String.format(HEX_STR, gearUID), gearObj);
            transmission.putBundle(String.format(HEX_STR, modeUID), modeObj);
            return transmission;
        }
    }

    /**
     * Ten BOOL light flags, one per uid; at most ten elements per call.
     */
    private static class LightStatus implements IDeserializeData {
        public static final int MAX_ELEMENTS = 10;

        public static final int lightStatusUID = -1028800189;
        public static final int headUID = -800394299; //Head
        public static final int rightTurnUID = -351424748; //RightTurn
        public static final int leftTurnUID = -1584177879; //LeftTurn
        public static final int breakLightUID = -42296614; //BreakLight
        public static final int fogUID = 711657433; //Fog
        public static final int hazardUID = -814467625; //Hazard
        public static final int parkingUID = -1572578637; //Parking
        public static final int highBeamUID = 128160694; //HighBeam
        public static final int automaticHeadLightsUID = -1020907216; //AutomaticHeadLights
        public static final int dynamicHighBeamUID = 1076117675; //DynamicHighBeam

        public boolean head;
        public boolean rightTurn;
        public boolean leftTurn;
        public boolean breakLight;
        public boolean fog;
        public boolean hazard;
        public boolean parking;
        public boolean highBeam;
        public boolean automaticHeadLights;
        public boolean dynamicHighBeam;

        /**
         * Every BOOL element's byte is read before the uid switch, so an unknown uid still
         * consumes its one byte. Any non-zero byte sets the matching flag to true, and a zero byte
         * clears it.
         */
        @Override
        public int deserializeData(ByteBuffer buff, int elemSize) {

            if (elemSize <= MAX_ELEMENTS) {
                for (int count = 0; count < elemSize; ++count) {
                    int uid = buff.getInt();
                    int elemType = buff.get() & 0xFF;

                    if (elemType == 130) { // BOOL
                        boolean tmp = buff.get() != 0;
                        switch (uid) {
                            case headUID:
                                this.head = tmp;
                                break;
                            case rightTurnUID:
                                this.rightTurn = tmp;
                                break;
                            case leftTurnUID:
                                this.leftTurn = tmp;
                                break;
                            case breakLightUID:
                                this.breakLight = tmp;
                                break;
                            case fogUID:
                                this.fog = tmp;
                                break;
                            case hazardUID:
                                this.hazard = tmp;
                                break;
                            case parkingUID:
                                this.parking = tmp;
                                break;
                            case highBeamUID:
                                this.highBeam = tmp;
                                break;
                            case automaticHeadLightsUID:
                                this.automaticHeadLights = tmp;
                                break;
                            case dynamicHighBeamUID:
                                this.dynamicHighBeam = tmp;
                                break;
                            default:
                                AcsLog.e(TAG, "ERROR found unknown UID in LightStatus obj:"
                                        + Integer.toHexString(uid));
                        }
                    } else {
                        AcsLog.e(TAG, "ERROR in subtype of LightStatus obj: "
                                + Integer.toHexString(elemType));
                    }
                }
            }

            return 0;
        }

        /**
         * Always writes all ten flags, each as a boolean VALUE under its own uid key. Flags never
         * received report false.
         */
        @Override
        public Bundle getAsBundle() {

            Bundle lightStatus = new Bundle();
            lightStatus.putInt("UID", lightStatusUID);

            Bundle headObj = new Bundle();
            Bundle rightObj = new Bundle();
            Bundle leftObj = new Bundle();
            Bundle brkLightObj = new Bundle();
            Bundle fogObj = new Bundle();
            Bundle hazardObj = new Bundle();
            Bundle parkingObj = new Bundle();
            Bundle highBeamObj = new Bundle();
            Bundle autoLight = new Bundle();
            Bundle dynHighBeamObj = new Bundle();

            headObj.putBoolean("VALUE", head);
            rightObj.putBoolean("VALUE", rightTurn);
            leftObj.putBoolean("VALUE", leftTurn);
            brkLightObj.putBoolean("VALUE", breakLight);
            fogObj.putBoolean("VALUE", fog);
            hazardObj.putBoolean("VALUE", hazard);
            parkingObj.putBoolean("VALUE", parking);
            highBeamObj.putBoolean("VALUE", highBeam);
            autoLight.putBoolean("VALUE", automaticHeadLights);
            dynHighBeamObj.putBoolean("VALUE", dynamicHighBeam);

            lightStatus.putBundle(String.format(HEX_STR, headUID), headObj);
            lightStatus.putBundle(String.format(HEX_STR, rightTurnUID), rightObj);
            lightStatus.putBundle(String.format(HEX_STR, leftTurnUID), leftObj);
            lightStatus.putBundle(String.format(HEX_STR, breakLightUID), brkLightObj);
            lightStatus.putBundle(String.format(HEX_STR, fogUID), fogObj);
            lightStatus.putBundle(String.format(HEX_STR, hazardUID), hazardObj);
            lightStatus.putBundle(String.format(HEX_STR, parkingUID), parkingObj);
            lightStatus.putBundle(String.format(HEX_STR, highBeamUID), highBeamObj);
            lightStatus.putBundle(String.format(HEX_STR, automaticHeadLightsUID), autoLight);
            lightStatus.putBundle(String.format(HEX_STR, dynamicHighBeamUID), dynHighBeamObj);
            return lightStatus;
        }
    }

    /**
     * Single BOOL status field.
     */
    private static class InteriorLightStatus implements IDeserializeData {
        public final static int MAX_ELEMENTS = 1;

        public final static int interiorLightUID = 1828074419;
        public final static int statusUID = 1276851543;

        public boolean status;

        @Override
        public int deserializeData(ByteBuffer buff, int elemSize) {

            // The byte is read only when the tag is BOOL and the uid is statusUID, and any
            // non-zero byte means true.
            if (elemSize <= MAX_ELEMENTS) {
                for (int count = 0; count < elemSize; ++count) {
                    int uid = buff.getInt();
                    int elemType = buff.get() & 0xFF;

                    if (elemType == 130) { // BOOL
                        if (uid == statusUID) {
                            status = buff.get() != 0;
                        } else {
                            AcsLog.e(TAG, "ERROR found unknown UID in InteriorLightStatus obj:"
                                    + Integer.toHexString(uid));
                        }
                    } else {
                        AcsLog.e(TAG, "ERROR in subtype of InteriorLightStatus obj: "
                                + Integer.toHexString(elemType));
                    }
                }
            }

            return 0;
        }

        /**
         * Reports status under HEX_STR of statusUID, false until first received.
         */
        @Override
        public Bundle getAsBundle() {
            Bundle interiorLightStatus = new Bundle();
            interiorLightStatus.putInt("UID", interiorLightUID);

            Bundle statusObj = new Bundle();
            statusObj.putBoolean("VALUE", status);

            interiorLightStatus.putBundle(String.format(HEX_STR, statusUID), statusObj);
            return interiorLightStatus;
        }
    }

    /**
     * Represents CarData.FuelConfiguration struct
     */
    private static class FuelConfiguration implements IDeserializeData {
        /**
         * Two string fields, fuelType and zone, each sent as a UTF-16 string element.
         */
        public final static int MAX_ELEMENTS = 2;

        public final static int fuelConfUID = 938882491;
        public final static int fuelTypeUID = -29425931;
        public final static int zoneUID = 448741233;

        public String fuelType;
        public String zone;

        /**
         * Unlike Transmission, this struct decodes the string before checking the uid, so an
         * unknown uid still consumes its length and text. Only the string tag is accepted; any
         * other tag leaves its payload unread.
         */
        @Override
        public int deserializeData(ByteBuffer buff, int elemSize) {

            if (elemSize <= MAX_ELEMENTS) {
                for (int count = 0; count < elemSize; ++count) {
                    int uid = buff.getInt();
                    int elemType = buff.get() & 0xFF;
                    int StrLen;
                    String str;
                    if (elemType == 145) { // string
                        // A count of n code units reads 2n bytes. For example, n = 4 reads 8
                        // bytes, after readElementCount has confirmed that at least 8 remain.
                        StrLen = readElementCount(buff, 2) * 2; // Assuming its UTF-16
                        byte[] StrArray = new byte[StrLen];
                        buff.get(StrArray);
                        str = new String(StrArray, Charset.forName("UTF-16"));
                        switch (uid) {
                            case fuelTypeUID:
                                this.fuelType = str;
                                break;
                            case zoneUID:
                                this.zone = str;
                                break;
                            default:
                                AcsLog.e(TAG, "ERROR found unknown UID in FuelConfiguration obj:"
                                        + Integer.toHexString(uid));
                        }
                    } else {
                        AcsLog.e(TAG, "ERROR in subtype of FuelConfiguration obj: "
                                + Integer.toHexString(elemType));
                    }
                }
            }

            return 0;
        }

        /**
         * Either string may still be null when it is put into the Bundle if it has not been
         * received.
         */
        @Override
        public Bundle getAsBundle() {
            Bundle fuelConf = new Bundle();
            fuelConf.putInt("UID", fuelConfUID);

            Bundle fuelTypeObj = new Bundle();
            Bundle zoneObj = new Bundle();

            fuelTypeObj.putString("VALUE", this.fuelType);
            zoneObj.putString("VALUE", this.zone);

            fuelConf.putBundle(String.format(HEX_STR, fuelTypeUID), fuelTypeObj);
            fuelConf.putBundle(String.format(HEX_STR, zoneUID), zoneObj);
            return fuelConf;

        }
    }

    /**
     * Represents CarData.TransmissionConfiguration struct
     */
    private static class TransmissionConfiguration implements IDeserializeData {
        /**
         * Single string field, transmissionGearType.
         */
        public final static int MAX_ELEMENTS = 1;

        public final static int transmissionConfUID = -1032172339;
        public final static int transmissionTypeUID = -1815821678;

        public String transmissionGearType;

        @Override
        public int deserializeData(ByteBuffer buff, int elemSize) {

            if (elemSize <= MAX_ELEMENTS) {
                for (int count = 0; count < elemSize; ++count) {
                    int uid = buff.getInt();
                    int elemType = buff.get() & 0xFF;
                    int StrLen;
                    if (elemType == 145) { // string
                        // The length and text are read only for transmissionTypeUID; any other uid
                        // leaves them in the buffer.
                        if (uid == transmissionTypeUID) {
                            StrLen = readElementCount(buff, 2) * 2; // Assuming its UTF-16
                            byte[] StrArray = new byte[StrLen];
                            buff.get(StrArray);
                            // The string is decoded with the same UTF-16 rules as
                            // Transmission.mode, following a byte-order mark if one is present.
                            this.transmissionGearType = new String(StrArray, Charset.forName("UTF-16"));
                        } else {
                            AcsLog.e(TAG,
                                    "ERROR found unknown UID in TransmissionConfiguration obj:"
                                    + Integer.toHexString(uid));
                        }
                    } else {
                        AcsLog.e(TAG, "ERROR in subtype of TransmissionConfiguration obj: "
                                + Integer.toHexString(elemType));
                    }
                }
            }

            return 0;
        }

        /**
         * Reports transmissionGearType under HEX_STR of transmissionTypeUID, null until received.
         */
        @Override
        public Bundle getAsBundle() {
            Bundle transmissionConf = new Bundle();
            transmissionConf.putInt("UID", transmissionConfUID);

            Bundle transmissionTypeObj = new Bundle();

            transmissionTypeObj.putString("VALUE", this.transmissionGearType);

            transmissionConf.putBundle(String.format(HEX_STR, transmissionTypeUID),
                    transmissionTypeObj);
            return transmissionConf;

        }
    }

    /**
     * Represents CarData.SteeringWheelConfiguration struct
     */
    private static class SteeringWheelConfiguration implements IDeserializeData {
        /**
         * Single BOOL field, steeringWheelLeft.
         */
        public final static int MAX_ELEMENTS = 1;

        public final static int steeringWeelConfUID = 1576625201;
        public final static int steeringWheelLeftUID = 1370026188;

        public boolean steeringWheelLeft;

        @Override
        public int deserializeData(ByteBuffer buff, int elemSize) {

            // The one BOOL byte is read only for steeringWheelLeftUID, and any non-zero value
            // gives true.
            if (elemSize <= MAX_ELEMENTS) {
                for (int count = 0; count < elemSize; ++count) {
                    int uid = buff.getInt();
                    int elemType = buff.get() & 0xFF;
                    if (elemType == 130) { // BOOL
                        if (uid == steeringWheelLeftUID) {
                            this.steeringWheelLeft = buff.get() != 0;
                        } else {
                            AcsLog.e(TAG,
                                    "ERROR found unknown UID in SteeringWheelConfiguration obj:"
                                    + Integer.toHexString(uid));
                        }
                    } else {
                        AcsLog.e(TAG, "ERROR in subtype of SteeringWheelConfiguration obj: "
                                + Integer.toHexString(elemType));
                    }
                }
            }

            return 0;
        }

        /**
         * Reports steeringWheelLeft under its uid key, false until received.
         */
        @Override
        public Bundle getAsBundle() {
            Bundle steeringWheelConf = new Bundle();
            steeringWheelConf.putInt("UID", steeringWeelConfUID);

            Bundle steeringWheelLeftObj = new Bundle();
            steeringWheelLeftObj.putBoolean("VALUE", this.steeringWheelLeft);

            steeringWheelConf.putBundle(String.format(HEX_STR, steeringWheelLeftUID),
                    steeringWheelLeftObj);
            return steeringWheelConf;
        }
    }

    private static class Fuel implements IDeserializeData {

        /**
         * One INT16 level plus five INT64 values, giving six elements at most.
         */
        public static final int MAX_ELEMENTS = 6;

        public static final int fuelUID = -1438108805;
        /**
         * This value is also used as the level uid in EngineOil and EngineCoolant. Uids are
         * compared only inside one struct's decoder, so the shared value does not clash.
         */
        public static final int levelUID = 1346420671;
        public static final int rangeUID = 700529464;
        public static final int instantConsumptionUID = 227888319;
        public static final int avgConsumptionUID = 1245282563;
        public static final int fuelConsumedUID = 1928585080; // FuelConsumedSinceRestart
        public static final int vehicleTimeSinceRestartUID = -820656215;

        public short level;
        public long range;
        public long instantConsumption;
        public long averageConsumption;
        public long fuelConsumedSinceRestart;
        public long vehicleTimeSinceRestart;

        /**
         * The tag picks the branch. INT16 is valid only for level, and INT64 covers range, the two
         * consumption values, fuel consumed since restart and time since restart.
         */
        @Override
        public int deserializeData(ByteBuffer buff, int elemSize) {

            if (elemSize <= MAX_ELEMENTS) {
                for (int count = 0; count < elemSize; ++count) {
                    int uid = buff.getInt();
                    int elemType = buff.get() & 0xFF;
                    // The two INT16 bytes are read only when the uid is levelUID.
                    if (elemType == 132) { // INT16
                        if (uid == levelUID) {
                            level = buff.getShort();
                        } else {
                            AcsLog.e(TAG, "ERROR found unknown UID in Fuel obj:"
                                    + Integer.toHexString(uid));
                        }
                    } else if (elemType == 134) { // INT64
                        // The INT64 value is read before the uid switch, so an unknown uid still
                        // has its 8 bytes consumed.
                        long tmp = buff.getLong();
                        switch (uid) {
                            case rangeUID:
                                this.range = tmp;
                                break;
                            case instantConsumptionUID:
                                this.instantConsumption = tmp;
                                break;
                            case avgConsumptionUID:
                                this.averageConsumption = tmp;
                                break;
                            case fuelConsumedUID:
                                this.fuelConsumedSinceRestart = tmp;
                                break;
                            case vehicleTimeSinceRestartUID:
                                this.vehicleTimeSinceRestart = tmp;
                                break;
                            default:
                                AcsLog.e(TAG, "ERROR found unknown UID in Fuel obj:"
                                        + Integer.toHexString(uid));
                        }

                    } else {
                        AcsLog.e(TAG, "ERROR in subtype of Fuel obj: "
                                + Integer.toHexString(elemType));
                    }
                }
            }

            return 0;
        }

        /**
         * Writes all six fields under their uid keys: level as a short and the rest as longs.
         */
        @Override
        public Bundle getAsBundle() {
            Bundle fuel = new Bundle();
            fuel.putInt("UID", fuelUID);

            Bundle levelObj = new Bundle();

            Bundle rangeObj = new Bundle();
            Bundle instantConsumptionObj = new Bundle();
            Bundle averageConsumptionObj = new Bundle();
            Bundle fuelConsumedObj = new Bundle();
            Bundle vehicleTimeObj = new Bundle();

            levelObj.putShort("VALUE", this.level);

            rangeObj.putLong("VALUE", this.range);
            instantConsumptionObj.putLong("VALUE", this.instantConsumption);
            averageConsumptionObj.putLong("VALUE", this.averageConsumption);
            fuelConsumedObj.putLong("VALUE", this.fuelConsumedSinceRestart);
            vehicleTimeObj.putLong("VALUE", this.vehicleTimeSinceRestart);

            fuel.putBundle(String.format(HEX_STR, levelUID), levelObj);
            fuel.putBundle(String.format(HEX_STR, rangeUID), rangeObj);
            fuel.putBundle(String.format(HEX_STR, instantConsumptionUID), instantConsumptionObj);
            fuel.putBundle(String.format(HEX_STR, avgConsumptionUID), averageConsumptionObj);
            fuel.putBundle(String.format(HEX_STR, fuelConsumedUID), fuelConsumedObj);
            fuel.putBundle(String.format(HEX_STR, vehicleTimeSinceRestartUID), vehicleTimeObj);
            return fuel;
        }
    }

    /**
     * Mixes three tags: INT16 for level, lifeRemaining and pressure, INT64 for temperature, and
     * BOOL for change.
     */
    private static class EngineOil implements IDeserializeData {

        public static final int MAX_ELEMENTS = 5;

        public static final int engineOilUID = -2118748629;
        public static final int levelUID = 1346420671;
        public static final int lifeRemainingUID = -627945579;
        /**
         * This uid also appears as tempUID in EngineCoolant, but there the temperature is an INT16
         * short, while here it is an INT64 long.
         */
        public static final int temperatureUID = -1658313905;
        public static final int pressureUID = 1447217034;
        public static final int changeUID = -1220653867;

        public short level;
        public short lifeRemaining;
        public long temperature;
        public short pressure;
        public boolean change;

        @Override
        public int deserializeData(ByteBuffer buff, int elemSize) {

            if (elemSize <= MAX_ELEMENTS) {
                for (int count = 0; count < elemSize; ++count) {
                    int uid = buff.getInt();
                    int elemType = buff.get() & 0xFF;
                    if (elemType == 132) { // INT16
                        // Read before the uid switch, so an unknown INT16 uid still consumes its
                        // two bytes.
                        short tmp = buff.getShort();
                        switch (uid) {
                            case levelUID:
                                this.level = tmp;
                                break;
                            case lifeRemainingUID:
                                this.lifeRemaining = tmp;
                                break;
                            case pressureUID:
                                this.pressure = tmp;
                                break;
                            default:
                                AcsLog.e(TAG, "ERROR found unknown UID in EngineOil obj:"
                                        + Integer.toHexString(uid));
                        }

                    } else if (elemType == 134) { // INT64
                        // The 8 bytes are read only when the uid is temperatureUID.
                        if (uid == temperatureUID) {
                            this.temperature = buff.getLong();
                        } else {
                            AcsLog.e(TAG, "ERROR found unknown UID in EngineOil obj:"
                                    + Integer.toHexString(uid));
                        }
                    } else if (elemType == 130) { // BOOL
                        // The one BOOL byte is read only for changeUID, and any non-zero value
                        // gives true.
                        if (uid == changeUID) {
                            this.change = buff.get() != 0;
                        } else {
                            AcsLog.e(TAG, "ERROR found unknown UID in EngineOil obj:"
                                    + Integer.toHexString(uid));
                        }
                    } else {
                        AcsLog.e(TAG, "ERROR in subtype of EngineOil obj: "
                                + Integer.toHexString(elemType));
                    }
                }
            }

            return 0;
        }

        /**
         * Reports all five fields, received or not, using each field's own Bundle type: short,
         * long or boolean.
         */
        @Override
        public Bundle getAsBundle() {
            Bundle engineOil = new Bundle();
            engineOil.putInt("UID", engineOilUID);

            Bundle levelObj = new Bundle();
            Bundle lifeRemainingObj = new Bundle();
            Bundle temperatureObj = new Bundle();
            Bundle pressureObj = new Bundle();
            Bundle changeObj = new Bundle();

            levelObj.putShort("VALUE", this.level);

            lifeRemainingObj.putShort("VALUE", this.lifeRemaining);
            temperatureObj.putLong("VALUE", this.temperature);
            pressureObj.putShort("VALUE", this.pressure);
            changeObj.putBoolean("VALUE", this.change);

            engineOil.putBundle(String.format(HEX_STR, levelUID), levelObj);
            engineOil.putBundle(String.format(HEX_STR, lifeRemainingUID), lifeRemainingObj);
            engineOil.putBundle(String.format(HEX_STR, temperatureUID), temperatureObj);
            engineOil.putBundle(String.format(HEX_STR, pressureUID), pressureObj);
            engineOil.putBundle(String.format(HEX_STR, changeUID), changeObj);
            return engineOil;
        }
    }

    /**
     * Two INT16 fields, level and temperature.
     */
    private static class EngineCoolant implements IDeserializeData {

        public static final int MAX_ELEMENTS = 2;

        public static final int engineCoolantUID = -2146259561;
        public static final int levelUID = 1346420671;
        public static final int tempUID = -1658313905;

        public short level;
        public short temperature;

        @Override
        public int deserializeData(ByteBuffer buff, int elemSize) {

            if (elemSize <= MAX_ELEMENTS) {
                for (int count = 0; count < elemSize; ++count) {
                    int uid = buff.getInt();
                    int elemType = buff.get() & 0xFF;
                    // The two bytes are read before the uid switch, so an unknown uid still has
                    // them consumed. An element with any other tag has only its uid and tag
                    // consumed.
                    if (elemType == 132) { // INT16
                        short tmp = buff.getShort();
                        switch (uid) {
                            case levelUID:
                                this.level = tmp;
                                break;
                            case tempUID:
                                this.temperature = tmp;
                                break;
                            default:
                                AcsLog.e(TAG, "ERROR found unknown UID in EngineCoolant obj:"
                                        + Integer.toHexString(uid));
                        }

                    } else {
                        AcsLog.e(TAG, "ERROR in subtype of EngineCoolant obj: "
                                + Integer.toHexString(elemType));
                    }
                }
            }

            return 0;
        }

        /**
         * temperature is written with putShort, matching its 16-bit wire type.
         */
        @Override
        public Bundle getAsBundle() {
            Bundle engineCoolant = new Bundle();
            engineCoolant.putInt("UID", engineCoolantUID);

            Bundle levelObj = new Bundle();
            Bundle temperatureObj = new Bundle();

            levelObj.putShort("VALUE", this.level);

            temperatureObj.putShort("VALUE", this.temperature);

            engineCoolant.putBundle(String.format(HEX_STR, levelUID), levelObj);
            engineCoolant.putBundle(String.format(HEX_STR, tempUID), temperatureObj);
            return engineCoolant;
        }
    }

    /**
     * Two INT64 times, ignition on and ignition off, stored as longs.
     */
    private static class IgnitionTime implements IDeserializeData {

        public static final int MAX_ELEMENTS = 2;

        public static final int ignitionTimeUID = -150674721;
        public static final int ignOnTimeUID = 411219614;
        public static final int ignOffTimeUID = 17119658;

        public long ignitionOnTime;
        public long ignitionOffTime;

        @Override
        public int deserializeData(ByteBuffer buff, int elemSize) {

            if (elemSize <= MAX_ELEMENTS) {
                for (int count = 0; count < elemSize; ++count) {
                    int uid = buff.getInt();
                    int elemType = buff.get() & 0xFF;
                    // The 8 bytes are read before the uid switch, so unknown INT64 uids are still
                    // consumed.
                    if (elemType == 134) { // INT64
                        long tmp = buff.getLong();
                        switch (uid) {
                            case ignOnTimeUID:
                                this.ignitionOnTime = tmp;
                                break;
                            case ignOffTimeUID:
                                this.ignitionOffTime = tmp;
                                break;
                            default:
                                AcsLog.e(TAG, "ERROR found unknown UID in IgnitionTime obj:"
                                        + Integer.toHexString(uid));
                        }

                    } else {
                        AcsLog.e(TAG, "ERROR in subtype of IgnitionTime obj: "
                                + Integer.toHexString(elemType));
                    }
                }
            }

            return 0;
        }

        /**
         * Both times are always reported, 0 for one that has not been received.
         */
        @Override
        public Bundle getAsBundle() {
            Bundle ignitionTime = new Bundle();
            ignitionTime.putInt("UID", ignitionTimeUID);

            Bundle ignOnTimeObj = new Bundle();
            Bundle ignOffTimeObj = new Bundle();

            ignOnTimeObj.putLong("VALUE", this.ignitionOnTime);

            ignOffTimeObj.putLong("VALUE", this.ignitionOffTime);

            ignitionTime.putBundle(String.format(HEX_STR, ignOnTimeUID), ignOnTimeObj);
            ignitionTime.putBundle(String.format(HEX_STR, ignOffTimeUID), ignOffTimeObj);
            return ignitionTime;
        }
    }

    /**
     * Two INT64 distances, total and since start.
     */
    private static class Odometer implements IDeserializeData {

        public static final int MAX_ELEMENTS = 2;

        public static final int odometerUID = 1424549940;
        public static final int distanceTotalUID = -959480950;
        public static final int distanceSinceStartUID = -2008423230;

        public long distanceTotal;
        public long distanceSinceStart;

        @Override
        public int deserializeData(ByteBuffer buff, int elemSize) {

            if (elemSize <= MAX_ELEMENTS) {
                for (int count = 0; count < elemSize; ++count) {
                    int uid = buff.getInt();
                    int elemType = buff.get() & 0xFF;
                    // Each INT64 is read before the uid switch, so unknown uids still consume
                    // their 8 bytes.
                    if (elemType == 134) { // INT64
                        long tmp = buff.getLong();
                        switch (uid) {
                            case distanceTotalUID:
                                this.distanceTotal = tmp;
                                break;
                            case distanceSinceStartUID:
                                this.distanceSinceStart = tmp;
                                break;
                            default:
                                AcsLog.e(TAG, "ERROR found unknown UID in Odometer obj:"
                                        + Integer.toHexString(uid));
                        }

                    } else {
                        AcsLog.e(TAG, "ERROR in subtype of Odometer obj: "
                                + Integer.toHexString(elemType));
                    }
                }
            }

            return 0;
        }

        /**
         * Also used by CarDrivingInfo, which nests this Bundle, including its own "UID" entry,
         * under the odometer key.
         */
        @Override
        public Bundle getAsBundle() {
            Bundle odometer = new Bundle();
            odometer.putInt("UID", odometerUID);

            Bundle distanceTotalObj = new Bundle();
            Bundle distanceSinceStartObj = new Bundle();

            distanceTotalObj.putLong("VALUE", this.distanceTotal);

            distanceSinceStartObj.putLong("VALUE", this.distanceSinceStart);

            odometer.putBundle(String.format(HEX_STR, distanceTotalUID), distanceTotalObj);
            odometer.putBundle(String.format(HEX_STR, distanceSinceStartUID), distanceSinceStartObj);
            return odometer;
        }
    }

    /**
     * Three INT16 readings, chargeLevel, voltage and current, each signed 16-bit.
     */
    private static class BatteryStatus implements IDeserializeData {

        public static final int MAX_ELEMENTS = 3;

        public static final int batteryStatusUID = 1039645498;
        public static final int chargeLevelUID = -2110704949;
        public static final int voltageUID = -454106599;
        public static final int currentUID = -1052422572;

        public short chargeLevel;
        public short voltage;
        public short current;

        @Override
        public int deserializeData(ByteBuffer buff, int elemSize) {

            if (elemSize <= MAX_ELEMENTS) {
                for (int count = 0; count < elemSize; ++count) {
                    int uid = buff.getInt();
                    int elemType = buff.get() & 0xFF;
                    // The two bytes are read before the uid switch, so an unknown uid still has
                    // them consumed.
                    if (elemType == 132) { // INT16
                        short tmp = buff.getShort();
                        switch (uid) {
                            case chargeLevelUID:
                                this.chargeLevel = tmp;
                                break;
                            case voltageUID:
                                this.voltage = tmp;
                                break;
                            case currentUID:
                                this.current = tmp;
                                break;
                            default:
                                AcsLog.e(TAG, "ERROR found unknown UID in BatteryStatus obj:"
                                        + Integer.toHexString(uid));
                        }
                    } else {
                        AcsLog.e(TAG, "ERROR in subtype of BatteryStatus obj: "
                                + Integer.toHexString(elemType));
                    }
                }
            }

            return 0;
        }

        /**
         * All three readings are always written, each as a short VALUE under its uid key.
         */
        @Override
        public Bundle getAsBundle() {
            Bundle batteryStatus = new Bundle();
            batteryStatus.putInt("UID", batteryStatusUID);

            Bundle chargeLevelObj = new Bundle();
            Bundle voltageObj = new Bundle();
            Bundle currentObj = new Bundle();

            chargeLevelObj.putShort("VALUE", this.chargeLevel);
            voltageObj.putShort("VALUE", this.voltage);
            currentObj.putShort("VALUE", this.current);

            batteryStatus.putBundle(String.format(HEX_STR, chargeLevelUID), chargeLevelObj);
            batteryStatus.putBundle(String.format(HEX_STR, voltageUID), voltageObj);
            batteryStatus.putBundle(String.format(HEX_STR, currentUID), currentObj);

            return batteryStatus;
        }
    }

    /**
     * Decodes a separate top-level record holding an Odometer struct, an IgnitionTime struct and a
     * timestamp. Unlike CarData it has no dispatch map and no received list. Each arriving struct
     * creates a fresh object, and getAsBundle reports whatever is currently set without clearing
     * anything.
     */
    public static class CarDrivingInfo implements IDeserializeData {

        /**
         * Both struct fields are null until their struct arrives. Once set, they are replaced only
         * when that struct arrives again.
         */
        public Odometer odometer;
        public IgnitionTime ignitionTime;
        public long timeStamp;

        public static final int CarDrivingInfoUID = 1764398342;
        public static final int MAX_ELEMENTS = 3;

        /**
         * Uses the same element layout as CarData: a struct element carries a field count, its
         * fields and an end marker, and an INT64 element carries 8 bytes. An elemSize above 3 is
         * skipped silently with no read, and the method always returns 0.
         */
        @Override
        public int deserializeData(ByteBuffer buff, int elemSize) {
            if (elemSize <= MAX_ELEMENTS) {
                for (int count = 0; count < elemSize; ++count) {

                    int uid = buff.getInt();
                    int clsType = buff.get() & 0xFF;
                    if (clsType == 161) { // struct
                        int objSize = buff.getInt();

                        // Creating a new object on each arrival discards the earlier values, so
                        // any field not sent this time reads as 0 rather than keeping an old
                        // value.
                        if (uid == Odometer.odometerUID) {
                            this.odometer = new Odometer();
                            this.odometer.deserializeData(buff, objSize);
                        } else if (uid == IgnitionTime.ignitionTimeUID) {
                            this.ignitionTime = new IgnitionTime();
                            this.ignitionTime.deserializeData(buff, objSize);
                        } else {
                            // For an unknown struct uid only this log is written; the struct's
                            // fields are not read before the end marker is taken.
                            AcsLog.e(TAG, "ERROR found unknown UID in CarDrivingInfo obj:"
                                    + Integer.toHexString(uid));
                        }

                        // The byte is masked to 0 to 255 here and compared with 0x81, which is the
                        // same test as CarData's comparison of the signed byte with -127.
                        int endMarker = buff.get() & 0xFF;

                        // 0x81 marks the end of a struct
                        if (endMarker != 0x81) {
                            AcsLog.e(TAG, "ERROR  struct couldn't found END");
                        }
                    } else if (clsType == 134) { // 64-bit timestamp
                        // Unlike CarData, this code checks the uid: only timeStampUid sets
                        // timeStamp, and for any other uid the 8 bytes stay unread.
                        if (uid == timeStampUid) {
                            this.timeStamp = buff.getLong();
                        } else {
                            AcsLog.e(TAG, "ERROR found unknown UID in CarDrivingInfo2 obj:"
                                    + Integer.toHexString(uid));
                        }

                    } else {
                        AcsLog.e(TAG, "ERROR in dataType of CarDrivingInfo obj: "
                                + Integer.toHexString(clsType));
                    }
                }
            }

            return 0;
        }

        /**
         * Adds the Odometer and IgnitionTime Bundles only when those structs have arrived, keyed
         * by HEX_STR of their struct uids. The timestamp entry is always added, as 0 before the
         * first one.
         */
        @Override
        public Bundle getAsBundle() {
            Bundle carDrivingInfo = new Bundle();
            carDrivingInfo.putInt("UID", CarDrivingInfoUID);

            if (this.odometer != null) {
                // The nested Bundle comes from Odometer.getAsBundle, so it carries its own "UID"
                // entry and one VALUE Bundle per distance.
                Bundle odometerObj = this.odometer.getAsBundle();
                carDrivingInfo.putBundle(
                        String.format(HEX_STR, Odometer.odometerUID), odometerObj);
            }
            if (this.ignitionTime != null) {
                Bundle ignitionTimeObj = this.ignitionTime.getAsBundle();
                carDrivingInfo.putBundle(
                        String.format(HEX_STR, IgnitionTime.ignitionTimeUID), ignitionTimeObj);
            }
            Bundle timeStampObj = new Bundle();
            timeStampObj.putLong("VALUE", this.timeStamp);
            carDrivingInfo.putBundle(String.format(HEX_STR, timeStampUid), timeStampObj);

            return carDrivingInfo;
        }
    }
}
