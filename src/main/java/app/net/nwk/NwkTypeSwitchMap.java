/*
 * Builds a table from each NWK_TYPE ordinal to a case number (WIFI 1, USB 2, others 0), skipping
 * any constant missing at runtime.
 */
package app.net.nwk;

import com.samsung.mlupnp.net.HostInterface;

public class NwkTypeSwitchMap {
    public static final int[] NWK_TYPE_INDEX = new int[HostInterface.NWK_TYPE.values().length];

    static {
        try {
            NWK_TYPE_INDEX[HostInterface.NWK_TYPE.WIFI.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            NWK_TYPE_INDEX[HostInterface.NWK_TYPE.USB.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
