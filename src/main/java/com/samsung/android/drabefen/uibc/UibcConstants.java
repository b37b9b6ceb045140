/*
 * Holds the shared UIBC constants: the selectors for the width and height ratios, the header
 * values, the input type codes, the status values and the mask and shift pairs that UibcMLUtility
 * uses to read and write fields packed into one status word.
 */
package com.samsung.android.drabefen.uibc;

public class UibcConstants {
    /**
     * These are selectors, not ratios: convertCoordinates scales by the width ratio for 1 and by
     * the height ratio for 2, and returns any other value unchanged.
     */
    public static final int HRATIO = 2;
    public static final int WRATIO = 1;
    /**
     * The low byte is zero, so the message header parser can compare it with the top three bytes
     * of the OUI word and read the type from the low byte.
     */
    static final int CCC_OUI             = 0x04df6900;
    /**
     * Same size as the buffer the server allocates for each socket read.
     */
    static final int INPUT_BUF_SIZE      = 1024;
    /**
     * Equals 0x0f, the category value the header parser expects in the low four bits of the second
     * header byte.
     */
    static final int UIBC_INPUT_CAT      = 15;

    /*Input Types*/
    static final byte KEY_EVENT          = 0;
    /**
     * The type codes run from 0 for KEY_EVENT up to 11, so each fits in the single type byte that
     * buildOutputMsgHdr writes after the OUI.
     */
    static final byte POINTER_EVENT      = 1;
    static final byte TOUCH_EVENT        = 2;
    static final byte SINK_STATUS_EVENT  = 3;
    static final byte SOURCE_STATUS_EVENT= 4;
    static final byte UI_CONTEXT_EVENT   = 5;
    static final byte UI_BLOCKING_EVENT  = 6;
    static final byte AUDIO_CONTEXT_EVENT= 7;
    static final byte AUDIO_BLOCKING_EVENT=8;
    static final byte SINK_CUT_TEXT_EVENT  =9;
    static final byte SOURCE_CUT_TEXT_EVENT=10;
    static final byte TEXT_OUTPUT_EVENT    =11;

    /*MACROS for updating local drabefen uibc capability bitmap*/
    static final int UIBC_STATUS_UNKNOWN                  = 0x00000000;
    /**
     * The values 0 to 3 each fit in one of the two-bit fields that the masks below select.
     */
    static final int UIBC_STATUS_NOT_USED                 = 0x00000001;
    static final int UIBC_STATUS_DISABLED                 = 0x00000002;
    static final int UIBC_STATUS_ENABLED                  = 0x00000003;
    static final int UIBC_STATUS_NIGHTMODE                = 0x00000001;
    static final int UIBC_STATUS_VOICE_INPUT              = 0x00000008;
    static final int UIBC_STATUS_MIC_INPUT                = 0x00000010;
    static final int UIBC_STATUS_FB_ORIENTATION           = 0x00000002;
    static final int UIBC_STATUS_DEVICE_LOCK              = 0x00000020;
    static final int UIBC_STATUS_DRIVER_DISTRATCION       = 0x00000004;
    static final int UIBC_NA_CONTENT_CATEGORY             = 0x00000001;
    static final int UIBC_NA_APPLICATION_CATEGORY         = 0x00000002;
    static final int UIBC_UI_NOT_IN_FOCUS_ON_REMOTE_DISPLAY = 0x00000100;
    static final int UIBC_UI_NOT_VISIBLE_REMOTE_DISPLAY     = 0x00000200;
    static final int UIBC_UI_LAYOUT_NOT_SUPPORTED           = 0x00000400;


    /**
     * Each mask covers two adjacent bits, for example: setSourceStatus(0, UIBC_STATUS_ENABLED,
     * 0x0C, 2) gives (3 << 2) & 0x0C = 0x0C.
     */
    static final int UIBC_KEY_LOCK_MASK                   = 0x00000003;
    static final int UIBC_DEVICE_LOCK_MASK                = 0x0000000C;
    static final int UIBC_SCREEN_SAVER_MASK               = 0x00000030;
    static final int UIBC_NIGHT_MODE_MASK                 = 0x000000C0;
    static final int UIBC_VOICE_INPUT_MASK                = 0x00000300;
    static final int UIBC_MIC_INPUT_MASK                  = 0x00000C00;
    static final int UIBC_FB_ROTATION_MASK                = 0x03000000;
    static final int UIBC_ORIENTATION_MASK                = 0x18000000;
    static final int UIBC_DRIVER_DISTRACTION_MASK         = 0x00030000;


    /**
     * Each shift is the position of the lowest bit in its mask, so (status & mask) >> shift gives
     * a value from 0 to 3.
     */
    static final int UIBC_KEY_LOCK_SHIFT                  = 0;
    static final int UIBC_DEVICE_LOCK_SHIFT               = 2;
    static final int UIBC_SCREEN_SAVER_SHIFT              = 4;
    static final int UIBC_NIGHT_MODE_SHIFT                = 6;
    static final int UIBC_VOICE_INPUT_SHIFT               = 8;
    static final int UIBC_MIC_INPUT_SHIFT                 = 10;
    static final int UIBC_FB_ROTATION_SHIFT               = 24;
    /**
     * Goes with UIBC_ORIENTATION_MASK, which covers bits 27 and 28.
     */
    static final int UIBC_FB_ORIENTATION_SHIFT            = 27;
    static final int UIBC_DRIVER_DISTRACTION_SHIFT        = 16;

}
