/*
 * Defines the integer codes for non-character keys that AcsTmKeyConverter maps to Android key
 * codes. Each key code has 0x3000 in its top 16 bits, a group number in bits 8-11 (0 knob, 1 ITU,
 * 2 device, 3 function, 4 multimedia) and an index in the low bits. getDeviceKeyCode reads only
 * the group nibble and the low nibble, and uses them to pick a table from mSpArray and a slot
 * within it.
 */
package com.samsung.android.drabefen.portinginterface;

public class AcsTmKeySymdef
{
    /*ITU keys 0x30000100 to 0x3000010B*/
    public final static int ACS_TM_ITU_Key_0       = 0x30000100; ///0
    /**
     * The ITU index follows the table order directly: 0x30000101 is slot 1 and gives KEYCODE_1,
     * while Asterix and Pound at slots 10 and 11 give KEYCODE_STAR and KEYCODE_POUND.
     */
    public final static int ACS_TM_ITU_Key_1       = 0x30000101; ///1
    public final static int ACS_TM_ITU_Key_2       = 0x30000102; ///2
    public final static int ACS_TM_ITU_Key_3       = 0x30000103; ///3
    public final static int ACS_TM_ITU_Key_4       = 0x30000104; ///4
    public final static int ACS_TM_ITU_Key_5       = 0x30000105; ///5
    public final static int ACS_TM_ITU_Key_6       = 0x30000106; ///6
    public final static int ACS_TM_ITU_Key_7       = 0x30000107; ///7
    public final static int ACS_TM_ITU_Key_8       = 0x30000108; ///8
    public final static int ACS_TM_ITU_Key_9       = 0x30000109; ///9
    public final static int ACS_TM_ITU_Key_Asterix = 0x3000010A; ///*
    public final static int ACS_TM_ITU_Key_Pound   = 0x3000010B; ///#

    /*KNOB keys 0x30000000 to 0x3000000F*/
    public final static int ACS_TM_Knob_2D_Min      = 0x30000000;
    /**
     * Group 0 starts at 0x30000000, the same value as ACS_TM_Knob_2D_Min, which getAndroidKeyEvent
     * uses as the lower bound for device-code dispatch; indexes 0..15 cover the full nibble.
     */
    public final static int ACS_TM_Knob_2D_0_shift_right      = 0x30000000;
    public final static int ACS_TM_Knob_2D_0_shift_left       = 0x30000001;
    public final static int ACS_TM_Knob_2D_0_shift_up         = 0x30000002;
    public final static int ACS_TM_Knob_2D_0_shift_up_right   = 0x30000003;
    public final static int ACS_TM_Knob_2D_0_shift_up_left    = 0x30000004;
    public final static int ACS_TM_Knob_2D_0_shift_down       = 0x30000005;
    public final static int ACS_TM_Knob_2D_0_shift_down_right = 0x30000006;
    public final static int ACS_TM_Knob_2D_0_shift_down_left  = 0x30000007;
    public final static int ACS_TM_Knob_2D_0_shift_push       = 0x30000008;
    /**
     * Pull (slot 9) maps to the invalid sentinel in mKnobKeys.
     */
    public final static int ACS_TM_Knob_2D_0_shift_pull       = 0x30000009;
    public final static int ACS_TM_Knob_2D_0_rotate_x         = 0x3000000A;
    public final static int ACS_TM_Knob_2D_0_rotate_X         = 0x3000000B;
    public final static int ACS_TM_Knob_2D_0_rotate_y         = 0x3000000C;
    public final static int ACS_TM_Knob_2D_0_rotate_Y         = 0x3000000D;
    public final static int ACS_TM_Knob_2D_0_rotate_z         = 0x3000000E;
    /**
     * Rotate z and Z differ only in case; both become KEYCODE_TAB, and only Z also gets
     * META_SHIFT_ON.
     */
    public final static int ACS_TM_Knob_2D_0_rotate_Z         = 0x3000000F;

