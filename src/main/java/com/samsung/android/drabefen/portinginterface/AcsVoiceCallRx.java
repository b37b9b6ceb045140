/*
 * Captures downlink voice-call audio on a background thread and hands each 16-bit mono PCM frame
 * to a caller-supplied callback. start stores the callback and launches one CallRecordThread; a
 * repeated start while that thread exists does nothing. stop clears the thread's volatile active
 * flag, joins it, then drops the thread and callback so a later start builds fresh ones. Frames
 * are withheld while audio is routed to Bluetooth SCO, speakerphone or a wired headset, and the
 * recorder is rebuilt when Bluetooth SCO turns off.
 */
package com.samsung.android.drabefen.portinginterface;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.samsung.android.drabefen.util.AcsLog;

/**
 * This class is used to Record the voicecall.
 */
public class AcsVoiceCallRx {

    /**
     * Non-null from start until stop, and start checks it to avoid launching a second recorder;
     * startThread and stopThread call start and join through this field.
     */
    public CallRecordThread mCallRecordThread = null;

    public static final String TAG = "TMSVoiceCallRx";

    /**
     * Event type passed as the first argument of every onEvent call made by the recording loop.
     */
    public static final int EVENT_AUDIO_DATA = 1004;
    
    /**
     * Upper bound on bytes requested per read; at 16-bit mono and 44100 Hz, 2048 bytes is 1024
     * samples, about 23 ms of audio.
     */
    public static final int BYTES_READ_PER_FRAME = 2048;

    public static final int SAMPLING_RATE = 44100;

    /**
     * Set only by a start that creates a thread, and cleared by stop after stopThread has joined
     * the recording loop.
     */
    public EventCallback mCallback = null;

    public Context mCxt;

    /**
     * AcsVoiceCallRx Constructor.
     * @param context Context
     */
    public AcsVoiceCallRx(Context context) {
        AcsLog.d(TAG, "AcsVoiceCallRx:Enter");
        mCxt = context;
        AcsLog.d(TAG, "AcsVoiceCallRx:Exit");
    }

    /**
     * start voicecallrx.
     * @param callback EventCallback
     * @return boolean.
     */
    public boolean start(EventCallback callback) {

        AcsLog.d(TAG, "start:Enter");
        // A second start while recording keeps the first callback but still returns true.
        if (null == mCallRecordThread) {
            mCallback = callback;
            // The field must be assigned before startThread, because startThread starts the thread
            // through this field.
            mCallRecordThread = new CallRecordThread();
            mCallRecordThread.startThread();
        }

        AcsLog.d(TAG, "start:Exit");
        return true;
    }

    /**
     * stop voicecallRx.
     * @return boolean
     */
    public boolean stop() {

        AcsLog.d(TAG, "stop: Enter");

        // Calling stop without start, or twice, returns false and changes nothing.
        if (mCallRecordThread == null) {
            AcsLog.d(TAG, "stopThread (mCallRecordThread == null)");
            return false;
        }
        mCallRecordThread.stopThread();
        mCallRecordThread = null;
        mCallback = null;
        AcsLog.d(TAG, "stop: Exit");
        return true;
    }

    /**
     * EventCallback Interface.
     */
    public interface EventCallback {
        /**
         * onEvent.
         * @param eventType int 
         * @param sizeOfvalue int 
         * @param value Object
         */
        public void onEvent(int eventType, int sizeOfvalue, Object value);
    }

    /**
     * class implementing voicecallrx thread.
     */
    private class CallRecordThread extends Thread {

        /**
         * Written by the caller's thread in startThread and stopThread and read on every pass of
         * run's loop; volatile so the loop sees stopThread's false.
         */
        public volatile boolean mIsRecordThreadActive = false; 
        public AudioManager mAudioManager;

        /**
         * @param aAudioSource int 
         * @param aSampleRateInHz int 
         * @param aChannelConfig int 
         * @param aAudioFormat int
         * @param aBufferSizeInBytes int 
         * @return AudioRecord
         */
        private AudioRecord getAudioRecordInstance(int aAudioSource,
                int aSampleRateInHz, int aChannelConfig, int aAudioFormat,
                int aBufferSizeInBytes) {
            return (new AudioRecord(aAudioSource, aSampleRateInHz, aChannelConfig,
                            aAudioFormat, aBufferSizeInBytes));
        }

        /**
         * startThread.
         */
        private void startThread() {
            AcsLog.d(TAG, "startThread Enter " + mIsRecordThreadActive);
            if (!mIsRecordThreadActive) {
                mIsRecordThreadActive = true;
                mCallRecordThread.start();
            }
            AcsLog.d(TAG, "startThread Exit " + mIsRecordThreadActive);
        }

        /**
         * stopThread.
         */
        private void stopThread() {
            AcsLog.d(TAG, "stopThread Enter " + mIsRecordThreadActive);
            if (!mIsRecordThreadActive) {
                AcsLog.d(TAG, "stop: Already stopped");
                return;
            }
            // Clearing the flag ends the loop after the read in progress, and join then waits for
            // run to release the recorder.
            mIsRecordThreadActive = false;

            try {
                AcsLog.d(TAG, "Call join ");
                mCallRecordThread.join();
            } catch (Exception e) {
                AcsLog.d(TAG, "stopThread join FAILED " + e);
            }
            return;
        }

