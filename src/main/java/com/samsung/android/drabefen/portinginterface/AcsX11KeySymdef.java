package com.samsung.android.drabefen.portinginterface;

/**
 * 
 * AcsX11KeySymdef
 */
public class AcsX11KeySymdef {
    /**
     * ACS_X11_VoidSymbol.
     */
    public static final int ACS_X11_VoidSymbol                  = 0xFFFFFF;  /* Void symbol */

    /*
     * TTY Function key
     */
    /**
     * ACS_X11_BackSpace.
     */
    public static final int ACS_X11_BackSpace                   = 0xFF08;  /* Back space, back char */
    /**
     * ACS_X11_Tab.
     */
    public static final int ACS_X11_Tab                         = 0xFF09;
    /**
     * ACS_X11_Linefeed.
     */
    public static final int ACS_X11_Linefeed                    = 0xFF0A;  /* Linefeed, LF */
    /**
     * ACS_X11_Clear.
     */
    public static final int ACS_X11_Clear                       = 0xFF0B;
    /**
     * ACS_X11_Return.
     */
    public static final int ACS_X11_Return                      = 0xFF0D;  /* Return, enter */
    /**
     * ACS_X11_Pause.
     */
    public static final int ACS_X11_Pause                       = 0xFF13;  /* Pause, hold */
    /**
     * ACS_X11_Scroll_Lock.
     */
    public static final int ACS_X11_Scroll_Lock                 = 0xFF14;
    /**
     * ACS_X11_Sys_Req.
     */
    public static final int ACS_X11_Sys_Req                     = 0xFF15;
    /**
     * ACS_X11_Escape.
     */
    public static final int ACS_X11_Escape                      = 0xFF1B;
    /**
     * ACS_X11_Delete.
     */
    public static final int ACS_X11_Delete                      = 0xFFFF;  /* Delete, rubout */

    /*
     * International & multi-key character composition
     */
    /**
     * ACS_X11_Multi_key.
     */
    public static final int ACS_X11_Multi_key                   = 0xFF20;  /* Multi-key character compose */
    /**
     * ACS_X11_Kanji.
     */
    public static final int ACS_X11_Kanji                       = 0xFF21;  /* Kanji, Kanji convert */
    /**
     * ACS_X11_MultipleCandidate.
     */
    public static final int ACS_X11_MultipleCandidate           = 0xFF3D;  /* Multiple candidate */
    /**
     * ACS_X11_SingleCandidate.
     */
    public static final int ACS_X11_SingleCandidate             = 0xFF3C;  /* Single Candidate */
    /**
     * ACS_X11_PreviousCandidate.
     */
    public static final int ACS_X11_PreviousCandidate           = 0xFF3E;  /* Previous candidate */
    /**
     * ACS_X11_Codeinput.
     */
    public static final int ACS_X11_Codeinput                   = 0xFF37;  /* Code input */
    /**
     * ACS_X11_Kanji_Bangou.
     */
    public static final int ACS_X11_Kanji_Bangou                = 0xFF37;  /* Kanji bangou */
    /**
     * ACS_X11_Zen_Koho.
     */
    public static final int ACS_X11_Zen_Koho                    = 0xFF3D;  /* Alias for MultipleCandidate */
    /**
     * ACS_X11_Mae_Koho.
     */
    public static final int ACS_X11_Mae_Koho                    = 0xFF3E;  /* Alias for PreviousCandidate */


    /**
     * ACS_X11_Home.
     */
    /* Cursor control & motion */
    public static final int ACS_X11_Home                        = 0xFF50;
    /**
     * ACS_X11_Left.
     */
    public static final int ACS_X11_Left                        = 0xFF51;  /* Move left, left arrow */
    /**
     * ACS_X11_Up.
     */
    public static final int ACS_X11_Up                          = 0xFF52;  /* Move up, up arrow */
    /**
     * ACS_X11_Right.
     */
    public static final int ACS_X11_Right                       = 0xFF53;  /* Move right, right arrow */
    /**
     * ACS_X11_Down.
     */
    public static final int ACS_X11_Down                        = 0xFF54;  /* Move down, down arrow */
    /**
     * ACS_X11_Prior.
     */
    public static final int ACS_X11_Prior                       = 0xFF55;  /* Prior, previous */
    /**
     * ACS_X11_Page_Up.
     */
    public static final int ACS_X11_Page_Up                     = 0xFF55;
    /**
     * ACS_X11_Next.
     */
    public static final int ACS_X11_Next                        = 0xFF56;  /* Next */
    /**
     * ACS_X11_Page_Down.
     */
    public static final int ACS_X11_Page_Down                   = 0xFF56;
    /**
     * ACS_X11_End.
     */
    public static final int ACS_X11_End                         = 0xFF57;  /* EOL */
    /**
     * ACS_X11_Begin.
     */
    public static final int ACS_X11_Begin                       = 0xFF58;  /* BOL */


    /*
     * Misc Functions
     */
    /**
     * ACS_X11_Select.
     */
    public static final int ACS_X11_Select                      = 0xFF60;  /* Select, mark */
    /**
     * ACS_X11_Print.
     */
    public static final int ACS_X11_Print                       = 0xFF61;
    /**
     * ACS_X11_Execute.
     */
    public static final int ACS_X11_Execute                     = 0xFF62;  /* Execute, run, do */
    /**
     * ACS_X11_Insert.
     */
    public static final int ACS_X11_Insert                      = 0xFF63;  /* Insert, insert here */
    /**
     * ACS_X11_Undo.
     */
    public static final int ACS_X11_Undo                        = 0xFF65;  /* Undo, oops */
    /**
     * ACS_X11_Redo.
     */
    public static final int ACS_X11_Redo                        = 0xFF66;  /* redo, again */
    /**
     * ACS_X11_Menu.
     */
    public static final int ACS_X11_Menu                        = 0xFF67;
    /**
     * ACS_X11_Find.
     */
    public static final int ACS_X11_Find                        = 0xFF68;  /* Find, search */
    /**
     * ACS_X11_Cancel.
     */
    public static final int ACS_X11_Cancel                      = 0xFF69;  /* Cancel, stop, abort, exit */
    /**
     * ACS_X11_Help.
     */
    public static final int ACS_X11_Help                        = 0xFF6A;  /* what's this? */
    /**
     * ACS_X11_Break.
     */
    public static final int ACS_X11_Break                       = 0xFF6B;

