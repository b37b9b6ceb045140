/*
 * Encodes navigation data for a service. getBufferFromBundle maps a uid to a new instance of one
 * of the annotated nested classes, fills its fields from the Bundle through SerialDeserialUtils,
 * and serializes them into a buffer sized from the object's getLength. Each such call also sets
 * noOfElements, which getNumberOfElements reports, so that count describes the last object
 * encoded. The nested classes describe their layout through annotations and an order array of
 * field names; every serializeData returns null and all but NavigationInfo leave parseBundle
 * empty. deserializeAndGetBundle goes from bytes back to a Bundle, for NavigationConfig only.
 */
package com.samsung.android.drabefen.CdbSbp;

import android.os.Bundle;
import android.os.Looper;

import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.conditional;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.defaultval;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.mandatory;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.optional;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.range;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.readable;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.uid;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.unit;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.writable;
import com.samsung.android.drabefen.util.AcsLog;

import java.nio.ByteBuffer;

public class NavigationMetaData extends SbpSource {
    public static final String TAG = NavigationMetaData.class.getSimpleName();
    public static final int SERVICE_ID = 0x00004006;
    public static final String SERVICE_NAME = "com.drabefen.meta.navigation";
    /**
     * A uid with no matching class leaves the value from the previous call in place.
     */
    public int noOfElements = 0;
    public final int mServiceId;

    public NavigationMetaData(int id) {
        mServiceId = id;
    }

    @Override
    public void initializeHandler(Looper looper) {
        mHandler = new SourceHandler(looper);
        super.initializeHandler(looper);
    }

    @Override
    public int getNumberOfElements() {
        return noOfElements;
    }

    @Override
    public ByteBuffer getBufferFromBundle(int uid, Bundle mBundle) {
        // A new object is built on every call, so nothing parsed earlier carries over.
        IObjInterface obj = null;
        switch (uid) {
            case MetaInfoObjects.metaInfoObjUid:
                obj = new MetaInfoObjects();
                break;
            case NavigationConfig.navigationConfigObjUID:
                obj = new NavigationConfig();
                break;
            case SpeedLimit.speedLimitObjUID:
                obj = new SpeedLimit();
                break;
            case NavigationNextDistance.navigationNextDistanceObjUID:
                obj = new NavigationNextDistance();
                break;
            case NavigationInfo.navigationInfoObjUID:
                obj = new NavigationInfo();
                break;
            case NavigationTripInfo.navigationTripInfoObjUID:
                obj = new NavigationTripInfo();
                break;
            case NavigationNextManeuver.navigationNextManeuverObjUID:
                obj = new NavigationNextManeuver();
                break;
            case NavigationLaneGuidance.navigationLaneGuidanceObjUID:
                obj = new NavigationLaneGuidance();
                break;
            default:
                // The uid is printed as eight hex digits with a 0x prefix. obj stays null, so the
                // method returns null.
                AcsLog.e(TAG, "No obj definition for:" + String.format("0x%08x", uid));
                break;
        }
        if (obj != null) {
            // MetaInfoObjects and NavigationLaneGuidance keep this count because they fall through
            // to the final branch.
            noOfElements = 1;
            // Filling must happen before allocation because several getLength results depend on
            // the filled fields, such as string lengths and array sizes.
            SerialDeserialUtils.fillObjWithAnnotation(mBundle, obj);
            // Adds 128 on top of getLength, and several getLength methods already include their
            // own 128. For example, a SpeedLimit without a distance gives 146 + 128 = 274 bytes.
            ByteBuffer data = ByteBuffer.allocate(obj.getLength() + 128);
            if (obj instanceof NavigationConfig) {
                // Config and Info use fixed counts equal to their order arrays' lengths, 4 and 5.
                // The other branches copy the object's own noOfElements after filling, a field
                // that starts at 0.
                noOfElements = 4;
                SerialDeserialUtils.serializeToByteBufferWithOrder(data, obj);
            } else if (obj instanceof NavigationInfo) {
                noOfElements = 5;
                SerialDeserialUtils.serializeToByteBufferWithOrder(data, obj);
            } else if (obj instanceof NavigationTripInfo) {
                NavigationTripInfo tObj = ((NavigationTripInfo) obj);
                noOfElements = tObj.noOfElements;
                SerialDeserialUtils.serializeToByteBufferWithOrder(data, obj);
            } else if (obj instanceof NavigationNextManeuver) {
                NavigationNextManeuver tObj = ((NavigationNextManeuver) obj);
                noOfElements = tObj.noOfElements;
                SerialDeserialUtils.serializeToByteBufferWithOrder(data, obj);
            } else if (obj instanceof SpeedLimit) {
                SpeedLimit tObj = ((SpeedLimit) obj);
                noOfElements = tObj.noOfElements;
                SerialDeserialUtils.serializeToByteBufferWithOrder(data, obj);
            } else if (obj instanceof NavigationNextDistance) {
                NavigationNextDistance tObj = ((NavigationNextDistance) obj);
                noOfElements = tObj.noOfElements;
                SerialDeserialUtils.serializeToByteBufferWithOrder(data, obj);
            } else {
                SerialDeserialUtils.serializeToByteBufferWithOrder(data, obj);
            }
            return data;
        } else {
            return null;
        }
    }

