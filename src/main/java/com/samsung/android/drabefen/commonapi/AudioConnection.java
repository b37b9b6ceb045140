/*
 * Plain holder for one connection's audio settings: four integer values for media output, media
 * input, voice control and phone audio, plus a payload-type string. Setters store whatever they
 * are given with no range or null checks, and every getter writes the current value to the debug
 * log before returning it.
 */
package com.samsung.android.drabefen.commonapi;

import com.samsung.android.drabefen.util.AcsLog;

public class AudioConnection {
    public int mediaAudioOut;

    public int mediaAudioIn;

    public int voiceControl;

    public int phoneAudio;

    public String payloadTypes;

    /**
     * Starts every int at 0 and payloadTypes at null, the same values Java assigns by default, so
     * getters return 0 and null until a setter runs.
     */
    public AudioConnection() {
        mediaAudioOut = 0;
        mediaAudioIn = 0;
        voiceControl = 0;
        phoneAudio = 0;
        payloadTypes = null;
    }

    public int getMediaAudioIn() {

        AcsLog.d("AudioConnection", "Returning value of mediaAudioin:" + mediaAudioIn);
        return mediaAudioIn;
    }

    public int getMediaAudioOut() {

        AcsLog.d("AudioConnection", "Returning value of mediaAudioOut:" + mediaAudioOut);
        return mediaAudioOut;
    }

    /**
     * Returns null when setPayloadTypes was never called or was last given null.
     */
    public String getPayloadTypes() {

        AcsLog.d("AudioConnection", "Returning value of payloadTypes:" + payloadTypes);
        return payloadTypes;
    }

    public int getPhoneAudio() {

        AcsLog.d("AudioConnection", "Returning value of phoneAudio:" + phoneAudio);
        return phoneAudio;
    }

    public int getVoiceControl() {

        AcsLog.d("AudioConnection", "Returning value of voiceControl:" + voiceControl);
        return voiceControl;
    }

    public void setMediaAudioIn(int inValue) {
        mediaAudioIn = inValue;
    }

    public void setMediaAudioOut(int outValue) {
        mediaAudioOut = outValue;
    }

    public void setPayloadTypes(String audioPayloadTypes) {
        payloadTypes = audioPayloadTypes;
    }

    public void setPhoneAudio(int phoneAudioEncodingCapability) {
        phoneAudio = phoneAudioEncodingCapability;
    }

    public void setVoiceControl(int controlCapability) {
        voiceControl = controlCapability;
    }

}
