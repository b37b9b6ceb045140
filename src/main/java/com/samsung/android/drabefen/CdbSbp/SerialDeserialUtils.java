/*
 * Converts annotated objects to and from a tagged binary layout in a ByteBuffer, and carries
 * decoded values through Android Bundles. serializeToByteBufferWithOrder walks the public fields
 * named in the object's order array and hands each uid-annotated one to addToByteBuffer.
 * addToByteBuffer writes a 4-byte uid, a 1-byte type tag and the payload, and recurses back into
 * the walker for nested objects and object arrays. deserialToBundleFromBuffer reads the same
 * entries, matches uids to declared fields through getFieldForUid, sets the fields and mirrors
 * each value into a Bundle keyed by the uid. fillObjWithAnnotation later copies such a Bundle back
 * into an object.
 */
package com.samsung.android.drabefen.CdbSbp;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.conditional;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.defaultval;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.mandatory;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.optional;
import com.samsung.android.drabefen.CdbSbp.CustomAnnotations.uid;
import com.samsung.android.drabefen.util.AcsLog;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Set;

/**
 * Only static methods; the reflection they use expects public fields, a public String[] named
 * order for writing, and a public int noOfElements on every nested object or object-array element.
 */
public class SerialDeserialUtils {

    public static final String TAG = SerialDeserialUtils.class.getSimpleName();

    /**
     * Format for Bundle keys: uid 0x79b21f4f becomes "0x79b21f4f", zero-padded to eight lowercase
     * digits, so the code that fills a Bundle and the code that reads it build identical keys.
     */
    public static final String HEX_STR = "0x%08x";