    /**
     * ACS_X11_Mode_switch.
     */
    public static final int ACS_X11_Mode_switch                 = 0xFF7E;  /* Character set switch */
    /**
     * ACS_X11_script_switch.
     */
    public static final int ACS_X11_script_switch               = 0xFF7E;  /* Alias for mode_switch */
    /**
     * ACS_X11_Num_Lock.
     */
    public static final int ACS_X11_Num_Lock                    = 0xFF7F;

    /*
     * Keypad Functions, keypad numbers cleverly chosen to map to ascii
     */
    /**
     * ACS_X11_KP_Space.
     */
    public static final int ACS_X11_KP_Space                    = 0xFF80;  /* Space */
    /**
     * ACS_X11_KP_Tab.
     */
    public static final int ACS_X11_KP_Tab                      = 0xFF89;
    /**
     * ACS_X11_KP_Enter.
     */
    public static final int ACS_X11_KP_Enter                    = 0xFF8D;  /* Enter */
    /**
     * ACS_X11_KP_F1.
     */
    public static final int ACS_X11_KP_F1                       = 0xFF91;  /* PF1, KP_A, ... */
    /**
     * ACS_X11_KP_F2.
     */
    public static final int ACS_X11_KP_F2                       = 0xFF92;
    /**
     * ACS_X11_KP_F3.
     */
    public static final int ACS_X11_KP_F3                       = 0xFF93;
    /**
     * ACS_X11_KP_F4.
     */
    public static final int ACS_X11_KP_F4                       = 0xFF94;
    /**
     * ACS_X11_KP_Home.
     */
    public static final int ACS_X11_KP_Home                     = 0xFF95;
    /**
     * ACS_X11_KP_Left.
     */
    public static final int ACS_X11_KP_Left                     = 0xFF96;
    /**
     * ACS_X11_KP_Up.
     */
    public static final int ACS_X11_KP_Up                       = 0xFF97;
    /**
     * ACS_X11_KP_Right.
     */
    public static final int ACS_X11_KP_Right                    = 0xFF98;
    /**
     * ACS_X11_KP_Down.
     */
    public static final int ACS_X11_KP_Down                     = 0xFF99;
    /**
     * ACS_X11_KP_Page_Up.
     */
    public static final int ACS_X11_KP_Page_Up                  = 0xFF9A;
    /**
     * ACS_X11_KP_Prior.
     */
    public static final int ACS_X11_KP_Prior                    = 0xFF9A;
    /**
     * ACS_X11_KP_Page_Down.
     */
    public static final int ACS_X11_KP_Page_Down                = 0xFF9B;
    /**
     * ACS_X11_KP_Next.
     */
    public static final int ACS_X11_KP_Next                     = 0xFF9B;
    /**
     * ACS_X11_KP_End.
     */
    public static final int ACS_X11_KP_End                      = 0xFF9C;
    /**
     * ACS_X11_KP_Begin.
     */
    public static final int ACS_X11_KP_Begin                    = 0xFF9D;
    /**
     * ACS_X11_KP_Insert.
     */
    public static final int ACS_X11_KP_Insert                   = 0xFF9E;
    /**
     * ACS_X11_KP_Delete.
     */
    public static final int ACS_X11_KP_Delete                   = 0xFF9F;
    /**
     * ACS_X11_KP_Equal.
     */
    public static final int ACS_X11_KP_Equal                    = 0xFFBD;  /* Equals */
    /**
     * ACS_X11_KP_Multiply.
     */
    public static final int ACS_X11_KP_Multiply                 = 0xFFAA;
    /**
     * ACS_X11_KP_Add.
     */
    public static final int ACS_X11_KP_Add                      = 0xFFAB;
    /**
     * ACS_X11_KP_Separator.
     */
    public static final int ACS_X11_KP_Separator                = 0xFFAC;  /* Separator, often comma */
    /**
     * ACS_X11_KP_Subtract.
     */
    public static final int ACS_X11_KP_Subtract                 = 0xFFAD;
    /**
     * ACS_X11_KP_Decimal.
     */
    public static final int ACS_X11_KP_Decimal                  = 0xFFAE;
    /**
     * ACS_X11_KP_Divide.
     */
    public static final int ACS_X11_KP_Divide                   = 0xFFAF;

    /**
     * ACS_X11_KP_0.
     */
    public static final int ACS_X11_KP_0                        = 0xFFB0;
    /**
     * ACS_X11_KP_1.
     */
    public static final int ACS_X11_KP_1                        = 0xFFB1;
    /**
     * ACS_X11_KP_2.
     */
    public static final int ACS_X11_KP_2                        = 0xFFB2;
    /**
     * ACS_X11_KP_3.
     */
    public static final int ACS_X11_KP_3                        = 0xFFB3;
    /**
     * ACS_X11_KP_4.
     */
    public static final int ACS_X11_KP_4                        = 0xFFB4;
    /**
     * ACS_X11_KP_5.
     */
    public static final int ACS_X11_KP_5                        = 0xFFB5;
    /**
     * ACS_X11_KP_6.
     */
    public static final int ACS_X11_KP_6                        = 0xFFB6;
    /**
     * ACS_X11_KP_7.
     */
    public static final int ACS_X11_KP_7                        = 0xFFB7;
    /**
     * ACS_X11_KP_8.
     */
    public static final int ACS_X11_KP_8                        = 0xFFB8;
    /**
     * ACS_X11_KP_9.
     */
    public static final int ACS_X11_KP_9                        = 0xFFB9;

