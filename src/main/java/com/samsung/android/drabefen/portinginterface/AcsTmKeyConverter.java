/*
 * Translates key codes received from a remote source into Android KeyEvent key codes, filling a
 * caller-supplied AndroidKeyEvent holder rather than returning a value. getAndroidKeyEvent is the
 * entry point: it classifies the incoming int by range, converts ASCII letters and digits and X11
 * keypad digits by offset, and sends codes from 0x30000000 to 0x3000FFFF to getDeviceKeyCode;
 * everything else goes to getX11Map. getDeviceKeyCode uses two nibbles of the code to pick an
 * entry in one of five 16-entry tables, looked up through mSpArray, while getX11Map resolves X11
 * keysyms and printable characters with switches. Meta flags are OR-ed into the holder, and only
 * mAndKeyCode is reset during a lookup, so a holder reused across conversions keeps earlier caps,
 * meta and fake-modifier values.
 */
package com.samsung.android.drabefen.portinginterface;

import android.util.SparseArray;
import android.view.KeyEvent;

import com.samsung.android.drabefen.util.AcsLog;

public class AcsTmKeyConverter {
    /**
     * Tag passed to every AcsLog.d call in this class.
     */
    public static String LOG_TAG = "TMSKeyConverter";

    public static final int TM_CODE_KNOB_MAX        = 0x300000FF;
    /**
     * Lower bound of the device-code range in getAndroidKeyEvent; it equals 0x30000000, the first
     * knob code.
     */
    public static final int TM_CODE_KNOB_MIN        = AcsTmKeySymdef.ACS_TM_Knob_2D_Min;

    /**
     * ASCII '0' and '9'; codes in this inclusive range map to KEYCODE_0..KEYCODE_9 by a fixed
     * offset.
     */
    public static final int TM_CODE_NUMBER_0          = 0x30;
    public static final int TM_CODE_NUMBER_9          = 0x39;

    /**
     * ASCII 'A'..'Z', converted to the same Android letter key as lowercase, with mCapsOn set in
     * addition.
     */
    public static final int TM_CODE_UPPER_CASE_A      = 0x41;
    public static final int TM_CODE_UPPER_CASE_Z      = 0x5A;

    /**
     * ASCII 'a'..'z'; Android letter key codes are consecutive from KEYCODE_A, so 'c' (0x63)
     * becomes KEYCODE_A + 2.
     */
    public static final int TM_CODE_LOWER_CASE_A      = 0x61;
    public static final int TM_CODE_LOWER_CASE_Z      = 0x7A;

    /**
     * Sentinel marking a code with no Android equivalent, both in table slots and as the result
     * left after a failed lookup.
     */
    public static final int AND_KEY_CODE_INVALID = -1;

    /**
     * Sentinel for mfakeModifierCode meaning no synthetic modifier press accompanies the key.
     */
    public static final int AND_FACK_KEY_CODE_INVALID = -1;

    /**
     * Group 1 (codes 0x301xx); the index is the low nibble, so 0x3000010A resolves to
     * KEYCODE_STAR. Each table holds exactly 16 entries because getDeviceKeyCode indexes it with a
     * 4-bit value 0..15 and does no bounds check.
     */
    public static int[] mITUKeys = {
        KeyEvent.KEYCODE_0,     // 0
        KeyEvent.KEYCODE_1,     // 1
        KeyEvent.KEYCODE_2,     // 2
        KeyEvent.KEYCODE_3,     // 3
        KeyEvent.KEYCODE_4,     // 4
        KeyEvent.KEYCODE_5,     // 5
        KeyEvent.KEYCODE_6,     // 6
        KeyEvent.KEYCODE_7,     // 7
        KeyEvent.KEYCODE_8,     // 8
        KeyEvent.KEYCODE_9,     // 9
        KeyEvent.KEYCODE_STAR,  // 10 (Star)
        KeyEvent.KEYCODE_POUND, // 11 (Pound)

        AND_KEY_CODE_INVALID, // 12
        AND_KEY_CODE_INVALID, // 13
        AND_KEY_CODE_INVALID, // 14
        AND_KEY_CODE_INVALID  // 15
    };