    @Override
    public Bundle deserializeAndGetBundle(int uid, int elementCount, ByteBuffer buffer) {
        Bundle bundle = new Bundle();
        switch (uid) {
            case NavigationConfig.navigationConfigObjUID:
                AcsLog.d(TAG, "deserializeAndGetBundle found navigationConfig obj");
                NavigationConfig navConfObj = new NavigationConfig();
                // The UID and TYPE entries go in first, and the decoded fields are then added to
                // the same bundle.
                bundle.putInt("UID", uid);
                bundle.putInt("TYPE", 161);
                SerialDeserialUtils
                        .deserialToBundleFromBuffer(buffer, navConfObj, elementCount, bundle);
                break;
            default:
                break;
        }
        return bundle;
    }

    /**
     * Marked writable, and the only class decoded by deserializeAndGetBundle. Its interface
     * methods return null or 0 or do nothing, and getLength is a fixed 160 whatever the field
     * values.
     */
    @mandatory()
    @writable()
    @uid(NavigationConfig.navigationConfigObjUID)
    public static class NavigationConfig implements IObjInterface, SbpSink.IDeserializeData {
        public static final int navigationConfigObjUID = -879735269;
        @mandatory()
        @uid(-1829347957)
        public int maxSideStreetAngles_1;

        @mandatory()
        @uid(-1829347956)
        public int maxSideStreetAngles_2;

        @mandatory()
        @uid(-1829347955)
        public int maxSideStreetAngles_3;

        @mandatory()
        @uid(-326346128)
        public int maxLaneGuidances;
        public String[] order = {
                "maxSideStreetAngles_1", "maxSideStreetAngles_2", "maxSideStreetAngles_3", "maxLaneGuidances"
        };

        @Override
        public int getLength() {
            return 160;
        }

        @Override
        public Bundle getAsBundle() {
            return null;
        }

        @Override
        public void parseBundle(Bundle bundle) {

        }

        @Override
        public ByteBuffer serializeData() {

            return null;
        }

        @Override
        public int deserializeData(ByteBuffer buffer, int length) {
            return 0;
        }

    }

    @mandatory()
    @readable()
    @uid(NavigationInfo.navigationInfoObjUID)
    public static class NavigationInfo implements IObjInterface {
        public static final int navigationInfoObjUID = -785947289;
        @mandatory()
        @uid(2111416990)
        @readable()
        public int navAppId;

        @mandatory()
        @uid(1304173396)
        public int guidanceState;

        @mandatory()
        @uid(-1720357789)
        public int guidanceActive;

        @mandatory()
        @uid(-1260171804)
        public boolean metricSystem;

        @mandatory()
        @uid(1505983088)
        public boolean rightDriving;
        public String[] order = {
                "navAppId", "guidanceState", "guidanceActive", "metricSystem", "rightDriving"
        };

        /**
         * This is the only nested parseBundle that does work: it fills the object through the same
         * annotation helper that getBufferFromBundle calls.
         */
        @Override
        public void parseBundle(Bundle bundle) {
            SerialDeserialUtils.fillObjWithAnnotation(bundle, this);
        }

        @Override
        public ByteBuffer serializeData() {
            return null;
        }