    /*
     * Auxiliary Functions
     */
    /**
     * ACS_X11_F1.
     */
    public static final int ACS_X11_F1                          = 0xFFBE;
    /**
     * ACS_X11_F2.
     */
    public static final int ACS_X11_F2                          = 0xFFBF;
    /**
     * ACS_X11_F3.
     */
    public static final int ACS_X11_F3                          = 0xFFC0;
    /**
     * ACS_X11_F4.
     */
    public static final int ACS_X11_F4                          = 0xFFC1;
    /**
     * ACS_X11_F5.
     */
    public static final int ACS_X11_F5                          = 0xFFC2;
    /**
     * ACS_X11_F6.
     */
    public static final int ACS_X11_F6                          = 0xFFC3;
    /**
     * ACS_X11_F7.
     */
    public static final int ACS_X11_F7                          = 0xFFC4;
    /**
     * ACS_X11_F8.
     */
    public static final int ACS_X11_F8                          = 0xFFC5;
    /**
     * ACS_X11_F9.
     */
    public static final int ACS_X11_F9                          = 0xFFC6;
    /**
     * ACS_X11_F10.
     */
    public static final int ACS_X11_F10                         = 0xFFC7;
    /**
     * ACS_X11_F11.
     */
    public static final int ACS_X11_F11                         = 0xFFC8;
    /**
     * ACS_X11_F12.
     */
    public static final int ACS_X11_F12                         = 0xFFC9;

    /*
     * Modifiers
     */
    /**
     * ACS_X11_Shift_L.
     */
    public static final int ACS_X11_Shift_L                     = 0xFFE1;  /* Left shift */
    /**
     * ACS_X11_Shift_R.
     */
    public static final int ACS_X11_Shift_R                     = 0xFFE2;  /* Right shift */
    /**
     * ACS_X11_Control_L.
     */
    public static final int ACS_X11_Control_L                   = 0xFFE3;  /* Left control */
    /**
     * ACS_X11_Control_R.
     */
    public static final int ACS_X11_Control_R                   = 0xFFE4;  /* Right control */
    /**
     * ACS_X11_Caps_Lock.
     */
    public static final int ACS_X11_Caps_Lock                   = 0xFFE5;  /* Caps lock */
    /**
     * ACS_X11_Shift_Lock.
     */
    public static final int ACS_X11_Shift_Lock                  = 0xFFE6;  /* Shift lock */
    /**
     * ACS_X11_Meta_L.
     */
    public static final int ACS_X11_Meta_L                      = 0xFFE7;  /* Left meta */
    /**
     * ACS_X11_Meta_R.
     */
    public static final int ACS_X11_Meta_R                      = 0xFFE8;  /* Right meta */
    /**
     * ACS_X11_Alt_L.
     */
    public static final int ACS_X11_Alt_L                       = 0xFFE9;  /* Left alt */
    /**
     * ACS_X11_Alt_R.
     */
    public static final int ACS_X11_Alt_R                       = 0xFFEA;  /* Right alt */
    /**
     * ACS_X11_Super_L.
     */
    public static final int ACS_X11_Super_L                     = 0xFFEB;  /* Left super */
    /**
     * ACS_X11_Super_R.
     */
    public static final int ACS_X11_Super_R                     = 0xFFEC;  /* Right super */
    /**
     * ACS_X11_Hyper_L.
     */
    public static final int ACS_X11_Hyper_L                     = 0xFFED;  /* Left hyper */
    /**
     * ACS_X11_Hyper_R.
     */
    public static final int ACS_X11_Hyper_R                     = 0xFFEE;  /* Right hyper */