    /**
     * Group 4 (0x304xx): Play and Pause share KEYCODE_MEDIA_PLAY_PAUSE, and Mute and Unmute share
     * KEYCODE_VOLUME_MUTE, so the Android side receives the same code for each pair.
     */
    public static int[] mMultiMediaKeys = {
        KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, // 0 (Play)
        KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, // 1 (Pause)
        KeyEvent.KEYCODE_MEDIA_STOP  , // 2 (Stop)
        KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, // 3 (Fast forward)
        KeyEvent.KEYCODE_MEDIA_REWIND, // 4 (Rewind)
        KeyEvent.KEYCODE_MEDIA_NEXT  , // 5 (Next)
        KeyEvent.KEYCODE_MEDIA_PREVIOUS, // 6 (Previous)
        KeyEvent.KEYCODE_VOLUME_MUTE,    // 7 (Mute)
        KeyEvent.KEYCODE_VOLUME_MUTE,    // 8 (Unmute)
        KeyEvent.KEYCODE_CAMERA,         // 9 (Photo)

        AND_KEY_CODE_INVALID, // 10
        AND_KEY_CODE_INVALID, // 11
        AND_KEY_CODE_INVALID, // 12
        AND_KEY_CODE_INVALID, // 13
        AND_KEY_CODE_INVALID,  // 14
        AND_KEY_CODE_INVALID, // 15
    };

    /**
     * Group 2 (0x302xx): soft middle maps to KEYCODE_DPAD_CENTER, the same code as knob push, and
     * slot 11 yields the invalid sentinel.
     */
    public static int[] mDeviceKeys = {
        KeyEvent.KEYCODE_CALL  , // 0 (Phone call)
        KeyEvent.KEYCODE_ENDCALL , // 1 (Phone end)
        KeyEvent.KEYCODE_SOFT_LEFT  , // 2 (Soft left)
        KeyEvent.KEYCODE_DPAD_CENTER      , // 3 (Soft middle)
        KeyEvent.KEYCODE_SOFT_RIGHT     , // 4 (Soft right)
        KeyEvent.KEYCODE_APP_SWITCH, // 5 (Application)
        KeyEvent.KEYCODE_ENTER    , // 6 (OK)
        KeyEvent.KEYCODE_DEL      , // 7 (Delete)
        KeyEvent.KEYCODE_ZOOM_IN         , // 8 (Zoom in)
        KeyEvent.KEYCODE_ZOOM_OUT        , // 9 (Zoom out)
        KeyEvent.KEYCODE_CLEAR   , // 10 (Clear)
        AND_KEY_CODE_INVALID , // 11 (Forward)
        KeyEvent.KEYCODE_BACK, // 12 (Back)
        KeyEvent.KEYCODE_HOME, // 13 (Home)
        KeyEvent.KEYCODE_SEARCH  , // 14 (Search)
        KeyEvent.KEYCODE_MENU  // 15 (Menu)
    };
    /**
     * Group 0 (0x300xx): the four diagonal shifts map to KEYCODE_BUTTON_1..4, and rotate z and Z
     * both give KEYCODE_TAB; getDeviceKeyCode adds META_SHIFT_ON for Z only, which is how the two
     * are told apart.
     */
    public static int[] mKnobKeys = {
        KeyEvent.KEYCODE_DPAD_RIGHT  , // 0 (Shift right)
        KeyEvent.KEYCODE_DPAD_LEFT   , // 1 (Shift left)
        KeyEvent.KEYCODE_DPAD_UP     , // 2 (Shift up)
        KeyEvent.KEYCODE_BUTTON_1    , // 3 (Shift up right)
        KeyEvent.KEYCODE_BUTTON_2    , // 4 (Shift up left)
        KeyEvent.KEYCODE_DPAD_DOWN   , // 5 (Shift down)

        KeyEvent.KEYCODE_BUTTON_3, // 6 (Shift down right)
        KeyEvent.KEYCODE_BUTTON_4, // 7 (Shift down left)
        KeyEvent.KEYCODE_DPAD_CENTER, // 8 (Push)

        AND_KEY_CODE_INVALID,// 9 (Pull)
        KeyEvent.KEYCODE_BUTTON_L1,// 10 (Rotate x)
        KeyEvent.KEYCODE_BUTTON_R1,// 11 (Rotate X)
        KeyEvent.KEYCODE_BUTTON_L2,// 12 (Rotate y)
        KeyEvent.KEYCODE_BUTTON_R2,// 13 (Rotate Y)
        KeyEvent.KEYCODE_TAB,// 14 (Rotate z)
        KeyEvent.KEYCODE_TAB,// 15 (Rotate Z)
    };