    /**
     * Writes the object's entries in the order its order array lists the field names; fields
     * without a uid are logged and skipped. Mandatory fields, and fields with none of mandatory,
     * optional or conditional, are handed to addToByteBuffer unconditionally. Optional or
     * conditional fields carrying a defaultval are left out when they hold the default, so the
     * reader sees no entry for them and keeps whatever the target field already holds.
     */
    @SuppressWarnings("unchecked")
    public static <T> void serializeToByteBufferWithOrder(@NonNull ByteBuffer buffer, @NonNull T object) {
        Class<? extends Object> enclosingClass = object.getClass();
        String[] orderArr;
        try {
            // getField finds only public fields, inherited ones included; if the object has no
            // public order field, nothing at all is written for it.
            orderArr = (String[]) enclosingClass.getField("order").get(object);
            for (String fieldName : orderArr) {
                try {
                    // a missing field ends the whole loop through the outer catch
                    Field field = enclosingClass.getField(fieldName);
                    field.setAccessible(true);
                    if (field.isAnnotationPresent(uid.class)) {
                        uid uidAnn = field.getAnnotation(uid.class);
                        int fuid = uidAnn.value();
                        if (field.isAnnotationPresent(mandatory.class)) {
                            AcsLog.d(TAG, "found mandatory annotation:" + field.getName());

                            SerialDeserialUtils.addToByteBuffer(buffer, field, object, fuid);

                        } else if (field.isAnnotationPresent(optional.class)
                                || field.isAnnotationPresent(conditional.class)) {
                            AcsLog.d(TAG, "found optional annotation:" + field.getName());

                            if (field.isAnnotationPresent(defaultval.class)) {
                                defaultval defAnnot = field.getAnnotation(defaultval.class);
                                String defStr = defAnnot.value();

                                Class<?> fieldType = field.getType();
                                // Arrays are compared only against null, never against the default
                                // text; a null array writes no entry.
                                if (fieldType.isArray()) {
                                    AcsLog.d(TAG, "serializeToByteBuffer: optional array field");
                                    Object fieldVal = field.get(object);
                                    if (fieldVal == null) {
                                        AcsLog.d(TAG, "serializeToByteBuffer: optional field is null");
                                    } else {
                                        SerialDeserialUtils.addToByteBuffer(buffer, field, object, fuid);
                                    }
                                } else if (fieldType.equals(int.class)) {
                                    int val = (int) field.get(object);
                                    // The default text must be a base-10 integer, since a
                                    // NumberFormatException from parseInt is not caught here. With
                                    // defaultval "0", a value of 0 writes no entry while 5 is
                                    // written.
                                    int defInt = Integer.parseInt(defStr, 10);
                                    AcsLog.d(TAG, "val:" + val + " ,defInt:" + defInt + " ,defVal:" + defStr);
                                    if (val == defInt) {
                                        continue;
                                    }
                                    SerialDeserialUtils.addToByteBuffer(buffer, field, object, fuid);
                                } else if (fieldType.equals(long.class)) {
                                    long val = (long) field.get(object);
                                    // Same rule as for int, parsed as a base-10 long.
                                    long defInt = Long.parseLong(defStr, 10);
                                    AcsLog.d(TAG, "val:" + val + " ,defllong:" + defInt + " ,defVal:" + defStr);
                                    if (val == defInt) {
                                        continue;
                                    }
                                    SerialDeserialUtils.addToByteBuffer(buffer, field, object, fuid);
                                } else if (fieldType.equals(String.class)) {
                                    String defStrVal = defStr;
                                    String val = (String) field.get(object);
                                    // Calling equals on the default means a null field value
                                    // counts as different and goes on to addToByteBuffer, which
                                    // then writes nothing for it.
                                    if (defStrVal.equals(val)) {
                                        continue;
                                    }
                                    SerialDeserialUtils.addToByteBuffer(buffer, field, object, fuid);
                                } else {
                                    SerialDeserialUtils.addToByteBuffer(buffer, field, object, fuid);
                                }

                            } else {
                                SerialDeserialUtils.addToByteBuffer(buffer, field, object, fuid);
                            }
                        } else {
                            SerialDeserialUtils.addToByteBuffer(buffer, field, object, fuid);
                        }
                    } else {
                        AcsLog.d(TAG, "serializeToByteBuffer no uid annotation:" + field.getName());
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (NoSuchFieldException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Appends one entry in the buffer's byte order: uid, tag, value. Tags are 0x82 boolean, 0x83
     * byte, 0x84 short, 0x85 int, 0x86 long, 0x87 float and 0x88 double; 0x90 marks a byte array
     * and 0x91 a string, each led by a 4-byte length; 0xA0, an element tag and a count mark other
     * primitive arrays. Any remaining array type is written as an object array (0xA2), and any
     * remaining non-primitive type as a nested object (0xA1). The buffer needs room for the whole
     * entry, or ByteBuffer throws BufferOverflowException, which is not caught.
     */
    public static <T> void addToByteBuffer(ByteBuffer buffer, Field field, T object, int fuid) {
        // Determine type of field
        Class<?> fieldType = field.getType();

        // Define object for field's value
        Object fieldValue = null;

        try {
            fieldValue = field.get(object);

            // The null check runs before the uid is written, so a null value leaves no partial
            // entry behind.
            if (fieldValue == null) {
                AcsLog.e(TAG, "ERROR addToByteBuffer filed val is null");
                return;
            }

            buffer.putInt(fuid);

            if (fieldType.equals(String.class)) {
                String strVal = (String) fieldValue;
                byte[] stringVal = new byte[0];
                try {
                    stringVal = strVal.getBytes("UTF-16BE");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The length is the count of UTF-16 code units, not bytes; each unit takes two
                // bytes in UTF-16BE, so "ab" writes length 2 followed by 4 bytes, which is what
                // the reader's length * 2 expects.
                buffer.put((byte) 0x91).putInt(strVal.length()).put(stringVal);
            } else if (fieldType.equals(int.class)) {
                int intVal = (int) fieldValue;
                buffer.put((byte) 0x85).putInt(intVal);
            } else if (fieldType.equals(int[].class)) {
                int[] intArr = (int[]) fieldValue;
                // Primitive arrays other than byte[] share tag 0xA0 followed by the element tag
                // and the count; an empty int[] writes A0 85 00 00 00 00 and no elements.
                buffer.put((byte) 0xA0).put((byte) 0x85).putInt(intArr.length);
                for (int intVal : intArr) {
                    buffer.putInt(intVal);
                }
            } else if (fieldType.equals(boolean.class)) {
                boolean boolVal = (boolean) fieldValue;
                byte val = 0x0;
                if (boolVal) {
                    val = 0x1;
                }
                // A boolean becomes one byte, 1 for true and 0 for false.
                buffer.put((byte) 0x82).put(val);
            } else if (fieldType.equals(boolean[].class)) {
                boolean[] boolArr = (boolean[]) fieldValue;
                buffer.put((byte) 0xA0).put((byte) 0x82).putInt(boolArr.length);
                for (boolean boolVal : boolArr) {
                    byte val = 0x0;
                    if (boolVal) {
                        val = 0x1;
                    }
                    buffer.put((byte) val);
                }
            } else if (fieldType.equals(byte.class)) {
                byte byteVal = (byte) fieldValue;
                buffer.put((byte) 0x83).put(byteVal);
            } else if (fieldType.equals(byte[].class)) {
                byte[] byteArrayVal = (byte[]) fieldValue;
                // Byte arrays use their own tag 0x90 with no element tag, unlike the 0xA0 arrays.
                buffer.put((byte) 0x90).putInt(byteArrayVal.length).put(byteArrayVal);
            } else if (fieldType.equals(short.class)) {
                short shVal = (short) fieldValue;
                buffer.put((byte) 0x84).putShort(shVal);
            } else if (fieldType.equals(short[].class)) {
                short[] shArr = (short[]) fieldValue;
                buffer.put((byte) 0xA0).put((byte) 0x84).putInt(shArr.length);
                for (short shVal : shArr) {
                    buffer.putShort(shVal);
                }
            } else if (fieldType.equals(float.class)) {
                float fVal = (float) fieldValue;
                buffer.put((byte) 0x87).putFloat(fVal);

            } else if (fieldType.equals(float[].class)) {
                float[] fArr = (float[]) fieldValue;
                buffer.put((byte) 0xA0).put((byte) 0x87).putInt(fArr.length);
                for (float fVal : fArr) {

                    buffer.putFloat(fVal);
                }
            } else if (fieldType.equals(long.class)) {
                long lVal = (long) fieldValue;
                AcsLog.d(TAG, "AddToByteBuffer longVal:" + lVal);
                // Traced example: a long with uid 0x79b21f4f holding 5 gives 79 b2 1f 4f, then 86,
                // then 00 00 00 00 00 00 00 05 in the default big-endian order, 13 bytes in all.
                buffer.put((byte) 0x86).putLong(lVal);
            } else if (fieldType.equals(long[].class)) {
                long[] lArr = (long[]) fieldValue;
                buffer.put((byte) 0xA0).put((byte) 0x86).putInt(lArr.length);
                for (long lVal : lArr) {
                    buffer.putLong(lVal);
                }
            } else if (fieldType.equals(double.class)) {
                double dVal = (double) fieldValue;
                buffer.put((byte) 0x88).putDouble(dVal);
            } else if (fieldType.equals(double[].class)) {
                double[] dArr = (double[]) fieldValue;
                buffer.put((byte) 0xA0).put((byte) 0x88).putInt(dArr.length);
                for (double dVal : dArr) {
                    buffer.putDouble(dVal);
                }
            } else {
                if (fieldType.isPrimitive() || fieldType.isArray()) {
                    if (!fieldType.isPrimitive() && fieldType.isArray()) {
                        AcsLog.d(TAG, "addToByteBuffer this shud be struct array");
                        Object[] objectLi = (Object[]) field.get(object);
                        // Object-array layout: 0xA2 and the element count, then each element as
                        // 0xA1, its noOfElements, its own entries and 0x81, and one closing 0x81
                        // for the whole array.
                        buffer.put((byte) 0xA2).putInt(objectLi.length);
                        for (Object obj : objectLi) {
                            // Each element must be non-null with a public noOfElements; the reader
                            // consumes exactly this many entries before expecting 0x81, so the
                            // count has to match what the nested call writes.
                            int fNouOfEle = (Integer) obj.getClass().getField("noOfElements").get(obj);
                            buffer.put((byte) 0xA1).putInt(fNouOfEle);
                            SerialDeserialUtils.serializeToByteBufferWithOrder(buffer, obj);
                            // Closes this element so the reader can check it reached the element's
                            // end.
                            buffer.put((byte) 0x81);
                        }
                        buffer.put((byte) 0x81);
                    }
                } else {

                    AcsLog.d(TAG, "AddToByteBuffer calling nested class");
                    Object nestedObj = field.get(object);
                    // A single nested object gets the same framing as one array element: 0xA1, its
                    // entry count, its entries, then 0x81.
                    int fNouOfEle = (Integer) nestedObj.getClass().getField("noOfElements").get(nestedObj);
                    buffer.put((byte) 0xA1).putInt(fNouOfEle);
                    SerialDeserialUtils.serializeToByteBufferWithOrder(buffer, nestedObj);
                    buffer.put((byte) 0x81);
                }
            }
        } catch (IllegalAccessException | NoSuchFieldException e) {
            // Bytes already written before the exception stay in the buffer.
            e.printStackTrace();
        }
    }

    /**
     * Reads exactly nouOfEle entries from the buffer's position, advancing it, and stores each
     * decoded value both in the matching field of object and in parentBundle under the uid key.
     * Each entry Bundle holds the value as "VALUE" and the tag as "TYPE"; nested objects keep
     * their own entries under uid keys, and object arrays keep one Bundle per index under "0",
     * "1", ... plus "COUNT". Entry order does not matter, since each uid is looked up. A length
     * larger than the remaining bytes, or a truncated read, throws BufferUnderflowException out of
     * this method.
     */
    @SuppressWarnings("unchecked")
    public static <T> void deserialToBundleFromBuffer(@NonNull ByteBuffer responseBuffer, @NonNull T object,
            int nouOfEle,
            @NonNull Bundle parentBundle) {
        // getDeclaredFields lists only the class's own fields, not inherited ones, unlike the
        // getField lookups used when writing.
        Field[] fields = object.getClass().getDeclaredFields();

        for (int i = 0; i < nouOfEle; i++) {
            // extracting fuid
            int fuid = responseBuffer.getInt();
            Object prevValObj = null;
            Bundle tempBundle = new Bundle();

            Field field = getFieldForUid(fuid, fields);
            Object fieldValue = null;

            if (field == null) {
                AcsLog.e(TAG, "ERROR couldn't find the UID in fields:" + String.format(HEX_STR, fuid));
                // An unknown uid still has its tag and payload consumed by skipValue, so the next
                // entry starts at the right place; no Bundle entry is made for it.
                skipValue(responseBuffer, responseBuffer.get() & 0xFF);
                continue;
            }

            field.setAccessible(true);

            // Masking with 0xFF turns the signed byte into 0..255 so it can match cases like 0x85,
            // which would otherwise read as -123.
            int dataType = responseBuffer.get() & 0xFF;
            switch (dataType) {
            case 0x85:
                Integer intVal = responseBuffer.getInt();
                fieldValue = intVal;
                tempBundle.putInt("VALUE", intVal);
                break;
            case 0x91:
                // The length counts two-byte units, so checkedLength gets size 2; a length of 3
                // reads 6 bytes.
                int length = checkedLength(responseBuffer, responseBuffer.getInt(), 2);
                byte[] byteVal = new byte[length * 2];
                responseBuffer.get(byteVal);
                // Java's UTF-16 decoder reads bytes without a byte-order mark as big-endian,
                // matching the UTF-16BE bytes the writer produces.
                String val = new String(byteVal, Charset.forName("UTF-16"));
                fieldValue = val;
                tempBundle.putString("VALUE", val);
                break;
            case 0x82:
                byte boolVal = responseBuffer.get();
                // The byte is signed, so 0x01 gives true while 0x80 through 0xFF are negative and
                // give false.
                Boolean boolFVal = boolVal > 0;
                fieldValue = boolFVal;
                tempBundle.putBoolean("VALUE", boolFVal);
                break;
            case 0x83:
                byte boolByte = responseBuffer.get();
                Byte bVal = boolByte;
                fieldValue = bVal;
                tempBundle.putByte("VALUE", bVal);
                break;
            case 0x84:
                Short shortVal = responseBuffer.getShort();
                fieldValue = shortVal;
                tempBundle.putShort("VALUE", shortVal);
                break;
            case 0x87:
                Float fVal = responseBuffer.getFloat();
                fieldValue = fVal;
                tempBundle.putFloat("VALUE", fVal);
                break;
            case 0x86:
                Long lVal = responseBuffer.getLong();
                fieldValue = lVal;
                tempBundle.putLong("VALUE", lVal);
                break;
            case 0x88:
                double dVal = responseBuffer.getDouble();
                fieldValue = dVal;
                tempBundle.putDouble("VALUE", dVal);
                break;
            case 0x90:
                int byteArrLen = checkedLength(responseBuffer, responseBuffer.getInt(), 1);
                byte[] byteArr = new byte[byteArrLen];
                for (int ii = 0; ii < byteArrLen; ii++) {
                    byteArr[ii] = responseBuffer.get();
                }
                fieldValue = byteArr;
                tempBundle.putByteArray("VALUE", byteArr);
                break;
            case 0xA0:
                // Element tag comes before the count, in the order the writer puts them.
                int ele_data_type = responseBuffer.get() & 0xFF;
                int array_len = responseBuffer.getInt();
                switch (ele_data_type) {
                case 0x82:
                    // The checked length sizes the array and the loop runs to the same value, so
                    // every read fills an existing slot.
                    boolean[] boolArr = new boolean[checkedLength(responseBuffer, array_len, 1)];
                    for (int jj = 0; jj < array_len; jj++) {
                        boolArr[jj] = responseBuffer.get() > 0;
                    }
                    fieldValue = boolArr;
                    tempBundle.putBooleanArray("VALUE", boolArr);
                    break;
                case 0x85:
                    int[] intArr = new int[checkedLength(responseBuffer, array_len, 4)];
                    for (int kk = 0; kk < array_len; kk++) {
                        intArr[kk] = responseBuffer.getInt();
                    }
                    fieldValue = intArr;
                    tempBundle.putIntArray("VALUE", intArr);
                    break;
                case 0x84:
                    short[] shortArr = new short[checkedLength(responseBuffer, array_len, 2)];
                    for (int kk = 0; kk < array_len; kk++) {
                        shortArr[kk] = responseBuffer.getShort();
                    }
                    fieldValue = shortArr;
                    tempBundle.putShortArray("VALUE", shortArr);
                    break;
                case 0x86:
                    long[] longArr = new long[checkedLength(responseBuffer, array_len, 8)];
                    for (int kk = 0; kk < array_len; kk++) {
                        longArr[kk] = responseBuffer.getLong();
                    }
                    fieldValue = longArr;
                    tempBundle.putLongArray("VALUE", longArr);
                    break;
                case 0x88:
                    double[] dArr = new double[checkedLength(responseBuffer, array_len, 8)];
                    for (int kk = 0; kk < array_len; kk++) {
                        dArr[kk] = responseBuffer.getDouble();
                    }
                    fieldValue = dArr;
                    tempBundle.putDoubleArray("VALUE", dArr);
                    break;
                case 0x87:
                    float[] floatArr = new float[checkedLength(responseBuffer, array_len, 4)];
                    for (int kk = 0; kk < array_len; kk++) {
                        floatArr[kk] = responseBuffer.getFloat();
                    }
                    fieldValue = floatArr;
                    tempBundle.putFloatArray("VALUE", floatArr);
                    break;
                default:
                    // With an unknown element tag the count is consumed but no elements are, and
                    // the field keeps its value.
                    fieldValue = null;
                    AcsLog.e(TAG, "wrong ele_data_type:" + Integer.toHexString(ele_data_type));
                    break;
                }
                break;
            case 0xA1:
                // A nested object is filled in place: the field must already hold an instance, and
                // fieldValue stays null so the field reference is not replaced. Its entries land
                // directly in this entry's Bundle under their own uid keys.
                int fNouOfEle = responseBuffer.getInt();
                try {
                    prevValObj = field.get(object);
                    deserialToBundleFromBuffer(responseBuffer, prevValObj, fNouOfEle, tempBundle);

                    // A byte other than 0x81 is only logged; it is consumed either way.
                    if ((byte) 0x81 != responseBuffer.get()) {
                        AcsLog.e(TAG, "ERROR END byte not postioned correctly or not present in STRUCTURE");
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            case 0xA2:
                int structArrLen = responseBuffer.getInt();
                try {
                    // Elements are filled into the array already in the field, which must exist
                    // and have at least as many slots as the count read.
                    Object[] structArr = (Object[]) field.get(object);
                    if (structArr == null || structArrLen < 0 || structArrLen > structArr.length) {
                        AcsLog.e(TAG, "ERROR STRUCTURE_ARRAY length out of range:" + structArrLen);
                        // On a bad count the whole call returns, so the rest of this level's
                        // entries stay unread and this entry is not added to parentBundle.
                        return;
                    }
                    for (int jj = 0; jj < structArrLen; jj++) {
                        Object nestedObj = structArr[jj];
                        // Each element should open with 0xA1; a different byte is logged and
                        // consumed like the tag.
                        if ((byte) 0xA1 != responseBuffer.get()) {
                            AcsLog.e(TAG, "ERROR STRUCTURE byte not present in STRUCTURE_ARRAY");
                        }
                        int eleCount = responseBuffer.getInt();
                        Bundle eleBundle = new Bundle();
                        deserialToBundleFromBuffer(responseBuffer, nestedObj, eleCount, eleBundle);
                        if ((byte) 0x81 != responseBuffer.get()) {
                            AcsLog.e(TAG, "ERROR END byte not postioned correctly or not present in STRUCTURE");
                        }
                        // Index keys "0", "1", ... let fillObjWithAnnotation rebuild the elements
                        // in order.
                        tempBundle.putBundle(Integer.toString(jj), eleBundle);
                    }
                    // COUNT sizes the array that fillObjWithAnnotation creates.
                    tempBundle.putInt("COUNT", structArrLen);

                    if ((byte) 0x81 != responseBuffer.get()) {
                        AcsLog.e(TAG, "ERROR END byte not postioned correctly or not present in STRUCTURE_ARRAY");
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            default:
                fieldValue = null;
                AcsLog.e(TAG, "wrong data_type:" + Integer.toHexString(dataType));
                break;
            }
            // Only scalars, strings and primitive arrays are set here; unknown tags leave null,
            // and nested objects and object arrays have already been filled in place.
            if (fieldValue != null) {
                try {
                    field.set(object, fieldValue);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            // TYPE is recorded even for unknown tags, so the Bundle shows what arrived.
            tempBundle.putInt("TYPE", dataType);
            parentBundle.putBundle(String.format(HEX_STR, fuid), tempBundle);
        }
    }

    /**
     * Copies values from a Bundle built by deserialToBundleFromBuffer into object, matching each
     * uid-annotated declared field to the key made from its uid; fields without a key keep their
     * value. Scalars and primitive arrays come from "VALUE", object arrays are rebuilt from new
     * instances and the indexed Bundles, and nested objects are filled in place. Afterwards a
     * declared field named noOfElements is set to the number of uid fields whose key was found.
     */
    @SuppressWarnings("unchecked")
    public static <T> void fillObjWithAnnotation(@NonNull Bundle bundle, @NonNull T object) {

        Set<String> keySet = bundle.keySet();
        Field[] fields = object.getClass().getDeclaredFields();
        int count = 0;
        Field nouofElefield = null;

        for (Field field : fields) {
            field.setAccessible(true);
            // extracting fuid
            if (field.isAnnotationPresent(uid.class)) {
                uid uidAnn = field.getAnnotation(uid.class);
                int fuid = uidAnn.value();
                String fuidStr = String.format(HEX_STR, fuid);
                // HEX_STR already gives lowercase digits, so the lowercased key equals fuidStr
                // used below.
                if (keySet.contains(fuidStr.toLowerCase())) {
                    AcsLog.d(TAG, "found key in bundle");

                    // Counted even when the inner Bundle turns out null; if 2 of 3 uid fields
                    // match, noOfElements ends as 2.
                    count++;

                    Bundle innerBundle = bundle.getBundle(fuidStr);
                    Class<?> fieldType = field.getType();

                    if (null != innerBundle) {
                        try {
                            Object value = null;
                            if (fieldType.equals(String.class)) {
                                value = innerBundle.getString("VALUE");
                            } else if (fieldType.equals(int.class)) {
                                // A missing "VALUE" gives Bundle's default of 0 or false for
                                // scalars, and null for strings and arrays.
                                value = innerBundle.getInt("VALUE");
                            } else if (fieldType.equals(int[].class)) {
                                value = innerBundle.getIntArray("VALUE");
                                // Arrays are set and the loop moves on at once; the shared
                                // field.set at the end serves only the scalar and String branches.
                                field.set(object, value);
                                continue;
                            } else if (fieldType.equals(boolean.class)) {
                                value = innerBundle.getBoolean("VALUE");
                            } else if (fieldType.equals(boolean[].class)) {
                                value = innerBundle.getBooleanArray("VALUE");
                                field.set(object, value);
                                continue;
                            } else if (fieldType.equals(byte.class)) {
                                value = innerBundle.getByte("VALUE");
                            } else if (fieldType.equals(byte[].class)) {
                                value = innerBundle.getByteArray("VALUE");
                                field.set(object, value);
                                continue;
                            } else if (fieldType.equals(short.class)) {
                                value = innerBundle.getShort("VALUE");
                            } else if (fieldType.equals(short[].class)) {
                                value = innerBundle.getShortArray("VALUE");
                                field.set(object, value);
                                continue;
                            } else if (fieldType.equals(float.class)) {
                                value = innerBundle.getFloat("VALUE");
                            } else if (fieldType.equals(float[].class)) {
                                value = innerBundle.getFloatArray("VALUE");
                                field.set(object, value);
                                continue;
                            } else if (fieldType.equals(long.class)) {
                                value = innerBundle.getLong("VALUE");
                            } else if (fieldType.equals(long[].class)) {
                                value = innerBundle.getLongArray("VALUE");
                                field.set(object, value);
                                continue;
                            } else if (fieldType.equals(double.class)) {
                                value = innerBundle.getDouble("VALUE");
                            } else if (fieldType.equals(double[].class)) {
                                value = innerBundle.getDoubleArray("VALUE");
                                field.set(object, value);
                                continue;
                            } else {
                                if (fieldType.isPrimitive() || fieldType.isArray()) {
                                    if (!fieldType.isPrimitive() && fieldType.isArray()) {
                                        int innerCount = innerBundle.getInt("COUNT");

                                        AcsLog.d(TAG,
                                                "fillObjWithAnnotation this might be struct array:" + innerCount);

                                        // The element class needs an accessible no-argument
                                        // constructor, or newInstance throws an exception caught
                                        // below.
                                        Class<?> arrayClass = field.getType().getComponentType();

                                        // A missing COUNT reads as 0 and gives an empty array.
                                        Object arrayObject = Array.newInstance(arrayClass, innerCount);

                                        for (int k = 0; k < innerCount; k++) {
                                            // Each element is created and stored before filling,
                                            // so a missing index Bundle leaves a fresh default
                                            // instance in that slot.
                                            Object nestedArrCompObj = arrayClass.newInstance();
                                            Array.set(arrayObject, k, nestedArrCompObj);
                                            Bundle nestedArrCompObjBundle = innerBundle
                                                    .getBundle(Integer.toString(k));
                                            if (nestedArrCompObjBundle != null) {
                                                fillObjWithAnnotation(nestedArrCompObjBundle, nestedArrCompObj);
                                            } else {
                                                AcsLog.e(TAG, "No bundle at key:" + Integer.toString(k, 10));
                                            }
                                        }
                                        field.set(object, arrayObject);
                                    }
                                    // Primitive types not listed above, such as char, also reach
                                    // here and are left unchanged.
                                    continue;
                                } else {
                                    AcsLog.d(TAG, "fillObjWithAnnotation calling nested class");
                                    // The nested object must already exist in the field; the
                                    // recursion also recounts its own noOfElements.
                                    Object nestedObj = field.get(object);
                                    fillObjWithAnnotation(innerBundle, nestedObj);
                                    continue;
                                }
                            }
                            field.set(object, value);
                        } catch (IllegalAccessException | InstantiationException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    AcsLog.d(TAG, "key not present in bundle:" + fuidStr + " ,field:" + field.getName());
                }
            } else {
                // noOfElements has no uid, so it is remembered for the final count; other fields
                // without a uid are logged.
                if (field.getName().equals("noOfElements")) {
                    nouofElefield = field;
                } else {
                    AcsLog.e(TAG, "ERROR uid annotation not present:" + field.getName());
                }
            }
        }
        if (nouofElefield != null) {
            try {
                // Set after the loop so it reflects all matched fields; with none matched it
                // becomes 0.
                nouofElefield.set(object, count);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rejects a negative count or one whose elements would not fit in the remaining bytes,
     * throwing before any array is allocated. Dividing remaining by the element size avoids the
     * int overflow that count * elementSize could hit: with 10 bytes left and size 4, 10 / 4 = 2,
     * so a count of 2 passes and 3 throws.
     */
    private static int checkedLength(ByteBuffer buffer, int count, int elementSize) {
        if (count < 0 || count > buffer.remaining() / elementSize) {
            throw new BufferUnderflowException();
        }
        return count;
    }

    /**
     * Consumes the payload of one entry whose type tag has already been read.
     */
    private static void skipValue(ByteBuffer buffer, int dataType) {
        int size = 0;
        switch (dataType) {
        case 0x82:
        case 0x83:
            buffer.get();
            break;
        case 0x84:
            buffer.getShort();
            break;
        case 0x85:
        // Floats are skipped as one 4-byte read and doubles as one 8-byte read, since only the
        // size matters.
        case 0x87:
            buffer.getInt();
            break;
        case 0x86:
        case 0x88:
            buffer.getLong();
            break;
        case 0x90:
            size = checkedLength(buffer, buffer.getInt(), 1);
            buffer.position(buffer.position() + size);
            break;
        case 0x91:
            size = checkedLength(buffer, buffer.getInt(), 2);
            buffer.position(buffer.position() + size * 2);
            break;
        case 0xA0:
            int eleType = buffer.get() & 0xFF;
            int len = buffer.getInt();
            if (eleType == 0x82 || eleType == 0x83) {
                size = 1;
            } else if (eleType == 0x84) {
                size = 2;
            } else if (eleType == 0x85 || eleType == 0x87) {
                size = 4;
            } else if (eleType == 0x86 || eleType == 0x88) {
                size = 8;
            } else {
                // With an unknown element tag the count has been read but no elements are skipped.
                AcsLog.e(TAG, "wrong ele_data_type:" + Integer.toHexString(eleType));
                break;
            }
            // The count is checked before multiplying, so the new position stays within the
            // buffer.
            buffer.position(buffer.position() + checkedLength(buffer, len, size) * size);
            break;
        case 0xA1:
            // A nested object holds count entries, each a uid plus a tagged value, then one end
            // byte that is dropped without checking.
            int count = buffer.getInt();
            for (int i = 0; i < count; i++) {
                buffer.getInt();
                skipValue(buffer, buffer.get() & 0xFF);
            }
            buffer.get();
            break;
        case 0xA2:
            int arrCount = buffer.getInt();
            for (int i = 0; i < arrCount; i++) {
                // Each element opens with its own 0xA1 tag, so passing that tag back in skips the
                // element's count, entries and end byte; the final get drops the array's closing
                // 0x81.
                skipValue(buffer, buffer.get() & 0xFF);
            }
            buffer.get();
            break;
        default:
            // An unknown tag consumes nothing beyond the tag itself.
            AcsLog.e(TAG, "wrong data_type:" + Integer.toHexString(dataType));
            break;
        }
    }

    /**
     * Returns the first field whose uid equals fuid, or null when none does; if two fields share a
     * uid, the one earlier in the array wins.
     */
    public static Field getFieldForUid(int fuid, Field[] fields) {
        Field retField = null;
        for (Field field : fields) {
            if (field.isAnnotationPresent(uid.class)) {
                uid uidAnn = field.getAnnotation(uid.class);
                int fuidVal = uidAnn.value();
                if (fuid == fuidVal) {
                    retField = field;
                    break;
                }
            }
        }
        if (retField != null) {
            AcsLog.d(TAG, "return field :" + retField.getName());
        }
        return retField;
    }

}
