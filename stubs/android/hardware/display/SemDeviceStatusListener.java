/*
 * Stand-in for Samsung's Wi-Fi display status callback
 * (android.hardware.display.SemDeviceStatusListener).
 */
package android.hardware.display;

public interface SemDeviceStatusListener {

    void onConnectionStatusChanged(int status);

    void onQosLevelChanged(int level);

    void onScreenSharingStatusChanged(int status);

    void onDlnaConnectionStatusChanged(boolean connected);
}