    /*
     * Latin 1
     * Byte 3 = 0
     */
    /**
     * ACS_X11_space.
     */
    public static final int ACS_X11_space                       = 0x0020;  /* U+0020 SPACE */
    /**
     * ACS_X11_exclam.
     */
    public static final int ACS_X11_exclam                      = 0x0021;  /* U+0021 EXCLAMATION MARK */
    /**
     * ACS_X11_quotedbl.
     */
    public static final int ACS_X11_quotedbl                    = 0x0022;  /* U+0022 QUOTATION MARK */
    /**
     * ACS_X11_numbersign.
     */
    public static final int ACS_X11_numbersign                  = 0x0023;  /* U+0023 NUMBER SIGN */
    /**
     * ACS_X11_dollar.
     */
    public static final int ACS_X11_dollar                      = 0x0024;  /* U+0024 DOLLAR SIGN */
    /**
     * ACS_X11_percent.
     */
    public static final int ACS_X11_percent                     = 0x0025;  /* U+0025 PERCENT SIGN */
    /**
     * ACS_X11_ampersand.
     */
    public static final int ACS_X11_ampersand                   = 0x0026;  /* U+0026 AMPERSAND */
    /**
     * ACS_X11_apostrophe.
     */
    public static final int ACS_X11_apostrophe                  = 0x0027;  /* U+0027 APOSTROPHE */
    /**
     * ACS_X11_quoteright.
     */
    public static final int ACS_X11_quoteright                  = 0x0027;
    /**
     * ACS_X11_parenleft.
     */
    public static final int ACS_X11_parenleft                   = 0x0028;  /* U+0028 LEFT PARENTHESIS */
    /**
     * ACS_X11_parenright.
     */
    public static final int ACS_X11_parenright                  = 0x0029;  /* U+0029 RIGHT PARENTHESIS */
    /**
     * ACS_X11_asterisk.
     */
    public static final int ACS_X11_asterisk                    = 0x002a;  /* U+002A ASTERISK */
    /**
     * ACS_X11_plus.
     */
    public static final int ACS_X11_plus                        = 0x002b;  /* U+002B PLUS SIGN */
    /**
     * ACS_X11_comma.
     */
    public static final int ACS_X11_comma                       = 0x002c;  /* U+002C COMMA */
    /**
     * ACS_X11_minus.
     */
    public static final int ACS_X11_minus                       = 0x002d;  /* U+002D HYPHEN-MINUS */
    /**
     * ACS_X11_period.
     */
    public static final int ACS_X11_period                      = 0x002e;  /* U+002E FULL STOP */
    /**
     * ACS_X11_slash.
     */
    public static final int ACS_X11_slash                       = 0x002f;  /* U+002F SOLIDUS */
    /**
     * ACS_X11_0.
     */
    public static final int ACS_X11_0                        = 0x0030;
    /**
     * ACS_X11_1.
     */
    public static final int ACS_X11_1                        = 0x0031;
    /**
     * ACS_X11_2.
     */
    public static final int ACS_X11_2                        = 0x0032;
    /**
     * ACS_X11_3.
     */
    public static final int ACS_X11_3                        = 0x0033;
    /**
     * ACS_X11_4.
     */
    public static final int ACS_X11_4                        = 0x0034;
    /**
     * ACS_X11_5.
     */
    public static final int ACS_X11_5                        = 0x0035;
    /**
     * ACS_X11_6.
     */
    public static final int ACS_X11_6                        = 0x0036;
    /**
     * ACS_X11_7.
     */
    public static final int ACS_X11_7                        = 0x0037;
    /**
     * ACS_X11_8.
     */
    public static final int ACS_X11_8                        = 0x0038;
    /**
     * ACS_X11_9.
     */
    public static final int ACS_X11_9                        = 0x0039;
    /**
     * ACS_X11_colon.
     */
    public static final int ACS_X11_colon                       = 0x003a;  /* U+003A COLON */
    /**
     * ACS_X11_semicolon.
     */
    public static final int ACS_X11_semicolon                   = 0x003b;  /* U+003B SEMICOLON */
    /**
     * ACS_X11_less.
     */
    public static final int ACS_X11_less                        = 0x003c;  /* U+003C LESS-THAN SIGN */
    /**
     * ACS_X11_equal.
     */
    public static final int ACS_X11_equal                       = 0x003d;  /* U+003D EQUALS SIGN */
    /**
     * ACS_X11_greater.
     */
    public static final int ACS_X11_greater                     = 0x003e;  /* U+003E GREATER-THAN SIGN */
    /**
     * ACS_X11_question.
     */
    public static final int ACS_X11_question                    = 0x003f;  /* U+003F QUESTION MARK */
    /**
     * ACS_X11_at.
     */
    public static final int ACS_X11_at                          = 0x0040;  /* U+0040 COMMERCIAL AT */
    /**
     * ACS_X11_A.
     */
    public static final int ACS_X11_A                        = 0x0041;
    /**
     * ACS_X11_B.
     */
    public static final int ACS_X11_B                        = 0x0042;
    /**
     * ACS_X11_C.
     */
    public static final int ACS_X11_C                        = 0x0043;
    /**
     * ACS_X11_D.
     */
    public static final int ACS_X11_D                        = 0x0044;
    /**
     * ACS_X11_E.
     */
    public static final int ACS_X11_E                        = 0x0045;
    /**
     * ACS_X11_F.
     */
    public static final int ACS_X11_F                        = 0x0046;
    /**
     * ACS_X11_G.
     */
    public static final int ACS_X11_G                        = 0x0047;
    /**
     * ACS_X11_H.
     */
    public static final int ACS_X11_H                        = 0x0048;
    /**
     * ACS_X11_I.
     */
    public static final int ACS_X11_I                        = 0x0049;
    /**
     * ACS_X11_J.
     */
    public static final int ACS_X11_J                        = 0x004a;
    /**
     * ACS_X11_K.
     */
    public static final int ACS_X11_K                        = 0x004b;
    /**
     * ACS_X11_L.
     */
    public static final int ACS_X11_L                        = 0x004c;
    /**
     * ACS_X11_M.
     */
    public static final int ACS_X11_M                        = 0x004d;
    /**
     * ACS_X11_N.
     */
    public static final int ACS_X11_N                        = 0x004e;
    /**
     * ACS_X11_O.
     */
    public static final int ACS_X11_O                        = 0x004f;
    /**
     * ACS_X11_P.
     */
    public static final int ACS_X11_P                        = 0x0050;
    /**
     * ACS_X11_Q.
     */
    public static final int ACS_X11_Q                        = 0x0051;
    /**
     * ACS_X11_R.
     */
    public static final int ACS_X11_R                        = 0x0052;
    /**
     * ACS_X11_S.
     */
    public static final int ACS_X11_S                        = 0x0053;
    /**
     * ACS_X11_T.
     */
    public static final int ACS_X11_T                        = 0x0054;
    /**
     * ACS_X11_U.
     */
    public static final int ACS_X11_U                        = 0x0055;
    /**
     * ACS_X11_V.
     */
    public static final int ACS_X11_V                        = 0x0056;
    /**
     * ACS_X11_W.
     */
    public static final int ACS_X11_W                        = 0x0057;
    /**
     * ACS_X11_X.
     */
    public static final int ACS_X11_X                        = 0x0058;
    /**
     * ACS_X11_Y.
     */
    public static final int ACS_X11_Y                        = 0x0059;
    /**
     * ACS_X11_Z.
     */
    public static final int ACS_X11_Z                        = 0x005a;
    /**
     * ACS_X11_bracketleft.
     */
    public static final int ACS_X11_bracketleft                 = 0x005b;  /* U+005B LEFT SQUARE BRACKET */
    /**
     * ACS_X11_backslash.
     */
    public static final int ACS_X11_backslash                   = 0x005c;  /* U+005C REVERSE SOLIDUS */
    /**
     * ACS_X11_bracketright.
     */
    public static final int ACS_X11_bracketright                = 0x005d;  /* U+005D RIGHT SQUARE BRACKET */
    /**
     * ACS_X11_asciicircum.
     */
    public static final int ACS_X11_asciicircum                 = 0x005e;  /* U+005E CIRCUMFLEX ACCENT */
    /**
     * ACS_X11_underscore.
     */
    public static final int ACS_X11_underscore                  = 0x005f;  /* U+005F LOW LINE */
    /**
     * ACS_X11_grave.
     */
    public static final int ACS_X11_grave                       = 0x0060;  /* U+0060 GRAVE ACCENT */
    /**
     * ACS_X11_quoteleft.
     */
    public static final int ACS_X11_quoteleft                   = 0x0060;
    /**
     * ACS_X11_a.
     */
    public static final int ACS_X11_a                        = 0x0061;
    /**
     * ACS_X11_b.
     */
    public static final int ACS_X11_b                        = 0x0062;
    /**
     * ACS_X11_c.
     */
    public static final int ACS_X11_c                        = 0x0063;
    /**
     * ACS_X11_d.
     */
    public static final int ACS_X11_d                        = 0x0064;
    /**
     * ACS_X11_e.
     */
    public static final int ACS_X11_e                        = 0x0065;
    /**
     * ACS_X11_f.
     */
    public static final int ACS_X11_f                        = 0x0066;
    /**
     * ACS_X11_g.
     */
    public static final int ACS_X11_g                        = 0x0067;
    /**
     * ACS_X11_h.
     */
    public static final int ACS_X11_h                        = 0x0068;
    /**
     * ACS_X11_i.
     */
    public static final int ACS_X11_i                        = 0x0069;
    /**
     * ACS_X11_j.
     */
    public static final int ACS_X11_j                        = 0x006a;
    /**
     * ACS_X11_k.
     */
    public static final int ACS_X11_k                        = 0x006b;
    /**
     * ACS_X11_l.
     */
    public static final int ACS_X11_l                        = 0x006c;
    /**
     * ACS_X11_m.
     */
    public static final int ACS_X11_m                        = 0x006d;
    /**
     * ACS_X11_n.
     */
    public static final int ACS_X11_n                        = 0x006e;
    /**
     * ACS_X11_o.
     */
    public static final int ACS_X11_o                        = 0x006f;
    /**
     * ACS_X11_p.
     */
    public static final int ACS_X11_p                        = 0x0070;
    /**
     * ACS_X11_q.
     */
    public static final int ACS_X11_q                        = 0x0071;
    /**
     * ACS_X11_r.
     */
    public static final int ACS_X11_r                        = 0x0072;
    /**
     * ACS_X11_s.
     */
    public static final int ACS_X11_s                        = 0x0073;
    /**
     * ACS_X11_t.
     */
    public static final int ACS_X11_t                        = 0x0074;
    /**
     * ACS_X11_u.
     */
    public static final int ACS_X11_u                        = 0x0075;
    /**
     * ACS_X11_v.
     */
    public static final int ACS_X11_v                        = 0x0076;
    /**
     * ACS_X11_w.
     */
    public static final int ACS_X11_w                        = 0x0077;
    /**
     * ACS_X11_x.
     */
    public static final int ACS_X11_x                        = 0x0078;
    /**
     * ACS_X11_y.
     */
    public static final int ACS_X11_y                        = 0x0079;
    /**
     * ACS_X11_z.
     */
    public static final int ACS_X11_z                        = 0x007a;
    /**
     * ACS_X11_braceleft.
     */
    public static final int ACS_X11_braceleft                   = 0x007b;  /* U+007B LEFT CURLY BRACKET */
    /**
     * ACS_X11_bar.
     */
    public static final int ACS_X11_bar                         = 0x007c;  /* U+007C VERTICAL LINE */
    /**
     * ACS_X11_braceright.
     */
    public static final int ACS_X11_braceright                  = 0x007d;  /* U+007D RIGHT CURLY BRACKET */
    /**
     * ACS_X11_asciitilde.
     */
    public static final int ACS_X11_asciitilde                  = 0x007e;  /* U+007E TILDE */

