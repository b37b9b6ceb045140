/*
 * Holds a protocol ID, a format and a direction string plus two audio integers, all set once by
 * one of the two constructors and read through public fields.
 */
package com.samsung.android.drabefen.appmanager;

import com.samsung.android.drabefen.util.AcsLog;

/**
 * This class provides protocol information such as protocolID, format,direction.
 */
public class RemotingInfo {

    public static final String LOG_TAG = "TMSAppMngr";

    public String mprotocolId = null;

    public String mformat = null;

    public String mdirection = null;

    public int mAudioIpl = 0;

    public int mAudioMpl = 0;

    /**
     * This three-argument form leaves mAudioIpl and mAudioMpl at 0; use the five-argument
     * constructor to set them.
     */
    public RemotingInfo(String protocolId, String format, String direction) {
        AcsLog.d(LOG_TAG, " RemotingInfo.RemotingInfo enter protocolId = " + protocolId + "format = " + format
                + "direction = " + direction);
        mprotocolId = protocolId;
        mformat = format;
        mdirection = direction;
        mAudioIpl = 0;
        mAudioMpl = 0;
        AcsLog.d(LOG_TAG, " RemotingInfo.RemotingInfo exit");
    }

    public RemotingInfo(String protocolId, String format, String direction, int audioIpl, int audioMpl) {
        AcsLog.d(LOG_TAG, " RemotingInfo.RemotingInfo enter protocolId = " + protocolId + "format = " + format
                + "direction = " + direction);
        mprotocolId = protocolId;
        mformat = format;
        mdirection = direction;
        mAudioIpl = audioIpl;
        mAudioMpl = audioMpl;
        AcsLog.d(LOG_TAG, " RemotingInfo.RemotingInfo exit");
    }
}