        /**
         * Fixed at 167 regardless of content.
         */
        @Override
        public int getLength() {
            return 167;
        }
    }

    @mandatory()
    @readable()
    @uid(NavigationNextDistance.navigationNextDistanceObjUID)
    public static class NavigationNextDistance implements IObjInterface {
        public static final int navigationNextDistanceObjUID = -717587967;
        @mandatory()
        @uid(1531552474)
        public int distance;

        @conditional("distance")
        @uid(-2029544450)
        public int distanceUnit = 0;

        @mandatory()
        @uid(10550706)
        @unit("seconds")
        public long time;

        @mandatory()
        @uid(230993375)
        @unit("percentage")
        @range("0-100")
        public int percentage;
        public String[] order = {
                "distance", "distanceUnit", "time", "percentage"
        };
        public int noOfElements = 0;

        /**
         * Fixed at 168 regardless of the distance, time or percentage held.
         */
        @Override
        public int getLength() {
            return 168;
        }

        @Override
        public void parseBundle(Bundle b) {

        }

        @Override
        public ByteBuffer serializeData() {
            return null;
        }
    }

    @mandatory()
    @uid(SpeedLimit.speedLimitObjUID)
    @readable()
    public static class SpeedLimit implements IObjInterface {
        public static final int speedLimitObjUID = 1477079065;
        @mandatory()
        @uid(-1413964232)
        public int currentSpeedLimit;

        @mandatory()
        @uid(1244416396)
        public int nextSpeedLimit;

        /**
         * -1 marks the distance as absent; getLength tests distance >= 0 to decide whether
         * distance-related bytes count.
         */
        @optional()
        @defaultval("-1")
        @uid(1531552474)
        // NEVER_CHANGE_IT
        public int distance = -1;

        @conditional("distance")
        @uid(-2029544450)
        public int distanceUnit = 0;
        public String[] order = {
                "currentSpeedLimit", "nextSpeedLimit", "distance", "distanceUnit"
        };
        public int noOfElements = 0;

        @Override
        public int getLength() {
            // The base of 18 covers the two mandatory speed limits at 9 bytes each. A non-negative
            // distance passes both checks and adds 18, so distance 500 gives 36 + 128 = 164, while
            // -1 gives 146.
            int tSize = 9 * 2;

            if (distance >= 0)
                tSize = tSize + 9;
            if (distance >= 0)
                tSize = tSize + 9;
            return tSize + 128;
        }

        @Override
        public void parseBundle(Bundle bundle) {

        }

        @Override
        public ByteBuffer serializeData() {
            return null;
        }

    }

    @mandatory()
    @readable()
    @uid(NavigationNextManeuver.navigationNextManeuverObjUID)
    public static class NavigationNextManeuver implements IObjInterface {
        public static final int navigationNextManeuverObjUID = 474323429;
        @conditional("nextDirection")
        @uid(509338221)
        @defaultval("-1")
        public int index = -1;

        @mandatory()
        @uid(-502378873)
        public int nextDirection;

        @conditional("nextDirection")
        @uid(2147336507)
        @unit("degrees")
        @range("0-360")
        @defaultval("-1")
        public int nextAngle = -1;

        @conditional("nextDirection")
        @uid(1871870468)
        @unit("degrees")
        @range("0-360")
        @defaultval("null")
        public int[] nextSideStreetAngles_1;

        @conditional("nextDirection")
        @uid(1871870469)
        @unit("degrees")
        @range("0-360")
        @defaultval("null")
        public int[] nextSideStreetAngles_2;

        @conditional("nextDirection")
        @uid(1871870470)
        @unit("degrees")
        @range("0-360")
        @defaultval("null")
        public int[] nextSideStreetAngles_3;

        @mandatory()
        @defaultval("")
        @uid(-1552432026)
        public String nextStreetName = "";

        @mandatory()
        @defaultval("")
        @uid(84152002)
        public String currentStreetName = "";
        /**
         * nextDirection comes before index here, although index is declared first.
         */
        public String[] order = {
                "nextDirection", "index", "nextAngle", "nextSideStreetAngles_1", "nextSideStreetAngles_2",
                "nextSideStreetAngles_3", "nextStreetName", "currentStreetName"
        };
        public int noOfElements = 0;