    /**
     * ACS_X11_nobreakspace.
     */
    public static final int ACS_X11_nobreakspace                = 0x00a0;  /* U+00A0 NO-BREAK SPACE */
    /**
     * ACS_X11_exclamdown.
     */
    public static final int ACS_X11_exclamdown                  = 0x00a1;  /* U+00A1 INVERTED EXCLAMATION MARK */
    /**
     * ACS_X11_cent.
     */
    public static final int ACS_X11_cent                        = 0x00a2;  /* U+00A2 CENT SIGN */
    /**
     * ACS_X11_sterling.
     */
    public static final int ACS_X11_sterling                    = 0x00a3;  /* U+00A3 POUND SIGN */
    /**
     * ACS_X11_currency.
     */
    public static final int ACS_X11_currency                    = 0x00a4;  /* U+00A4 CURRENCY SIGN */
    /**
     * ACS_X11_yen.
     */
    public static final int ACS_X11_yen                         = 0x00a5;  /* U+00A5 YEN SIGN */
    /**
     * ACS_X11_brokenbar.
     */
    public static final int ACS_X11_brokenbar                   = 0x00a6;  /* U+00A6 BROKEN BAR */
    /**
     * ACS_X11_section.
     */
    public static final int ACS_X11_section                     = 0x00a7;  /* U+00A7 SECTION SIGN */
    /**
     * ACS_X11_diaeresis.
     */
    public static final int ACS_X11_diaeresis                   = 0x00a8;  /* U+00A8 DIAERESIS */
    /**
     * ACS_X11_copyright.
     */
    public static final int ACS_X11_copyright                   = 0x00a9;  /* U+00A9 COPYRIGHT SIGN */
    /**
     * ACS_X11_ordfeminine.
     */
    public static final int ACS_X11_ordfeminine                 = 0x00aa;  /* U+00AA FEMININE ORDINAL INDICATOR */
    /**
     * ACS_X11_guillemotleft.
     */
    public static final int ACS_X11_guillemotleft               = 0x00ab;  /* U+00AB LEFT-POINTING DOUBLE ANGLE QUOTATION MARK */
    /**
     * ACS_X11_notsign.
     */
    public static final int ACS_X11_notsign                     = 0x00ac;  /* U+00AC NOT SIGN */
    /**
     * ACS_X11_hyphen.
     */
    public static final int ACS_X11_hyphen                      = 0x00ad;  /* U+00AD SOFT HYPHEN */
    /**
     * ACS_X11_registered.
     */
    public static final int ACS_X11_registered                  = 0x00ae;  /* U+00AE REGISTERED SIGN */
    /**
     * ACS_X11_macron.
     */
    public static final int ACS_X11_macron                      = 0x00af;  /* U+00AF MACRON */
    /**
     * ACS_X11_degree.
     */
    public static final int ACS_X11_degree                      = 0x00b0;  /* U+00B0 DEGREE SIGN */
    /**
     * ACS_X11_plusminus.
     */
    public static final int ACS_X11_plusminus                   = 0x00b1;  /* U+00B1 PLUS-MINUS SIGN */
    /**
     * ACS_X11_twosuperior.
     */
    public static final int ACS_X11_twosuperior                 = 0x00b2;  /* U+00B2 SUPERSCRIPT TWO */
    /**
     * ACS_X11_threesuperior.
     */
    public static final int ACS_X11_threesuperior               = 0x00b3;  /* U+00B3 SUPERSCRIPT THREE */
    /**
     * ACS_X11_acute.
     */
    public static final int ACS_X11_acute                       = 0x00b4;  /* U+00B4 ACUTE ACCENT */
    /**
     * ACS_X11_mu.
     */
    public static final int ACS_X11_mu                          = 0x00b5;  /* U+00B5 MICRO SIGN */
    /**
     * ACS_X11_paragraph.
     */
    public static final int ACS_X11_paragraph                   = 0x00b6;  /* U+00B6 PILCROW SIGN */
    /**
     * ACS_X11_periodcentered.
     */
    public static final int ACS_X11_periodcentered              = 0x00b7;  /* U+00B7 MIDDLE DOT */
    /**
     * ACS_X11_cedilla.
     */
    public static final int ACS_X11_cedilla                     = 0x00b8;  /* U+00B8 CEDILLA */
    /**
     * ACS_X11_onesuperior.
     */
    public static final int ACS_X11_onesuperior                 = 0x00b9;  /* U+00B9 SUPERSCRIPT ONE */
    /**
     * ACS_X11_masculine.
     */
    public static final int ACS_X11_masculine                   = 0x00ba;  /* U+00BA MASCULINE ORDINAL INDICATOR */
    /**
     * ACS_X11_guillemotright.
     */
    public static final int ACS_X11_guillemotright              = 0x00bb;  /* U+00BB RIGHT-POINTING DOUBLE ANGLE QUOTATION MARK */
    /**
     * ACS_X11_onequarter.
     */
    public static final int ACS_X11_onequarter                  = 0x00bc;  /* U+00BC VULGAR FRACTION ONE QUARTER */
    /**
     * ACS_X11_onehalf.
     */
    public static final int ACS_X11_onehalf                     = 0x00bd;  /* U+00BD VULGAR FRACTION ONE HALF */
    /**
     * ACS_X11_threequarters.
     */
    public static final int ACS_X11_threequarters               = 0x00be;  /* U+00BE VULGAR FRACTION THREE QUARTERS */
    /**
     * ACS_X11_questiondown.
     */
    public static final int ACS_X11_questiondown                = 0x00bf;  /* U+00BF INVERTED QUESTION MARK */
    /**
     * ACS_X11_Agrave.
     */
    public static final int ACS_X11_Agrave                      = 0x00c0;  /* U+00C0 LATIN CAPITAL LETTER A WITH GRAVE */
    /**
     * ACS_X11_Aacute.
     */
    public static final int ACS_X11_Aacute                      = 0x00c1;  /* U+00C1 LATIN CAPITAL LETTER A WITH ACUTE */
    /**
     * ACS_X11_Acircumflex.
     */
    public static final int ACS_X11_Acircumflex                 = 0x00c2;  /* U+00C2 LATIN CAPITAL LETTER A WITH CIRCUMFLEX */
    /**
     * ACS_X11_Atilde.
     */
    public static final int ACS_X11_Atilde                      = 0x00c3;  /* U+00C3 LATIN CAPITAL LETTER A WITH TILDE */
    /**
     * ACS_X11_Adiaeresis.
     */
    public static final int ACS_X11_Adiaeresis                  = 0x00c4;  /* U+00C4 LATIN CAPITAL LETTER A WITH DIAERESIS */
    /**
     * ACS_X11_Aring.
     */
    public static final int ACS_X11_Aring                       = 0x00c5;  /* U+00C5 LATIN CAPITAL LETTER A WITH RING ABOVE */
    /**
     * ACS_X11_AE.
     */
    public static final int ACS_X11_AE                          = 0x00c6;  /* U+00C6 LATIN CAPITAL LETTER AE */
    /**
     * ACS_X11_Ccedilla.
     */
    public static final int ACS_X11_Ccedilla                    = 0x00c7;  /* U+00C7 LATIN CAPITAL LETTER C WITH CEDILLA */
    /**
     * ACS_X11_Egrave.
     */
    public static final int ACS_X11_Egrave                      = 0x00c8;  /* U+00C8 LATIN CAPITAL LETTER E WITH GRAVE */
    /**
     * ACS_X11_Eacute.
     */
    public static final int ACS_X11_Eacute                      = 0x00c9;  /* U+00C9 LATIN CAPITAL LETTER E WITH ACUTE */
    /**
     * ACS_X11_Ecircumflex.
     */
    public static final int ACS_X11_Ecircumflex                 = 0x00ca;  /* U+00CA LATIN CAPITAL LETTER E WITH CIRCUMFLEX */
    /**
     * ACS_X11_Ediaeresis.
     */
    public static final int ACS_X11_Ediaeresis                  = 0x00cb;  /* U+00CB LATIN CAPITAL LETTER E WITH DIAERESIS */
    /**
     * ACS_X11_Igrave.
     */
    public static final int ACS_X11_Igrave                      = 0x00cc;  /* U+00CC LATIN CAPITAL LETTER I WITH GRAVE */
    /**
     * ACS_X11_Iacute.
     */
    public static final int ACS_X11_Iacute                      = 0x00cd;  /* U+00CD LATIN CAPITAL LETTER I WITH ACUTE */
    /**
     * ACS_X11_Icircumflex.
     */
    public static final int ACS_X11_Icircumflex                 = 0x00ce;  /* U+00CE LATIN CAPITAL LETTER I WITH CIRCUMFLEX */
    /**
     * ACS_X11_Idiaeresis.
     */
    public static final int ACS_X11_Idiaeresis                  = 0x00cf;  /* U+00CF LATIN CAPITAL LETTER I WITH DIAERESIS */
    /**
     * ACS_X11_ETH.
     */
    public static final int ACS_X11_ETH                         = 0x00d0;  /* U+00D0 LATIN CAPITAL LETTER ETH */
    /**
     * ACS_X11_Eth.
     */
    public static final int ACS_X11_Eth                         = 0x00d0;
    /**
     * ACS_X11_Ntilde.
     */
    public static final int ACS_X11_Ntilde                      = 0x00d1;  /* U+00D1 LATIN CAPITAL LETTER N WITH TILDE */
    /**
     * ACS_X11_Ograve.
     */
    public static final int ACS_X11_Ograve                      = 0x00d2;  /* U+00D2 LATIN CAPITAL LETTER O WITH GRAVE */
    /**
     * ACS_X11_Oacute.
     */
    public static final int ACS_X11_Oacute                      = 0x00d3;  /* U+00D3 LATIN CAPITAL LETTER O WITH ACUTE */
    /**
     * ACS_X11_Ocircumflex.
     */
    public static final int ACS_X11_Ocircumflex                 = 0x00d4;  /* U+00D4 LATIN CAPITAL LETTER O WITH CIRCUMFLEX */
    /**
     * ACS_X11_Otilde.
     */
    public static final int ACS_X11_Otilde                      = 0x00d5;  /* U+00D5 LATIN CAPITAL LETTER O WITH TILDE */
    /**
     * ACS_X11_Odiaeresis.
     */
    public static final int ACS_X11_Odiaeresis                  = 0x00d6;  /* U+00D6 LATIN CAPITAL LETTER O WITH DIAERESIS */
    /**
     * ACS_X11_multiply.
     */
    public static final int ACS_X11_multiply                    = 0x00d7;  /* U+00D7 MULTIPLICATION SIGN */
    /**
     * ACS_X11_Oslash.
     */
    public static final int ACS_X11_Oslash                      = 0x00d8;  /* U+00D8 LATIN CAPITAL LETTER O WITH STROKE */
    /**
     * ACS_X11_Ooblique.
     */
    public static final int ACS_X11_Ooblique                    = 0x00d8;  /* U+00D8 LATIN CAPITAL LETTER O WITH STROKE */
    /**
     * ACS_X11_Ugrave.
     */
    public static final int ACS_X11_Ugrave                      = 0x00d9;  /* U+00D9 LATIN CAPITAL LETTER U WITH GRAVE */
    /**
     * ACS_X11_Uacute.
     */
    public static final int ACS_X11_Uacute                      = 0x00da;  /* U+00DA LATIN CAPITAL LETTER U WITH ACUTE */
    /**
     * ACS_X11_Ucircumflex.
     */
    public static final int ACS_X11_Ucircumflex                 = 0x00db;  /* U+00DB LATIN CAPITAL LETTER U WITH CIRCUMFLEX */
    /**
     * ACS_X11_Udiaeresis.
     */
    public static final int ACS_X11_Udiaeresis                  = 0x00dc;  /* U+00DC LATIN CAPITAL LETTER U WITH DIAERESIS */
    /**
     * ACS_X11_Yacute.
     */
    public static final int ACS_X11_Yacute                      = 0x00dd;  /* U+00DD LATIN CAPITAL LETTER Y WITH ACUTE */
    /**
     * ACS_X11_THORN.
     */
    public static final int ACS_X11_THORN                       = 0x00de;  /* U+00DE LATIN CAPITAL LETTER THORN */
    /**
     * ACS_X11_Thorn.
     */
    public static final int ACS_X11_Thorn                       = 0x00de;
    /**
     * ACS_X11_ssharp.
     */
    public static final int ACS_X11_ssharp                      = 0x00df;  /* U+00DF LATIN SMALL LETTER SHARP S */
    /**
     * ACS_X11_agrave.
     */
    public static final int ACS_X11_agrave                      = 0x00e0;  /* U+00E0 LATIN SMALL LETTER A WITH GRAVE */
    /**
     * ACS_X11_aacute.
     */
    public static final int ACS_X11_aacute                      = 0x00e1;  /* U+00E1 LATIN SMALL LETTER A WITH ACUTE */
    /**
     * ACS_X11_acircumflex.
     */
    public static final int ACS_X11_acircumflex                 = 0x00e2;  /* U+00E2 LATIN SMALL LETTER A WITH CIRCUMFLEX */
    /**
     * ACS_X11_atilde.
     */
    public static final int ACS_X11_atilde                      = 0x00e3;  /* U+00E3 LATIN SMALL LETTER A WITH TILDE */
    /**
     * ACS_X11_adiaeresis.
     */
    public static final int ACS_X11_adiaeresis                  = 0x00e4;  /* U+00E4 LATIN SMALL LETTER A WITH DIAERESIS */
    /**
     * ACS_X11_aring.
     */
    public static final int ACS_X11_aring                       = 0x00e5;  /* U+00E5 LATIN SMALL LETTER A WITH RING ABOVE */
    /**
     * ACS_X11_ae.
     */
    public static final int ACS_X11_ae                          = 0x00e6;  /* U+00E6 LATIN SMALL LETTER AE */
    /**
     * ACS_X11_ccedilla.
     */
    public static final int ACS_X11_ccedilla                    = 0x00e7;  /* U+00E7 LATIN SMALL LETTER C WITH CEDILLA */
    /**
     * ACS_X11_egrave.
     */
    public static final int ACS_X11_egrave                      = 0x00e8;  /* U+00E8 LATIN SMALL LETTER E WITH GRAVE */
    /**
     * ACS_X11_eacute.
     */
    public static final int ACS_X11_eacute                      = 0x00e9;  /* U+00E9 LATIN SMALL LETTER E WITH ACUTE */
    /**
     * ACS_X11_ecircumflex.
     */
    public static final int ACS_X11_ecircumflex                 = 0x00ea;  /* U+00EA LATIN SMALL LETTER E WITH CIRCUMFLEX */
    /**
     * ACS_X11_ediaeresis.
     */
    public static final int ACS_X11_ediaeresis                  = 0x00eb;  /* U+00EB LATIN SMALL LETTER E WITH DIAERESIS */
    /**
     * ACS_X11_igrave.
     */
    public static final int ACS_X11_igrave                      = 0x00ec;  /* U+00EC LATIN SMALL LETTER I WITH GRAVE */
    /**
     * ACS_X11_iacute.
     */
    public static final int ACS_X11_iacute                      = 0x00ed;  /* U+00ED LATIN SMALL LETTER I WITH ACUTE */
    /**
     * ACS_X11_icircumflex.
     */
    public static final int ACS_X11_icircumflex                 = 0x00ee;  /* U+00EE LATIN SMALL LETTER I WITH CIRCUMFLEX */
    /**
     * ACS_X11_idiaeresis.
     */
    public static final int ACS_X11_idiaeresis                  = 0x00ef;  /* U+00EF LATIN SMALL LETTER I WITH DIAERESIS */
    /**
     * ACS_X11_eth.
     */
    public static final int ACS_X11_eth                         = 0x00f0;  /* U+00F0 LATIN SMALL LETTER ETH */
    /**
     * ACS_X11_ntilde.
     */
    public static final int ACS_X11_ntilde                      = 0x00f1;  /* U+00F1 LATIN SMALL LETTER N WITH TILDE */
    /**
     * ACS_X11_ograve.
     */
    public static final int ACS_X11_ograve                      = 0x00f2;  /* U+00F2 LATIN SMALL LETTER O WITH GRAVE */
    /**
     * ACS_X11_oacute.
     */
    public static final int ACS_X11_oacute                      = 0x00f3;  /* U+00F3 LATIN SMALL LETTER O WITH ACUTE */
    /**
     * ACS_X11_ocircumflex.
     */
    public static final int ACS_X11_ocircumflex                 = 0x00f4;  /* U+00F4 LATIN SMALL LETTER O WITH CIRCUMFLEX */
    /**
     * ACS_X11_otilde.
     */
    public static final int ACS_X11_otilde                      = 0x00f5;  /* U+00F5 LATIN SMALL LETTER O WITH TILDE */
    /**
     * ACS_X11_odiaeresis.
     */
    public static final int ACS_X11_odiaeresis                  = 0x00f6;  /* U+00F6 LATIN SMALL LETTER O WITH DIAERESIS */
    /**
     * ACS_X11_division.
     */
    public static final int ACS_X11_division                    = 0x00f7;  /* U+00F7 DIVISION SIGN */
    /**
     * ACS_X11_oslash.
     */
    public static final int ACS_X11_oslash                      = 0x00f8;  /* U+00F8 LATIN SMALL LETTER O WITH STROKE */
    /**
     * ACS_X11_ooblique.
     */
    public static final int ACS_X11_ooblique                    = 0x00f8;  /* U+00F8 LATIN SMALL LETTER O WITH STROKE */
    /**
     * ACS_X11_ugrave.
     */
    public static final int ACS_X11_ugrave                      = 0x00f9;  /* U+00F9 LATIN SMALL LETTER U WITH GRAVE */
    /**
     * ACS_X11_uacute.
     */
    public static final int ACS_X11_uacute                      = 0x00fa;  /* U+00FA LATIN SMALL LETTER U WITH ACUTE */
    /**
     * ACS_X11_ucircumflex.
     */
    public static final int ACS_X11_ucircumflex                 = 0x00fb;  /* U+00FB LATIN SMALL LETTER U WITH CIRCUMFLEX */
    /**
     * ACS_X11_udiaeresis.
     */
    public static final int ACS_X11_udiaeresis                  = 0x00fc;  /* U+00FC LATIN SMALL LETTER U WITH DIAERESIS */
    /**
     * ACS_X11_yacute.
     */
    public static final int ACS_X11_yacute                      = 0x00fd;  /* U+00FD LATIN SMALL LETTER Y WITH ACUTE */
    /**
     * ACS_X11_thorn.
     */
    public static final int ACS_X11_thorn                       = 0x00fe;  /* U+00FE LATIN SMALL LETTER THORN */
    /**
     * ACS_X11_ydiaeresis.
     */
    public static final int ACS_X11_ydiaeresis                  = 0x00ff;  /* U+00FF LATIN SMALL LETTER Y WITH DIAERESIS */

