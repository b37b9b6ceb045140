package com.samsung.android.drabefen.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The "key=value;key=value" parameter strings that pass between the Java side and the native
 * engine. Keys keep the order in which they were set; a key that is missing reads as null, or 0
 * as an int.
 */
public class TmParams {
    private final Map<String, String> mMap = new LinkedHashMap<String, String>();

    public void set(String key, String value) {
        mMap.put(key, value);
    }

    public void set(String key, int value) {
        mMap.put(key, Integer.toString(value));
    }

    public String get(String key) {
        return mMap.get(key);
    }

    public int getInt(String key) {
        String value = mMap.get(key);
        return value == null ? 0 : Integer.parseInt(value);
    }

    public String flatten() {
        StringBuilder flattened = new StringBuilder();
        for (Map.Entry<String, String> entry : mMap.entrySet()) {
            if (flattened.length() > 0) {
                flattened.append(';');
            }
            flattened.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return flattened.toString();
    }

    public void unflatten(String flattened) {
        mMap.clear();
        for (String pair : flattened.split(";")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                mMap.put(pair.substring(0, index), pair.substring(index + 1));
            }
        }
    }
}
