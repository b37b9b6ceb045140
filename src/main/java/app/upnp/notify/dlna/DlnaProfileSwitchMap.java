package app.upnp.notify.dlna;

import com.samsung.mlupnp.upnp.media.server.object.DLNAProfileParser;

/**
 * Indexed by a_2 ordinal; the listed formats map to 1 through 14 in the order below, and any other
 * value stays 0.
 */
public class DlnaProfileSwitchMap {
    /**
     * Sized from the enum at class load, so a constant added later still has a slot, holding 0
     * until listed below.
     */
    public static final int[] $SwitchMap$com$samsung$mlupnp$upnp$media$server$object$DLNAProfileParser$a_2 = new int[DLNAProfileParser.a_2.values().length];

    static {
        // Each entry is guarded separately so one constant absent from the loaded enum leaves only
        // its own slot at 0 without aborting the rest.
        try {
            $SwitchMap$com$samsung$mlupnp$upnp$media$server$object$DLNAProfileParser$a_2[DLNAProfileParser.a_2.ADTS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$samsung$mlupnp$upnp$media$server$object$DLNAProfileParser$a_2[DLNAProfileParser.a_2.ASF.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$samsung$mlupnp$upnp$media$server$object$DLNAProfileParser$a_2[DLNAProfileParser.a_2.GPP3.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$samsung$mlupnp$upnp$media$server$object$DLNAProfileParser$a_2[DLNAProfileParser.a_2.GP3.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$samsung$mlupnp$upnp$media$server$object$DLNAProfileParser$a_2[DLNAProfileParser.a_2.JPEG.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$samsung$mlupnp$upnp$media$server$object$DLNAProfileParser$a_2[DLNAProfileParser.a_2.LPCM.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$samsung$mlupnp$upnp$media$server$object$DLNAProfileParser$a_2[DLNAProfileParser.a_2.MP3.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$samsung$mlupnp$upnp$media$server$object$DLNAProfileParser$a_2[DLNAProfileParser.a_2.MP4.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$samsung$mlupnp$upnp$media$server$object$DLNAProfileParser$a_2[DLNAProfileParser.a_2.MPEG.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$samsung$mlupnp$upnp$media$server$object$DLNAProfileParser$a_2[DLNAProfileParser.a_2.PNG.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$samsung$mlupnp$upnp$media$server$object$DLNAProfileParser$a_2[DLNAProfileParser.a_2.RAW.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$samsung$mlupnp$upnp$media$server$object$DLNAProfileParser$a_2[DLNAProfileParser.a_2.WMA.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$samsung$mlupnp$upnp$media$server$object$DLNAProfileParser$a_2[DLNAProfileParser.a_2.WMV.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$samsung$mlupnp$upnp$media$server$object$DLNAProfileParser$a_2[DLNAProfileParser.a_2.AVI.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
    }
}