    /**
     * Group 3 (0x303xx): function key n goes to KEYCODE_F(n+1), so 0x30000300 gives KEYCODE_F1.
     * Function key 255 (0x300003FF) lands on slot 15 because only its low nibble is read, giving
     * KEYCODE_ALT_LEFT.
     */
    public static int[] mFunctionKeys = {
        KeyEvent.KEYCODE_F1  , // 0 (Function key 0)
        KeyEvent.KEYCODE_F2   , // 1
        KeyEvent.KEYCODE_F3     , // 2
        KeyEvent.KEYCODE_F4   , // 3
        KeyEvent.KEYCODE_F5       , // 4
        KeyEvent.KEYCODE_F6, // 5 (Function key 5)
        KeyEvent.KEYCODE_F7    , // 6 (Function key 6)
        KeyEvent.KEYCODE_F8        , // 7
        KeyEvent.KEYCODE_F9     , // 8
        KeyEvent.KEYCODE_F10        , // 9
        KeyEvent.KEYCODE_F11  , // 10
        KeyEvent.KEYCODE_F12     , // 11

        AND_KEY_CODE_INVALID, // 12
        AND_KEY_CODE_INVALID, // 13
        AND_KEY_CODE_INVALID, // 14
        KeyEvent.KEYCODE_ALT_LEFT, // 15 (Function key 255)

    };

    /**
     * Maps the group nibble (bits 8-11 of a device code) to its table. Keys 0..4 are filled once
     * in the static block below, and any other nibble gets null from get.
     */
    public static SparseArray<int []> mSpArray = new SparseArray<int []>(5);

    static {
        mSpArray.put(0x0, mKnobKeys);
        mSpArray.put(0x1, mITUKeys);
        mSpArray.put(0x2, mDeviceKeys);
        mSpArray.put(0x3, mFunctionKeys);
        mSpArray.put(0x4, mMultiMediaKeys);
    }

    /**
     * Mutable result holder that the conversion methods write into: the Android key code plus
     * modifier side data.
     */
    static class AndroidKeyEvent {
        /**
         * Bitmask of KeyEvent META_* flags; the conversion methods OR flags in and never clear
         * them, so the mask accumulates over calls on the same holder.
         */
        public int mMetaState = 0;
        /**
         * Set only by the uppercase-letter branch of getAndroidKeyEvent and never reset by this
         * class.
         */
        public boolean mCapsOn = false;
        public int mAndKeyCode = AND_KEY_CODE_INVALID;
        /**
         * Set to KEYCODE_SHIFT_LEFT by getX11Map for shifted symbols such as '!'; otherwise it
         * keeps its initial sentinel.
         */
        public int mfakeModifierCode = AND_FACK_KEY_CODE_INVALID;
        public boolean mLineEndKeyPressed = false;

        public AndroidKeyEvent() {
            AcsLog.d(LOG_TAG, " AndroidKeyEvent Constructor");
        }
    }

