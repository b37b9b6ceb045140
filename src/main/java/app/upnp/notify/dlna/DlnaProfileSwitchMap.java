/*
 * Fills a static table once, at class initialization, that turns a DLNA profile type into a small
 * int case number, so code can switch on that number instead of on the enum constant. Each
 * assignment is guarded on its own, so one constant missing at runtime leaves only its own slot at
 * 0 while the rest still get filled.
 */
package app.upnp.notify.dlna;

import com.samsung.mlupnp.upnp.media.server.object.DLNAProfileParser;

/**
 * Indexed by ProfileType ordinal; the listed formats map to 1 through 14 in the order below, and any other
 * value stays 0.
 */
public class DlnaProfileSwitchMap {
    /**
     * Sized from values().length when the class loads, so every ordinal of the enum present at
     * runtime has a slot; with 20 constants, for example, indexes run 0 to 19 and at most 14 of
     * them are set below.
     */
    public static final int[] PROFILE_TYPE_INDEX = new int[DLNAProfileParser.ProfileType.values().length];

    static {
        try {
            // Catching NoSuchFieldError keeps class initialization from failing when the enum
            // lacks this constant; without the catch, one absent constant would make the whole
            // class unusable.
            PROFILE_TYPE_INDEX[DLNAProfileParser.ProfileType.ADTS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            PROFILE_TYPE_INDEX[DLNAProfileParser.ProfileType.ASF.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            PROFILE_TYPE_INDEX[DLNAProfileParser.ProfileType.GPP3.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            PROFILE_TYPE_INDEX[DLNAProfileParser.ProfileType.GP3.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            PROFILE_TYPE_INDEX[DLNAProfileParser.ProfileType.JPEG.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            PROFILE_TYPE_INDEX[DLNAProfileParser.ProfileType.LPCM.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            PROFILE_TYPE_INDEX[DLNAProfileParser.ProfileType.MP3.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            PROFILE_TYPE_INDEX[DLNAProfileParser.ProfileType.MP4.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            PROFILE_TYPE_INDEX[DLNAProfileParser.ProfileType.MPEG.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            PROFILE_TYPE_INDEX[DLNAProfileParser.ProfileType.PNG.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            PROFILE_TYPE_INDEX[DLNAProfileParser.ProfileType.RAW.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            PROFILE_TYPE_INDEX[DLNAProfileParser.ProfileType.WMA.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            PROFILE_TYPE_INDEX[DLNAProfileParser.ProfileType.WMV.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            PROFILE_TYPE_INDEX[DLNAProfileParser.ProfileType.AVI.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
    }
}
