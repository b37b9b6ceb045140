package com.samsung.android.drabefen.DapServer;

import android.util.Base64;

import java.util.ArrayList;
import java.util.Arrays;

public class DapRequest {
    public int majorVersion;
    public int minorVersion;
    /**
     * These defaults stay in place only when the request has no trustRoot or nonce element.
     * Otherwise they are replaced by the decoded arrays, whatever their length.
     */
    public byte[] trustRoot = new byte[32];
    public byte[] nonce = new byte[20];
    public String componentId;

    public static final String TM_VNC_SERVER = "TerminalMode:VNC-Server";
    public static final String TM_UPNP_SERVER = "TerminalMode:UPnP-Server";
    public static final String TM_RTP_SERVER = "TerminalMode:RTP-Server";
    public static final String TM_RTP_CLIENT = "TerminalMode:RTP-Client";
    public static final String TM_CDB_END_POINT = "DrabeFen:CDB-Endpoint";
    public static final String TM_SERVER_DEVICE = "DrabeFen:Device";
    public static final String TM_WFD_RTSP = "DrabeFen:WFD:RTSP";
    public static final String WILD_CHAR = "*";
    /**
     * The order of this list is the order of attestations produced for a "*" request.
     */
    public static final ArrayList<String> COMPONENT_IDS = new ArrayList<>(7);
    static {
        COMPONENT_IDS.add(TM_VNC_SERVER);
        COMPONENT_IDS.add(TM_UPNP_SERVER);
        COMPONENT_IDS.add(TM_RTP_SERVER);
        COMPONENT_IDS.add(TM_RTP_CLIENT);
        COMPONENT_IDS.add(TM_CDB_END_POINT);
        COMPONENT_IDS.add(TM_SERVER_DEVICE);
        COMPONENT_IDS.add(TM_WFD_RTSP);
    }
    /**
     * Base64 text of the only trust root accepted. It is decoded on each validation call.
     */
    public static final String DAP_CCC_TRUSTROOT = "4L4k+5F5wyBbYmR4z/k55ZY+jJq+5m41zcOuKmO/IlY=";
    /**
     * This method will validate the Attestation Request that is sent from the
     * Head Unit
     */
    public boolean validateAttestationRequest(){
        // fetch the trust root value from attestation request  and compare with the hard coded value
        // if the trust root value is compatible with hard coded value then returns true
        // in case of mismatch returns false
        byte[] decoded = Base64.decode(DAP_CCC_TRUSTROOT, Base64.DEFAULT);
        // The request passes only if the lengths match and every byte is equal.
        if(Arrays.equals(decoded, trustRoot)){
            return true;
        }
        return false;
    }
}