    /**
     * Dispatches on the range the code falls in and writes the result into tmsKey. The ranges are
     * disjoint, so anything unmatched reaches getX11Map, including ASCII punctuation such as '!'
     * (0x21). For example, 'Q' (0x51) gives KEYCODE_A + 16 = KEYCODE_Q with mCapsOn true, and
     * 0x30000402 goes to getDeviceKeyCode.
     */
    public static void getAndroidKeyEvent(AndroidKeyEvent tmsKey, int tmsKeyCode) {
        if (tmsKeyCode >= TM_CODE_LOWER_CASE_A && tmsKeyCode <= TM_CODE_LOWER_CASE_Z) {
            AcsLog.d(LOG_TAG, " getAndroidKeyEvent SMALL CASE " + tmsKeyCode);
            // KEYCODE_A - 'a' is the fixed distance between the two consecutive alphabets.
            tmsKey.mAndKeyCode = tmsKeyCode + (KeyEvent.KEYCODE_A - TM_CODE_LOWER_CASE_A);
        }
        else if (tmsKeyCode >= TM_CODE_UPPER_CASE_A && tmsKeyCode <= TM_CODE_UPPER_CASE_Z) {
            AcsLog.d(LOG_TAG, " getAndroidKeyEvent UPPER CASE " + tmsKeyCode);
            tmsKey.mAndKeyCode = (KeyEvent.KEYCODE_A + (tmsKeyCode - TM_CODE_UPPER_CASE_A));
            // Android key codes carry no case, so uppercase is signalled only through this flag,
            // not through mMetaState.
            tmsKey.mCapsOn = true;
        }
        else if (tmsKeyCode >= TM_CODE_NUMBER_0 && tmsKeyCode <= TM_CODE_NUMBER_9) {
            AcsLog.d(LOG_TAG, " getAndroidKeyEvent NUMBER CASE " + tmsKeyCode);
            tmsKey.mAndKeyCode = (KeyEvent.KEYCODE_0 + (tmsKeyCode - TM_CODE_NUMBER_0));
        }
        else if (tmsKeyCode >= TM_CODE_KNOB_MIN && tmsKeyCode <= AcsTmKeySymdef.ACS_TM_Reserved_Max) {
            AcsLog.d(LOG_TAG, " getAndroidKeyEvent DEVICE CASE " + tmsKeyCode);
            getDeviceKeyCode(tmsKey,tmsKeyCode);
        } /// X11 keypad digits (KP_0 to KP_9)
        else if(tmsKeyCode >= 0xFFB0 && tmsKeyCode <= 0xFFB9){
            AcsLog.d(LOG_TAG, " getAndroidKeyEvent X11 -NUMBER CASE " + tmsKeyCode);
            tmsKey.mAndKeyCode = KeyEvent.KEYCODE_0 + (tmsKeyCode - 0xFFB0);

        }
        else //// X11 to Android keycode conversion
        {
            AcsLog.d(LOG_TAG, " getAndroidKeyEvent X11 CASE " + tmsKeyCode);
            // Any remaining value goes here, including negative values and unknown keysyms; it
            // either matches a case or leaves mAndKeyCode invalid.
            AcsTmKeyConverter.getX11Map(tmsKey,tmsKeyCode);
        }
    }

    /**
     * Clears bits 4-7 (the value read by getKnobNvalue) and keeps the rest, so 0x30000035 becomes
     * 0x30000005.
     */
    public static int getKnobBaseValue(int keyCode) {
        return keyCode & 0xffffff0f;
    }

    /**
     * Low nibble only, e.g. 5 for 0x30000035.
     */
    public static int getKnobMvalue(int keyCode) {
        return keyCode & 0x0000000f;
    }

    /**
     * Bits 4-7 shifted down, e.g. 3 for 0x30000035; the mask keeps the result in 0..15 whatever
     * the sign of the input.
     */
    public static int getKnobNvalue(int keyCode) {
        return (keyCode & 0x000000f0) >> 4;
    }

