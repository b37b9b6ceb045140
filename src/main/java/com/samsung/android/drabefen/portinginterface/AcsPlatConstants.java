/*
 * Integer codes shared between this platform layer and the engine. The event flags are single bits
 * from 0x01 to 0x1000, so they can be OR-ed into one mask; for example, device lock plus key guard
 * is 0x01 | 0x04 = 0x05. Most status groups use -1 for unknown or invalid and 0 or 1 for the two
 * real states.
 */
package com.samsung.android.drabefen.portinginterface;

public class AcsPlatConstants {

    // event flags
    public static final int ACS_DEVICE_LOCK_EVT = 0x01;

    public static final int ACS_SCREEN_SAVER_EVT = 0x02;

    public static final int ACS_KEY_GUARD_EVT = 0x04;

    public static final int ACS_NIGHT_MODE_EVT = 0x08;

    /**
     * Hex 0x010 is 16, the next bit after 0x08; the leading zero does not change the value.
     */
    public static final int ACS_VOICE_INPUT_EVT = 0x010;

    public static final int ACS_MIC_INPUT_EVT = 0x020;

    public static final int ACS_CONTENT_RULES_EVT = 0x040;

    public static final int ACS_FB_ROTATION_EVT = 0x080;

    public static final int ACS_FB_ORIENTATION_EVT = 0x0100;

    public static final int ACS_PRESENTATION_MODE_EVT = 0x0200;

    public static final int ACS_CAR_MODE_STATUS = 0x0400;

    public static final int ACS_INSTALLING_EVT = 0x0800;

    /**
     * 0x01000 is 4096, bit 12, so the thirteen flags fit in the low 13 bits.
     */
    public static final int ACS_APP_LAUNCHED = 0x01000;

    // screen saver status
    public static final int ACS_SCREEN_SAVER_STATUS_UNKNOWN = -1;

    public static final int ACS_SCREEN_SAVER_STATUS_OFF = 0;

    public static final int ACS_SCREEN_SAVER_STATUS_ON = 1;

    // night mode status
    public static final int ACS_NIGHT_MODE_STATUS_UNKOWN = -1;

    public static final int ACS_NIGHT_MODE_STATUS_OFF = 0;

    public static final int ACS_NIGHT_MODE_STATUS_ON = 1;

    // device lock status
    public static final int ACS_DEVICE_LOCK_STATUS_UNKNOWN = -1;

    public static final int ACS_DEVICE_LOCK_STATUS_UNLOCKED = 0;

    public static final int ACS_DEVICE_LOCK_STATUS_LOCKED = 1;

    // key action
    public static final int ACS_KEY_ACTION_INVALID = -1;

    public static final int ACS_KEY_ACTION_DOWN = 0;

    public static final int ACS_KEY_ACTION_UP = 1;

    // frame buffer rotation
    public static final int ACS_FB_ROTATION_0 = 0;

    /**
     * Rotation values are indices 0 to 3 for 0, 90, 180 and 270 degrees, not degree counts.
     */
    public static final int ACS_FB_ROTATION_90 = 1;

    public static final int ACS_FB_ROTATION_180 = 2;

    public static final int ACS_FB_ROTATION_270 = 3;

    // frame buffer orientation
    public static final int ACS_FB_ORIENTATION_LANDSCAPE = 0;

    public static final int ACS_FB_ORIENTATION_PORTRAIT = 1;

    public static final int ACS_FB_ORIENTATION_UNKOWN = -1;

    // touch pressure
    public static final int ACS_TOUCH_PRESSURE_INVALID = -1;

    /**
     * Valid pressures run from 0 (none) to 255 (full), and -1 marks no reading.
     */
    public static final int ACS_TOUCH_PRESSURE_NONE_VAL = 0;

    public static final int ACS_TOUCH_PRESSURE_FULL_VAL = 255;

    /**
     * This group starts at 0 for unknown, unlike the groups above that use -1.
     */
    public static final int ACS_VNC_DEVICE_STATUS_UNKNOWN = 0;

    public static final int ACS_VNC_DEVICE_STATUS_NOTUSED = 1;

    public static final int ACS_VNC_DEVICE_STATUS_DISABLED = 2;

    public static final int ACS_VNC_DEVICE_STATUS_ENABLED = 3;

    public static final int ACS_VNC_CONTENT_RULES_PARKING = 0;

    public static final int ACS_VNC_CONTENT_RULES_DRIVING = 1;

    /**
     * Content rules use -1 for ignore, with parking 0 and driving 1.
     */
    public static final int ACS_VNC_CONTENT_RULES_IGNORE = -1;

    public static final boolean ENABLE_DUAL_DISPLAY = true;

}