        @Override
        public int getLength() {
            // The base 9 is for nextDirection. index and nextAngle count only when above 0, so 0
            // is treated like the -1 default. Each side-street array adds 4 bytes per angle plus
            // 6, and each non-empty street name adds 2 bytes per char plus 5. For example, index
            // 2, nextAngle 90, three angles in _1 and nextStreetName "Main" give 9 + 9 + 9 + 18 +
            // 13 = 58, plus 128 = 186.
            int tSize = 9;

            if (index > 0)
                tSize = tSize + 9;
            if (nextAngle > 0)
                tSize = tSize + 9;
            if (nextSideStreetAngles_1 != null)
                tSize = tSize + nextSideStreetAngles_1.length * 4 + 3 * 2;
            if (nextSideStreetAngles_2 != null)
                tSize = tSize + nextSideStreetAngles_2.length * 4 + 3 * 2;
            if (nextSideStreetAngles_3 != null)
                tSize = tSize + nextSideStreetAngles_3.length * 4 + 3 * 2;
            if (!"".equals(nextStreetName))
                tSize = tSize + 2 * nextStreetName.length() + 5;
            if (!"".equals(currentStreetName))
                tSize = tSize + 2 * currentStreetName.length() + 5;
            return tSize + 128;
        }

        @Override
        public void parseBundle(Bundle bundle) {

        }

        @Override
        public ByteBuffer serializeData() {
            return null;
        }

    }

    @optional()
    @readable()
    @uid(NavigationLaneGuidance.navigationLaneGuidanceObjUID)
    public static class NavigationLaneGuidance implements IObjInterface {
        public static final int navigationLaneGuidanceObjUID = -1418662723;
        @mandatory()
        @uid(-1609419081)
        public int[] nextLaneGuidances;
        public String[] order = {
                "nextLaneGuidances"
        };

        @Override
        public int getLength() {

            // Reads nextLaneGuidances.length, so the array must be set before this runs. Four
            // lanes give 10 + 16 + 128 = 154.
            return (10 + (nextLaneGuidances.length * 4) + 128);
        }

        @Override
        public void parseBundle(Bundle bundle) {

        }

        @Override
        public ByteBuffer serializeData() {
            return null;
        }

    }

    @mandatory()
    @readable()
    @uid(NavigationTripInfo.navigationTripInfoObjUID)
    public static class NavigationTripInfo implements IObjInterface {
        public static final int navigationTripInfoObjUID = 1000261580;
        @mandatory()
        @uid(-1400176503)
        public String destination = "";

        /**
         * -1 means no distance; getLength tests distance >= 0.
         */
        @optional()
        @defaultval("-1")
        @uid(1531552474)
        public int distance = -1;

        @conditional("distance")
        @uid(-2029544450)
        public int distanceUnit = 0;

        @mandatory()
        @uid(-2036672200)
        public long remainingTravelTime;

        @optional()
        @defaultval("-1")
        @uid(-2085070503)
        public long remainingTrafficTime = -1;
        public String[] order = {
                "destination", "distance", "distanceUnit", "remainingTravelTime", "remainingTrafficTime"
        };
        /**
         * Starts at 0 and is copied into the service's noOfElements after filling.
         */
        public int noOfElements = 0;

        @Override
        public int getLength() {
            // Destination adds 2 bytes per char plus 4, then 5 more. A non-negative distance adds
            // 18 through its two checks. remainingTravelTime always adds 13, and a non-negative
            // remainingTrafficTime adds another 13. For example, "Home" with distance and traffic
            // time both -1 gives 8 + 4 + 5 + 13 = 30, plus 128 = 158.
            int tSize = 0;

            if (destination != null)
                tSize += destination.length() * 2;
            tSize += 4;
            tSize = tSize + 1 + 4;

            if (distance >= 0)
                tSize = tSize + 9;
            if (distance >= 0)
                tSize = tSize + 9;

            tSize = tSize + 9 + 4;
            if (remainingTrafficTime >= 0)
                tSize = tSize + 9 + 4;

            return tSize + 128;
        }

        @Override
        public void parseBundle(Bundle bundle) {

        }

        @Override
        public ByteBuffer serializeData() {
            return null;
        }

    }

}