    /**
     * Splits the code into a group nibble (bits 8-11) and an index nibble (bits 0-3). Bits 4-7 and
     * 12-31 are ignored, so 0x300003FF and 0x3000030F resolve identically. Example: 0x3000020C
     * gives group 2, index 12, and mDeviceKeys[12] = KEYCODE_BACK.
     */
    public static void getDeviceKeyCode(AndroidKeyEvent tmsKey, int tmsKeyCode) {
        int tmsKeyBase = 0;
        int tmsKeyIndex = 0;

        // Reset first so that a group nibble without a table (5..15) leaves the sentinel instead
        // of a previous result.
        tmsKey.mAndKeyCode = AND_KEY_CODE_INVALID;

        tmsKeyBase = (tmsKeyCode & 0x0f00) >> 8;
        tmsKeyIndex = (tmsKeyCode & 0x000f);

        int keyArray[] = mSpArray.get(tmsKeyBase);
        if (keyArray != null) {
            // The index ranges over 0..15, matching the 16 entries of each registered table.
            tmsKey.mAndKeyCode =  keyArray[tmsKeyIndex];
        }

        // 805306383 is 0x3000000F, knob rotate Z. It shares KEYCODE_TAB with rotate z, and the
        // added shift flag is what distinguishes the two.
        if (tmsKeyCode == 805306383 ) // Knob rotate Z
            tmsKey.mMetaState |= KeyEvent.META_SHIFT_ON;
        AcsLog.d(LOG_TAG, "getDeviceKeyCode : tmKeyCode " + tmsKeyCode + " android code "+tmsKey.mAndKeyCode);

    }


