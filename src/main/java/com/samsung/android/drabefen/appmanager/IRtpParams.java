package com.samsung.android.drabefen.appmanager;

import java.util.ArrayList;
import java.util.List;

/**
 * The RTP audio parameters of the server, from the holder of the RTP apps.
 */
public interface IRtpParams {
    ArrayList<Integer> getServerSupportedRtpPayloads();

    /** Sets the client's audio IPL and MPL on the RTP apps and returns the ids of the apps changed. */
    List<Integer> setIplAndMpl(int audioIpl, int audioMpl);
}
