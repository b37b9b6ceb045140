/*
 * Stand-in for Samsung's framework class android.os.SemSystemProperties, which the host's Android
 * does not have: the system property store, handed on to android.os.SystemProperties.
 */
package android.os;

public class SemSystemProperties {

    public static String get(String key) {
        return SystemProperties.get(key);
    }

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static void set(String key, String val) {
        SystemProperties.set(key, val);
    }
}
