/*
 * Builds and reads byte buffers for schedule-related objects, picking the object type by matching
 * an integer uid against the uid annotations of the nested classes. getBufferFromBundle creates
 * the matching object, fills it from a Bundle through SerialDeserialUtils, sizes a ByteBuffer from
 * the object's getLength() and serializes into it. Each call also records an element count in
 * noOfElements, which getNumberOfElements later reports, so the count always reflects the most
 * recent build. deserializeAndGetBundle goes the other way, but only for ScheduleConfig.
 */
package com.samsung.android.drabefen.CdbSbp;

import android.os.Bundle;
import android.os.Looper;

import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.defaultval;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.mandatory;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.optional;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.range;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.readable;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.uid;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.writable;
import com.samsung.android.drabefen.util.AcsLog;

import java.nio.ByteBuffer;

public class ScheduleMetaDataService extends SbpSource {
    public static final String TAG = "ScheduleMetaDataService";
    public final int mServiceId;
    /**
     * Shared between getBufferFromBundle, which overwrites it on every matched uid, and
     * getNumberOfElements, which returns it; it stays at its old value when the uid matches
     * nothing.
     */
    public int noOfElements = 0;

    @mandatory
    @uid(707327418)
    @readable
    public static class ScheduleList implements IObjInterface {
        @mandatory
        @uid(-2075384627)
        @range("0-4")
        public ScheduleType[] scheduleItemList;
        public String[] order = {"scheduleItemList"};

        @Override
        public ByteBuffer serializeData() {
            return null;
        }

        @Override
        public void parseBundle(Bundle bundle) {
        }

        @Override
        public int getLength() {
            // Length is 10 plus the sum of the items' lengths, so two items of lengths 80 and 90
            // give 180, and a null list gives just 10.
            int length = 10;
            if (null != scheduleItemList) {
                for (ScheduleType item : scheduleItemList) {
                    length += item.getLength();
                }
            }
            return length;
        }
    }

    @mandatory
    @uid(577331292)
    @readable
    public static class Schedule implements IObjInterface {
        @mandatory
        @uid(-2069915588)
        public ScheduleType schedule = new ScheduleType();
        public String[] order = {"schedule"};

        @Override
        public ByteBuffer serializeData() {
            return null;
        }

        @Override
        public void parseBundle(Bundle bundle) {
        }

        @Override
        public int getLength() {
            // A null schedule falls back to the base 10; otherwise, a ScheduleType of length 72
            // gives 82.
            int length = 10;
            if (null != schedule) {
                length += schedule.getLength();
            }
            return length;
        }
    }

    @mandatory
    @writable
    @uid(2004006142)
    public static class ScheduleConfig implements IObjInterface {
        @defaultval("1")
        @mandatory
        @uid(1467040457)
        public int maxNoOfItems = 1;
        @defaultval("0")
        @optional
        @uid(-1833530774)
        public long startTime = 0;
        @defaultval("0")
        @optional
        @uid(-1448994845)
        public long endTime = 0;
        public int noOfElements = 0;
        public String[] order = {"maxNoOfItems", "startTime", "endTime"};

        @Override
        public ByteBuffer serializeData() {
            return null;
        }

        @Override
        public void parseBundle(Bundle bundle) {
        }

        @Override
        public int getLength() {
            // Each time field contributes 13 only when strictly positive, so maxNoOfItems alone
            // gives 9, one time set gives 22, and both give 35.
            int length = 9;
            // optional time fields are only counted when set
            if (startTime > 0) {
                length += 13;
            }
            if (endTime > 0) {
                length += 13;
            }
            return length;
        }
    }

    @Override
    public int getNumberOfElements() {
        return noOfElements;
    }

    public ScheduleMetaDataService(int id) {
        mServiceId = id;
    }

    @Override
    public ByteBuffer getBufferFromBundle(int uid, Bundle bundle) {
        IObjInterface obj = null;
        ByteBuffer data = null;
        // The uids compared here match the @uid values on the nested classes, so the annotation
        // and this literal must be changed together.
        if (707327418 == uid) {
            obj = new ScheduleList();
            SerialDeserialUtils.fillObjWithAnnotation(bundle, obj);
            noOfElements = 1;
        } else if (577331292 == uid) {
            obj = new Schedule();
            SerialDeserialUtils.fillObjWithAnnotation(bundle, obj);
            noOfElements = 1;
        } else if (2004006142 == uid) {
            obj = new ScheduleConfig();
            SerialDeserialUtils.fillObjWithAnnotation(bundle, obj);
            // Unlike the other branches, which fix the count at 1, this copies the filled object's
            // own noOfElements field, which starts at 0.
            noOfElements = ((ScheduleConfig) obj).noOfElements;
        } else if (-440799268 == uid) {
            obj = new MetaInfoObjects();
            SerialDeserialUtils.fillObjWithAnnotation(bundle, obj);
            noOfElements = 1;
        }
        if (null != obj) {
            // The buffer gets 128 bytes beyond the computed length, so a ScheduleConfig of length
            // 22 gets a 150-byte buffer.
            data = ByteBuffer.allocate(obj.getLength() + (4 * 32));
            SerialDeserialUtils.serializeToByteBufferWithOrder(data, obj);
        }
        // Null when the uid matches none of the branches.
        return data;
    }

    @Override
    public Bundle deserializeAndGetBundle(int uid, int numberOfElements, ByteBuffer buffer) {
        AcsLog.d(TAG, "deserializeAndGetBundle Enter");
        Bundle bundle = new Bundle();
        // Only the ScheduleConfig uid is decoded; any other uid returns a Bundle with no entries,
        // not even the UID key.
        if (2004006142 == uid) {
            AcsLog.d(TAG, "deserializeAndGetBundle found SCHEDULE_CONFIG obj");
            IObjInterface obj = new ScheduleConfig();
            // The UID entry is put before the fields are decoded into the same Bundle.
            bundle.putInt("UID", uid);
            SerialDeserialUtils.deserialToBundleFromBuffer(buffer, obj, numberOfElements, bundle);
        }
        return bundle;
    }

    @Override
    public void initializeHandler(Looper looper) {
        // This source's own SourceHandler is assigned to mHandler before the superclass
        // initialization runs with the same looper.
        mHandler = new SourceHandler(looper);
        super.initializeHandler(looper);
    }
}