    /**
     * Resolves X11 keysyms and printable characters in two passes. Modifier keysyms set both the
     * Android modifier key and its META flag; then the second switch covers symbols and the
     * editing, navigation, keypad and function keysyms. Latin-1 keysyms equal their character
     * codes, so char literals and values such as 0xA3 can be matched directly.
     */
    public static void getX11Map(
            AndroidKeyEvent tmsKey, int tmsKeyCode)
    {
        // Reset so that an unmatched keysym leaves the sentinel; mfakeModifierCode and mMetaState
        // are not reset.
        tmsKey.mAndKeyCode = AND_KEY_CODE_INVALID; /// Init to invalid value

        switch(tmsKeyCode)
        {
            case 0xFFE1: // Shift_L
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                // OR rather than assignment, so flags set earlier on the same holder stay set.
                tmsKey.mMetaState |= KeyEvent.META_SHIFT_LEFT_ON;
                return;
            case 0xFFE2: // Shift_R
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_SHIFT_RIGHT;
                tmsKey.mMetaState |= KeyEvent.META_SHIFT_RIGHT_ON;
                return;
            case 0xFFE3: // Control_L
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_CTRL_LEFT;
                tmsKey.mMetaState |= KeyEvent.META_CTRL_LEFT_ON;
                return;
            case 0xFFE4: // Control_R
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_CTRL_RIGHT;
                tmsKey.mMetaState |= KeyEvent.META_CTRL_RIGHT_ON;
                return;
            case 0xFFE5: // Caps_Lock
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_CAPS_LOCK;
                tmsKey.mMetaState |= KeyEvent.META_CAPS_LOCK_ON;
                return;
            case 0xFFE7: // Meta_L
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_META_LEFT;
                tmsKey.mMetaState |= KeyEvent.META_META_LEFT_ON;
                return;
            case 0xFFE8: // Meta_R
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_META_RIGHT;
                tmsKey.mMetaState |= KeyEvent.META_META_RIGHT_ON;
                return;
            case 0xFFE9: // Alt_L
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_ALT_LEFT;
                tmsKey.mMetaState |= KeyEvent.META_ALT_LEFT_ON;
                return;
            case 0xFFEA: // Alt_R
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_ALT_RIGHT;
                tmsKey.mMetaState |= KeyEvent.META_ALT_RIGHT_ON;
                return;
            default:
                break;
        }

        // Reached only when the code was not one of the modifier keysyms.
        switch (tmsKeyCode) {
            // Characters that need a fake shift press
            case '!':
                // Each of these is typed as shift plus an unshifted key on a US layout: '!'
                // becomes KEYCODE_1 with a fake SHIFT_LEFT. The shift is reported in
                // mfakeModifierCode, not in mMetaState.
                tmsKey.mfakeModifierCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_1;
                return;
            case '"':
                tmsKey.mfakeModifierCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_APOSTROPHE;
                return ;
            case '#':
                tmsKey.mfakeModifierCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_3;
                return;
            case '$':
                tmsKey.mfakeModifierCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_4;
                return;
            case '%':
                tmsKey.mfakeModifierCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_5;
                return;
            case '&':
                tmsKey.mfakeModifierCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_7;
                return ;
            case '(':
                tmsKey.mfakeModifierCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_9;
                return ;
            case ')':
                tmsKey.mfakeModifierCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_0;
                return ;
            case ':':
                tmsKey.mfakeModifierCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_SEMICOLON;
                return;
            case '?':
                tmsKey.mfakeModifierCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_SLASH;
                return;
            case '^':
                tmsKey.mfakeModifierCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_6;
                return;
            case '_':
                tmsKey.mfakeModifierCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_MINUS;
                return ;
            case '{':
                tmsKey.mfakeModifierCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_LEFT_BRACKET;
                return ;
            case '|':
                tmsKey.mfakeModifierCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_BACKSLASH;
                return ;
            case '}':
                tmsKey.mfakeModifierCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_RIGHT_BRACKET;
                return ;
            case '~':
                tmsKey.mfakeModifierCode = KeyEvent.KEYCODE_SHIFT_LEFT;
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_GRAVE;
                return ;
            case ' ':
            case 0xFF80: // KP_Space
                // The space character and KP_Space give the same key; the keypad aliases below
                // likewise share the main key's code.
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_SPACE;
                return;
            case '\'':
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_APOSTROPHE;
                return ;
            case '*':
            case 0xD7: // multiply
                // The Latin-1 multiplication sign is treated like '*' and gets KEYCODE_STAR, not
                // KEYCODE_NUMPAD_MULTIPLY.
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_STAR;
                return ;
            case '+':
                // '+' uses KEYCODE_PLUS directly, with no fake shift, unlike the shifted symbols
                // above.
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_PLUS;
                return ;
            case ',':
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_COMMA;
                return ;
            case '-':
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_MINUS;
                return ;
            case '.':
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_PERIOD;
                return ;
            case '/':
            case 0xF7: // division
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_SLASH;
                return ;
            case ';':
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_SEMICOLON;
                return ;
            case '=':
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_EQUALS;
                return ;
            case '@':
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_AT;
                return;
            case '[':
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_LEFT_BRACKET;
                return ;
            case '\\':
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_BACKSLASH;
                return ;
            case ']':
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_RIGHT_BRACKET;
                return ;
            case '`':
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_GRAVE;
                return ;
            case 0xA3: // sterling
                // Sterling gets KEYCODE_POUND, the same Android code the ITU table uses for its
                // Pound key.
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_POUND;
                return ;
            case 0xFF08: // BackSpace
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_DEL;
                return ;
            case 0xFF09: // Tab
            case 0xFF89: // KP_Tab
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_TAB;
                return ;
            case 0xFF0A: // Linefeed
            case 0xFF0D: // Return
            case 0xFF8D: // KP_Enter
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_ENTER;
                return ;
            case 0xFF0B: // Clear
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_CLEAR;
                return ;
            case 0xFF13: // Pause
                // X11 Pause becomes a media pause; Break (0xFF6B) maps to KEYCODE_BREAK
                // separately.
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_MEDIA_PAUSE;
                return ;
            case 0xFF14: // Scroll_Lock
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_SCROLL_LOCK;
                return ;
            case 0xFF15: // Sys_Req
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_SYSRQ;
                return ;
            case 0xFF1B: // Escape
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_ESCAPE;
                return ;
            case 0xFF50: // Home
            case 0xFF58: // Begin
            case 0xFF95: // KP_Home
            case 0xFF9D: // KP_Begin
                // Home and Begin, from the main keys and the keypad, all become KEYCODE_MOVE_HOME
                // (cursor to line start), not KEYCODE_HOME, which the device table uses for its
                // Home key.
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_MOVE_HOME;
                return;
            case 0xFF57: // End
            case 0xFF9C: // KP_End
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_MOVE_END;
                return ;
            case 0xFF51: // Left
            case 0xFF96: // KP_Left
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                return ;
            case 0xFF52: // Up
            case 0xFF97: // KP_Up
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_DPAD_UP;
                return ;
            case 0xFF53: // Right
            case 0xFF98: // KP_Right
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                return ;
            case 0xFF54: // Down
            case 0xFF99: // KP_Down
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_DPAD_DOWN;
                return ;
            case 0xFF55: // Prior
            case 0xFF9A: // KP_Prior
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_PAGE_UP;
                return ;
            case 0xFF56: // Next
            case 0xFF9B: // KP_Next
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_PAGE_DOWN;
                return ;
            case 0xFF63: // Insert
            case 0xFF9E: // KP_Insert
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_INSERT;
                return ;
            case 0xFF67: // Menu
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_MENU;
                return ;
            case 0xFF68: // Find
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_SEARCH;
                return ;
            case 0xFF6B: // Break
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_BREAK;
                return ;
            case 0xFF7F: // Num_Lock
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_NUM_LOCK;
                return ;
            case 0xFFFF: // Delete
            case 0xFF9F: // KP_Delete
                // X11 Delete and KP_Delete erase forward; backward erase comes from BackSpace
                // (0xFF08) as KEYCODE_DEL.
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_FORWARD_DEL;
                return ;
            case 0xFFAA: // KP_Multiply
                // Keypad operators keep their distinct NUMPAD codes, unlike keypad digits, which
                // getAndroidKeyEvent maps to main-row digits before this method is reached.
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_NUMPAD_MULTIPLY;
                return ;
            case 0xFFAB: // KP_Add
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_NUMPAD_ADD;
                return ;
            case 0xFFAC: // KP_Separator
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_NUMPAD_COMMA;
                return ;
            case 0xFFAD: // KP_Subtract
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_NUMPAD_SUBTRACT;
                return ;
            case 0xFFAE: // KP_Decimal
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_NUMPAD_DOT;
                return ;
            case 0xFFAF: // KP_Divide
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_NUMPAD_DIVIDE;
                return ;
            case 0xFFBD: // KP_Equal
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_NUMPAD_EQUALS;
                return ;
            case 0xFFBE: // F1
            case 0xFF91: // KP_F1
                // KP_F1..KP_F4 share codes with F1..F4; F5..F12 have no keypad alias.
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_F1;
                return ;
            case 0xFFBF: // F2
            case 0xFF92: // KP_F2
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_F2;
                return ;
            case 0xFFC0: // F3
            case 0xFF93: // KP_F3
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_F3;
                return ;
            case 0xFFC1: // F4
            case 0xFF94: // KP_F4
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_F4;
                return ;
            case 0xFFC2: // F5
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_F5;
                return ;
            case 0xFFC3: // F6
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_F6;
                return ;
            case 0xFFC4: // F7
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_F7;
                return ;
            case 0xFFC5: // F8
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_F8;
                return ;
            case 0xFFC6: // F9
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_F9;
                return ;
            case 0xFFC7: // F10
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_F10;
                return ;
            case 0xFFC8: // F11
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_F11;
                return ;
            case 0xFFC9: // F12
                tmsKey.mAndKeyCode = KeyEvent.KEYCODE_F12;
                return ;
        }
        // Reached only when nothing matched; mAndKeyCode keeps the sentinel set at the start.
        AcsLog.d(LOG_TAG, "No Mapping Found in X11 map for "+ tmsKeyCode);
    }

}