        @Override
        public void run() {
            AcsLog.d(TAG, "CallRecordThread run Enter");
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            int channelConfig = AudioFormat.CHANNEL_IN_MONO;
            int audioSource = MediaRecorder.AudioSource.VOICE_DOWNLINK;
            int sizeInBytes = 0;
            int bytesRead;
            sizeInBytes = AudioRecord.getMinBufferSize(SAMPLING_RATE, channelConfig, audioFormat);

            // Each read fills at most BYTES_READ_PER_FRAME bytes at offset 0, e.g. a minimum of
            // 4096 gives a 16384-byte array. The same array is reused for every frame, so data
            // handed to the callback is overwritten by the next read.
            byte[] buffer = new byte[sizeInBytes * 4];

            AcsLog.d(TAG, "CallRecordThread run:sizeInBytes " + sizeInBytes +" channel " +channelConfig);
            mAudioManager = (AudioManager) mCxt.getSystemService(Context.AUDIO_SERVICE);
            // Starting SCO state, compared with each frame's state to detect the change that
            // rebuilds the recorder.
            boolean btState = mAudioManager.isBluetoothScoOn();

            AudioRecord audioRec = getAudioRecordInstance(audioSource, SAMPLING_RATE, channelConfig,
                        audioFormat, sizeInBytes);
            AcsLog.d(TAG, "CallRecordThread run::state is " + audioRec.getState());
            // If the recorder fails to initialize, it is released and the thread ends without any
            // callback.
            if(audioRec.getState() == AudioRecord.STATE_INITIALIZED){
                audioRec.startRecording();    
            }else{
                AcsLog.e(TAG, "CallRecordThread run: tate is NOT INITIALISED " + audioRec.getState());
                audioRec.release();
                return;
            }
            
            while (mIsRecordThreadActive) {
                bytesRead = audioRec.read(buffer, 0, BYTES_READ_PER_FRAME);

                // Zero or negative results, which include error codes, are logged and the loop
                // reads again.
                if (bytesRead > 0) {
                        AcsLog.d(TAG, "CallRecordThread run::bytesRead is " + bytesRead);     
                        boolean btScoOn = mAudioManager.isBluetoothScoOn();
                        boolean speakerState = mAudioManager.isSpeakerphoneOn();
                        boolean wiredState = mAudioManager.isWiredHeadsetOn();
                        // audio is routed to a local device, so it is not sent
                        if (btScoOn || speakerState || wiredState) {
                            AcsLog.d(TAG, "CallRecordThread run:: btState is: "
                                    + btScoOn +", speakerState is:"+speakerState+", wiredState: "+wiredState);

                            // Tracking SCO while frames are dropped lets the check below notice
                            // when SCO later turns off.
                            if (btState != btScoOn) {
                                AcsLog.d(TAG, "CallRecordThread run::bt state is changed ");
                                btState = btScoOn;
                            }
                            continue;
                        }
                        
                        
                        // Only reached with SCO off, so a mismatch means SCO was on at the last
                        // check; e.g. btState true and btScoOn false releases the old recorder,
                        // starts a new one, reads one frame from it and sets btState to false.
                        if (btState != btScoOn) {
                            AcsLog.d(TAG, "CallRecordThread run::bt state is changed ");
                            AcsLog.d(TAG, "CallRecordThread run::creating new record instance ");
                        audioRec.release();
                        audioRec = getAudioRecordInstance(audioSource, SAMPLING_RATE,
                                channelConfig, audioFormat, sizeInBytes);
                            
                        if(audioRec.getState() == AudioRecord.STATE_INITIALIZED){
                            audioRec.startRecording();
                            // When that read returns data, the frame sent on is the one read from
                            // the new recorder, replacing the one read from the old recorder.
                            int rebuiltBytesRead = audioRec.read(buffer, 0, BYTES_READ_PER_FRAME);
                            if (rebuiltBytesRead > 0) {
                                bytesRead = rebuiltBytesRead;
                            }
                        }else{
                            AcsLog.e(TAG, "CallRecordThread run: tate is NOT INITIALISED " + audioRec.getState());
                            audioRec.release();
                            // A failed rebuild ends the thread, so no further frames are
                            // delivered.
                            return;
                        }        
                    
                        btState = btScoOn;
                    }

                        AcsLog.d(TAG, "CallRecordThread run::routing through RTP ");
                        // The size passed is the bytes read, not the array length; only the first
                        // bytesRead bytes of buffer hold this frame.
                        mCallback.onEvent(EVENT_AUDIO_DATA, bytesRead, buffer);
                }else{
                    AcsLog.d(TAG, "CallRecordThread run::bytesRead is Wrong " + bytesRead);
                }
            }
            // Reached only once the flag is cleared; releases whichever recorder is current,
            // including a rebuilt one.
            audioRec.release();
            AcsLog.d(TAG, "CallRecordThread run Exit");
        }
    }

}
