package app.net.nwk;

import com.samsung.mlupnp.net.HostInterface;

public class NwkTypeSwitchMap {
    /**
     * Indexed by NWK_TYPE ordinal; WIFI maps to 1, USB to 2, any other type stays 0.
     */
    public static final int[] $SwitchMap$com$samsung$mlupnp$net$HostInterface$NWK_TYPE = new int[HostInterface.NWK_TYPE.values().length];

    static {
        // A constant missing from the loaded enum leaves its slot 0 instead of failing class
        // initialisation.
        try {
            $SwitchMap$com$samsung$mlupnp$net$HostInterface$NWK_TYPE[HostInterface.NWK_TYPE.WIFI.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$samsung$mlupnp$net$HostInterface$NWK_TYPE[HostInterface.NWK_TYPE.USB.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
    }
}