    //
    //Japanese keyboard support
    //
    /**
     * ACS_X11_Muhenkan.
     */
    public static final int ACS_X11_Muhenkan                     = 0xff22;  /* Cancel Conversion */
    /**
     * ACS_X11_Henkan_Mode.
     */
    public static final int ACS_X11_Henkan_Mode                  = 0xff23;  /* Start/Stop Conversion */
    /**
     * ACS_X11_Henkan.
     */
    public static final int ACS_X11_Henkan                       = 0xff23;  /* Alias for Henkan_Mode */
    /**
     * ACS_X11_Romaji.
     */
    public static final int ACS_X11_Romaji                       = 0xff24;  /* to Romaji */

    /**
     * ACS_X11_Eisu_Shift.
     */
    public static final int ACS_X11_Eisu_Shift                   = 0xff2f;  /* Alphanumeric Shift */
    /**
     * ACS_X11_Eisu_toggle.
     */
    public static final int ACS_X11_Eisu_toggle                  = 0xff30;  /* Alphanumeric toggle */

    //
    // Japanese auxilliary keys
    //
    /**
     * ACS_X11_Hiragana.
     */
    public static final int ACS_X11_Hiragana                     = 0xff25;  /* Hiragana */
    /**
     * ACS_X11_Katakana.
     */
    public static final int ACS_X11_Katakana                     = 0xff26;  /* Katakana */
    /**
     * ACS_X11_Hiragana_Katakana.
     */
    public static final int ACS_X11_Hiragana_Katakana            = 0xff27;  /* Hiragana/Katakana toggle */
    /**
     * ACS_X11_Zenkaku.
     */
    public static final int ACS_X11_Zenkaku                      = 0xff28;  /* Zenkaku */
    /**
     * ACS_X11_Hankaku.
     */
    public static final int ACS_X11_Hankaku                      = 0xff29;  /* Hankaku */
    /**
     * ACS_X11_Zenkaku_Hankaku.
     */
    public static final int ACS_X11_Zenkaku_Hankaku              = 0xff2a;  /* Zenkaku/Hankaku toggle */
    /**
     * ACS_X11_Touroku.
     */
    public static final int ACS_X11_Touroku                      = 0xff2b;  /* Add to Dictionary */
    /**
     * ACS_X11_Massyo.
     */
    public static final int ACS_X11_Massyo                       = 0xff2c;  /* Delete from Dictionary */
    /**
     * ACS_X11_Kana_Lock.
     */
    public static final int ACS_X11_Kana_Lock                    = 0xff2d;  /* Kana Lock */
    /**
     * ACS_X11_Kana_Shift.
     */
    public static final int ACS_X11_Kana_Shift                   = 0xff2e;  /* Kana Shift */
}
