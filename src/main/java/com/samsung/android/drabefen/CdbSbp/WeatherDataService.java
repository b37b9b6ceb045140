/*
 * Turns weather data carried in an Android Bundle into a ByteBuffer and back, choosing the payload
 * class by an integer uid that equals the @uid on one of the nested classes. getBufferFromBundle
 * builds the matching object and lets SerialDeserialUtils fill it from the bundle. It then writes
 * the object into a buffer sized from its getLength and records its element count in
 * mNoOfElements, which getNumberOfElements later reports. deserializeAndGetBundle goes the other
 * way but decodes only City. Each nested class declares annotated fields and an order array of
 * field names, and computes its own encoded size.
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
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.unit;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.writable;
import com.samsung.android.drabefen.util.AcsLog;

import java.nio.ByteBuffer;

public class WeatherDataService extends SbpSource{
    public final static String TAG = "WeatherDataService";
    public final int mServiceId;
    /**
     * Element count of the object most recently built by getBufferFromBundle. It stays 0 until the
     * first successful call, and an unknown uid leaves the previous value in place.
     */
    public int mNoOfElements = 0;

    public WeatherDataService(int serviceId) {
        mServiceId = serviceId;
    }
    /**
     * Creates the SourceHandler on the given looper before calling the superclass, so mHandler is
     * already set when the superclass initialization runs.
     */
    @Override
    public void initializeHandler(Looper  looper){
        mHandler = new SourceHandler(looper);
        super.initializeHandler(looper);
    }

    /**
     * Returns null when the uid matches none of the cases; otherwise the buffer holds the
     * serialized object.
     */
    @Override
    public ByteBuffer getBufferFromBundle(int uid, Bundle bundle) {
        IObjInterface obj = null;
        // Each case value equals the class-level @uid of the class it builds, so a new payload
        // class needs both a matching case here and an element count.
        switch (uid) {
        case -905022673:
            obj = new Temperature();
            SerialDeserialUtils.fillObjWithAnnotation(bundle, obj);
            // Temperature's count is fixed at 4, one per name in its order array; Humidity,
            // Pressure and MetaInfoObjects likewise use a fixed 1.
            mNoOfElements = 4;
            break;
        case -1470485384:
            obj = new Humidity();
            SerialDeserialUtils.fillObjWithAnnotation(bundle, obj);
            mNoOfElements = 1;
            break;
        case -200503382:
            obj = new Pressure();
            SerialDeserialUtils.fillObjWithAnnotation(bundle, obj);
            mNoOfElements = 1;
            break;
        case -1151575987:
            obj = new Wind();
            SerialDeserialUtils.fillObjWithAnnotation(bundle, obj);
            // For classes with optional elements the count is read from the object's own
            // noOfElements after filling, so it is whatever the fill leaves there, or 0 if the
            // fill does not set it.
            mNoOfElements = ((Wind) obj).noOfElements;
            break;
        case -825964711:
            obj = new Rain();
            SerialDeserialUtils.fillObjWithAnnotation(bundle, obj);
            mNoOfElements = ((Rain) obj).noOfElements;
            break;
        case -1931793082:
            obj = new MiscWeather();
            SerialDeserialUtils.fillObjWithAnnotation(bundle, obj);
            mNoOfElements = ((MiscWeather) obj).noOfElements;
            break;
        case -1859427652:
            obj = new Alerts();
            SerialDeserialUtils.fillObjWithAnnotation(bundle, obj);
            mNoOfElements = ((Alerts) obj).noOfElements;
            break;
        case 416942832:
            obj = new City();
            SerialDeserialUtils.fillObjWithAnnotation(bundle, obj);
            mNoOfElements = ((City) obj).noOfElements;
            break;
        case -440799268:
            obj = new MetaInfoObjects();
            SerialDeserialUtils.fillObjWithAnnotation(bundle, obj);
            mNoOfElements = 1;
            break;
        default:
            // Logs the uid as eight hex digits, so a negative value such as -1 appears as
            // 0xffffffff; obj stays null and the method returns null.
            AcsLog.e(TAG, "No obj definition for:"
                    + String.format("0x%08x", uid));
        }
        // Sizing from getLength ties the allocation to the filled values: a City with all three
        // strings empty gets 39 + 128 = 167 bytes.
        if (obj != null) {
            // extra room beyond the object's payload length
            ByteBuffer buffer = ByteBuffer.allocate(obj.getLength()
                    + 128);
            // Writes the object into the freshly allocated buffer, which is returned in whatever
            // state that call leaves it.
            SerialDeserialUtils.serializeToByteBufferWithOrder(buffer, obj);
            return buffer;
        }
        return null;
    }
    /**
     * Always returns a non-null Bundle; for any uid other than City's it comes back empty and
     * bytebuf is not read.
     */
    @Override
    public Bundle deserializeAndGetBundle(int uid, int valCount,
            ByteBuffer bytebuf) {
        AcsLog.d(TAG, "deserializeAndGetBundle Enter");
        Bundle ret = new Bundle();
        if (uid == 416942832) { // Mandatory object.
            AcsLog.d(TAG, "deserializeAndGetBundle found CITY obj");
            City cityObj = new City();
            // The UID key goes in before decoding so the result names the object it describes;
            // valCount is passed through unchanged.
            ret.putInt("UID", uid);
            SerialDeserialUtils.deserialToBundleFromBuffer(bytebuf, cityObj,
                    valCount, ret);
        }
        return ret;
    }

    /**
     * Reports the count set by the last getBufferFromBundle call, so it matches a buffer only if
     * read before the next such call.
     */
    @Override
    public int getNumberOfElements() {
        return mNoOfElements;
    }

    /**
     * Location payload with three mandatory doubles plus optional strings that add to the length
     * only when non-empty.
     */
    @mandatory
    @writable
    @uid(416942832)
    public static class City implements IObjInterface{
        @mandatory
        @uid(1694036977)
        @unit("degree")
        public double latitude;
        @mandatory
        @uid(1971423530)
        @unit("degree")
        public double longitude;
        @mandatory
        @uid(-1760653241)
        @unit("meter")
        public double altitude;
        public int noOfElements = 0;
        @defaultval("")
        @optional
        @uid(-374070576)
        public String city = "";
        @defaultval("")
        @optional
        @uid(1431030385)
        public String country = "";
        @defaultval("")
        @optional
        @uid(-1204827063)
        public String zipcode = "";
        /**
         * Field names in declaration order, leaving out noOfElements, with the three doubles
         * first.
         */
        public
        String[] order = new String[]{   "latitude", "longitude", "altitude",
        "city", "country", "zipcode"};

        /**
         * The base of 39 is the size with all three strings empty or null; city "Paris" with empty
         * country and zipcode gives 39 + (5*2 + 9) = 58.
         */
        @Override
        public int getLength() {
            // each non-empty string adds two bytes per char plus 9
            int ret = 39;
            if(city !=null && !"".equals(city)){
                ret += (city.length()*2 + 9);
            }
            if(country !=null && !"".equals(country)){
                ret += (country.length()*2 + 9);
            }
            if(zipcode !=null && !"".equals(zipcode)){
                ret += (zipcode.length()*2 + 9);
            }
            return ret;
        }

        @Override
        public void parseBundle(Bundle bundle) {

        }

        @Override
        public ByteBuffer serializeData() {
            return null;
        }
    }
    @mandatory
    @readable
    @uid(-1859427652)
    public static class Alerts implements IObjInterface{
        @mandatory
        @range("1-5")
        @uid(1269141389)
        public short alertLevel;
        @defaultval("")
        @optional
        @uid(-115859676)
        public String alertText = "";
        public int noOfElements = 0;
        public
        String[] order = new String[]{"alertLevel", "alertText"};
        /**
         * The size is 7 when the text is empty or null; non-empty text adds 9 plus two per char,
         * so "Storm" gives 7 + 9 + 10 = 26.
         */
        @Override
        public int getLength() {
            if (alertText != null && !"".equals(alertText)) {
                return 7 + (9 + alertText.length() * 2);
            }
            return 7;
        }

        @Override
        public void parseBundle(Bundle bundle) {

        }

        @Override
        public ByteBuffer serializeData() {
            return null;
        }
    }

    /**
     * Payload whose fields are all mandatory, so getLength returns a constant 27.
     */
    @optional
    @readable
    @uid(-905022673)
    public static class Temperature implements IObjInterface{

        @mandatory
        @uid(-95233425)
        public boolean isCelsius;
        /* degrees */
        @unit("degrees")
        @mandatory
        @uid(449098513)
        public short degree;
        @mandatory
        @uid(1791378745)
        public short maxTemp;
        @mandatory
        @uid(1544921035)
        public short minTemp;
        /**
         * degree comes before isCelsius here even though isCelsius is declared first; this array
         * and the count of 4 in getBufferFromBundle must change together when a field is added.
         */
        public
        String[] order = new String[]{ "degree", "isCelsius", "maxTemp","minTemp"};
        @Override
        public int getLength() {
            return 27 ;
        }

        @Override
        public void parseBundle(Bundle bundle) {

        }

        @Override
        public ByteBuffer serializeData() {
            return null;
        }
    }

    @optional
    @readable
    @uid(-1470485384)
    public static class Humidity implements IObjInterface{
        @mandatory
        @range("1-100")
        @uid(177235032)
        public short humidity;
        public
        String[] order = new String[]{ "humidity"};
        @Override
        public int getLength() {
            return 7;
        }

        @Override
        public void parseBundle(Bundle bundle) {

        }

        @Override
        public ByteBuffer serializeData() {
            return null;
        }
    }

    /**
     * Single mandatory short in hpa, with the same constant length of 7 as Humidity.
     */
    @optional
    @readable
    @uid(-200503382)
    public static class Pressure implements IObjInterface{

        @mandatory
        @uid(1447217034)
        @unit("hpa")
        public short pressure;
        public String[] order = new String[]{ "pressure"};
        @Override
        public int getLength() {
            return 7;
        }

        @Override
        public void parseBundle(Bundle bundle) {

        }

        @Override
        public ByteBuffer serializeData() {
            return null;
        }
    }

    @optional
    @readable
    @uid(-1151575987)
    public static class Wind implements IObjInterface{
        @optional
        @uid(1888817607)
        public boolean windType;
        /* Wind speed */
        @defaultval("-1")
        @optional
        @uid(-631111654)
        public short windSpeed =-1;
        /* Wind direction */
        @unit("degree")
        @defaultval("-1")
        @optional
        @range("0-360")
        @uid(-1136628496)
        public short windsFrom=-1;
        public int noOfElements = 0;
        /**
         * windSpeed is listed before windType, unlike the declaration order.
         */
        public String[] order = new String[]{ "windSpeed","windType","windsFrom"};
        /**
         * Starts at 6 and adds 7 for each of windSpeed and windsFrom that is 0 or more: both at -1
         * gives 6, and speed 12 with direction 270 gives 20.
         */
        @Override
        public int getLength() {
            int ret  =6;
            if(windSpeed >= 0){
                ret = ret+7 ;
            }
            if(windsFrom >= 0){
                ret = ret+7 ;
            }
            return ret;
        }

        @Override
        public void parseBundle(Bundle bundle) {

        }

        @Override
        public ByteBuffer serializeData() {
            return null;
        }
    }

    /**
     * Rain payload with two flags and an optional probability and rate that both default to -1.
     */
    @optional
    @readable
    @uid(-825964711)
    public static class Rain implements IObjInterface{
        /* Rainfall probability */
        @defaultval("-1")
        @optional
        @range("0-100")
        @uid(-887760052)
        public short rainfallProbablity = -1;
        @optional
        @uid(2081205385)
        public boolean isRainorSnow;
        @defaultval("-1")
        @optional
        @uid(-1979362508)
        public float rainfallRate = -1;
        @optional
        @uid(1410829774)
        public boolean rainfallRateType;
        public int noOfElements = 0;
        public String[] order = new String[]{ "rainfallProbablity","isRainorSnow", "rainfallRate","rainfallRateType"};
        /**
         * Starts at 12 and adds 7 for a non-negative probability and 9 for a non-negative float
         * rate: probability 40 with rate -1 gives 19, and both set gives 28.
         */
        @Override
        public int getLength() {
            int ret  = 12;
            if(rainfallProbablity >= 0){
                ret = ret+ 7 ;
            }
            if(rainfallRate >= 0){
                ret = ret+ 9 ;
            }
            return ret;
        }

        @Override
        public void parseBundle(Bundle bundle) {

        }

        @Override
        public ByteBuffer serializeData() {
            return null;
        }

    }

    /**
     * Two optional shorts defaulting to -1; with both unset getLength returns 0.
     */
    @optional
    @readable
    @uid(-1931793082)
    public static class MiscWeather implements IObjInterface{
        /* UV index */
        @optional
        @range("0-11")
        @uid(1257826508)
        @defaultval("-1")
        public short uvIndex = -1;
        /* Cloud cover percentage */
        @optional
        @range("0-100")
        @uid(-1699508857)
        @defaultval("-1")
        public short cloudCover=-1;
        public int noOfElements = 0;
        public String[] order = new String[]{ "uvIndex","cloudCover"};
        /**
         * Adds 7 per non-negative field, so uvIndex 5 with cloudCover -1 gives 7, and both set
         * gives 14.
         */
        @Override
        public int getLength() {
            int ret  = 0;
            if(uvIndex >= 0){
                ret = ret+7 ;
            }
            if(cloudCover >= 0){
                ret = ret+7 ;
            }
            return ret;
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