    /*Device Keys 0x30000200 to 0x3000020F*/
    public final static int ACS_TM_Device_Phone_call   = 0x30000200; ///! Phone call
    /**
     * The slot order of this block must stay in step with mDeviceKeys; slot 1 gives
     * KEYCODE_ENDCALL.
     */
    public final static int ACS_TM_Device_Phone_end    = 0x30000201; ///! Phone end
    public final static int ACS_TM_Device_Soft_left    = 0x30000202; ///! Soft left
    public final static int ACS_TM_Device_Soft_middle  = 0x30000203; ///! Soft middle
    public final static int ACS_TM_Device_Soft_right   = 0x30000204; ///! Soft right
    public final static int ACS_TM_Device_Application  = 0x30000205; ///! Application
    public final static int ACS_TM_Device_Ok           = 0x30000206; ///! OK
    public final static int ACS_TM_Device_Delete       = 0x30000207; ///! Delete
    public final static int ACS_TM_Device_Zoom_in      = 0x30000208; ///! Zoom in
    public final static int ACS_TM_Device_Zoom_out     = 0x30000209; ///! Zoom out
    public final static int ACS_TM_Device_Clear        = 0x3000020A; ///! Clear
    /**
     * Forward has no Android key: slot 11 of mDeviceKeys holds the sentinel.
     */
    public final static int ACS_TM_Device_Forward      = 0x3000020B; ///! Forward
    /**
     * Backward (slot 12) becomes KEYCODE_BACK.
     */
    public final static int ACS_TM_Device_Backward     = 0x3000020C;
    public final static int ACS_TM_Device_Home         = 0x3000020D; ///! Home
    public final static int ACS_TM_Device_Search       = 0x3000020E; ///! Search
    public final static int ACS_TM_Device_Menu         = 0x3000020F; ///! Menu
    /**
     * Not a key, but the upper bound of the range getAndroidKeyEvent routes to getDeviceKeyCode.
     * Its group nibble 0xF has no table, so this code itself converts to the invalid sentinel.
     */
    public final static int ACS_TM_Reserved_Max        = 0x3000FFFF; ///! Max number



    ///function keys 0x30000300 to 0x300003FF
    public final static int ACS_TM_Function_Key_0      = 0x30000300; ///! Function key 0
    /**
     * Function key n converts to KEYCODE_F(n+1), so Function_Key_1 gives KEYCODE_F2.
     */
    public final static int ACS_TM_Function_Key_1      = 0x30000301; ///! Function key 1
    public final static int ACS_TM_Function_Key_2      = 0x30000302; ///! Function key 2
    public final static int ACS_TM_Function_Key_3      = 0x30000303; ///! Function key 3
    public final static int ACS_TM_Function_Key_4      = 0x30000304; ///! Function key 4
    public final static int ACS_TM_Function_Key_5      = 0x30000305; ///! Function key 5
    public final static int ACS_TM_Function_Key_6      = 0x30000306; ///! Function key 6
    public final static int ACS_TM_Function_Key_7      = 0x30000307; ///! Function key 7
    public final static int ACS_TM_Function_Key_8      = 0x30000308; ///! Function key 8
    public final static int ACS_TM_Function_Key_9      = 0x30000309; ///! Function key 9
    public final static int ACS_TM_Function_Key_10     = 0x3000030A; ///! Function key 10
    public final static int ACS_TM_Function_Key_11     = 0x3000030B; ///! Function key 11
    /**
     * Only the low nibble 0xF is used as the index, so this converts via slot 15 of mFunctionKeys
     * to KEYCODE_ALT_LEFT.
     */
    public final static int ACS_TM_Function_Key_255    = 0x300003FF; ///! Function key 255

    //For multimedia keys (0x30000400 to 0x30000409)
    public final static int ACS_TM_Multimedia_Play     = 0x30000400; /// Play
    /**
     * Pause converts to the same KEYCODE_MEDIA_PLAY_PAUSE as Play.
     */
    public final static int ACS_TM_Multimedia_Pause    = 0x30000401; /// Pause
    public final static int ACS_TM_Multimedia_Stop     = 0x30000402; /// Stop
    public final static int ACS_TM_Multimedia_Forward  = 0x30000403; /// Forward
    public final static int ACS_TM_Multimedia_Rewind   = 0x30000404; /// Rewind
    public final static int ACS_TM_Multimedia_Next     = 0x30000405; /// Next
    public final static int ACS_TM_Multimedia_Previous = 0x30000406; /// Previous
    public final static int ACS_TM_Multimedia_Mute     = 0x30000407; /// Mute
    /**
     * Unmute converts to KEYCODE_VOLUME_MUTE, the same code as Mute.
     */
    public final static int ACS_TM_Multimedia_Unmute   = 0x30000408; /// Unmute
    /**
     * Photo (slot 9) converts to KEYCODE_CAMERA; slots 10..15 of this group hold the sentinel.
     */
    public final static int ACS_TM_Multimedia_Photo    = 0x30000409; /// Take a photo
}
