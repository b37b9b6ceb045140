/*
 * Bridges an input back-channel between a connected sink and the local device. processInputMsg
 * buffers incoming bytes, has the header parser classify each message, and dispatches the payload
 * to a per-type parser. Key, pointer and touch input is injected through AcsDeviceMngr, and
 * blocking and mode changes are forwarded to CommonAPIService. The send* methods build outgoing
 * messages and hand them to the registered UibcMLServerMsgListener. All sink-status handling reads
 * and rewrites one packed word, mSourceStatus, and every change is echoed back with
 * sendSourceStatusEvent.
 */
package com.samsung.android.drabefen.uibc;

import android.util.SparseArray;

import com.samsung.android.drabefen.commonapi.CommonAPIService;
import com.samsung.android.drabefen.portinginterface.AcsDeviceMngr;
import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.android.drabefen.portinginterface.DeviceStatusListener;
import com.samsung.android.drabefen.util.TmParams;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

public class UibcMLEventsHandler {

    private static final String TAG = "UibcMLEvents";
    /**
     * Holds the bytes still being parsed; processInputMsg replaces it for each new packet, and the
     * parse* helpers advance its position as they read a payload.
     */
    ByteBuffer mInputMsg;
    ByteBuffer mInputMsgTemp;
    /**
     * Set when a dispatched message left bytes behind, so the do/while in processInputMsg loops
     * again and parses the rest of the same buffer as another message.
     */
    boolean mIsMsgToBeParsed = false;
    boolean mAppHandle = false;
    /**
     * When set, the next processInputMsg call appends the new input to the unread part of
     * mInputMsg before parsing instead of discarding it.
     */
    private boolean msgPending = false;
    private int mEvtRegistered = 0;
    /**
     * Reference sent with each audio context message and used as the mAudioMap key; it runs 1..100
     * and then wraps, so an old entry is replaced when its number is reused.
     */
    private int mAudioContextRefCount = 1;
    private int mUiContextRefCount = 1;
    /**
     * Bit set of locally supported features, filled in the constructor to 0x3F; each sink-status
     * field, device event registration and status change is gated on one of these bits.
     */
    private int mServerMsgSupport;

    /**
     * Last UI context list sent without appending; parseUiBlockingEvent falls back to it when a
     * ref is unknown, and sendUiContextEvent copies its first event when appending.
     */
    private UibcEventsClassDef.UiContextEventList mContextLst = null;
    /**
     * Audio context lists as last sent, keyed by their reference; parseAudioBlockingEvent finds a
     * list by comparing each value's ref field.
     */
    private SparseArray <UibcEventsClassDef.AudioContextEventList> mAudioMap = null;
    /**
     * Apps currently reported as playing audio, in insertion order; each audio context message
     * lists all of them.
     */
    private List<UibcEventsClassDef.AudioAppInfo> mAudioList = null;
    /**
     * UI context lists keyed by the ref they were sent with (1..10, reused after wrapping), looked
     * up by the ref in a UI blocking message.
     */
    private SparseArray <UibcEventsClassDef.UiContextEventList> mUiContextMap = null;

    UibcMLUtility mUibcMLUtility = UibcMLUtility.getInstance();
    UibcMsgHdrParserBuilder mUibcMsgHdrPrseBuilder = new UibcMsgHdrParserBuilder();
    private int mHUScreenW;
    private int mHUScreenH;
    private int mScreenW;
    private int mScreenH;
    AcsDeviceMngr mAcsDeviceMngr;
    UibcMLServerMsgListener uibcMLServerActionListener;
    private int mDeviceStatusVC;
    private int mDeviceStatusMIC;
    /**
     * Packed status word sent to the sink. Each feature occupies a field chosen by a mask and
     * shift pair (for example 192 with shift 6 covers bits 6–7). A value of 3 is logged as
     * enabled, 2 as disabled, and 0 as unsupported.
     */
    private int mSourceStatus;

    public UibcMLEventsHandler(AcsDeviceMngr adm) {
        mAcsDeviceMngr = adm;

        // Features supported by the server
        mServerMsgSupport |= 1;    // night mode
        mServerMsgSupport |= 2;    // framebuffer orientation
        mServerMsgSupport |= 4;    // driver distraction
        mServerMsgSupport |= 0x10; // mic input
        mServerMsgSupport |= 8;    // voice input
        mServerMsgSupport |= 0x20; // screen saver

        AcsLog.d(TAG, "mServerMsgSupport value is " + mServerMsgSupport);
        // The device manager calls back through this listener for status events and screen sizes;
        // it is registered below only when a device manager was passed in.
        mDevStatusLstnr = new DeviceStatusListener() {

            @Override
            public void notifyServerStatus(int EvtId, int Status) {

                AcsLog.e(TAG, " received status from DevMngr:EVT:" + EvtId + "DATA: " + Status);
                handleDevStatusChange(EvtId, Status);
            }

            @Override
            public void setHUScreenResolution(int hdpi, int vdpi) {
                // Screen sizes are normalised so width is the longer side. Ratios are local size
                // over head-unit size: a 1920x1080 screen with an 800x480 head unit gives 2.4 and
                // 2.25. setScreenResolution must therefore run first, or the ratios are 0. Float
                // division by a zero head-unit size yields infinity or NaN rather than throwing.
                mHUScreenW = hdpi;
                mHUScreenH = vdpi;
                float mWRatio = ((float) mScreenW / (float) mHUScreenW);
                float mHRatio = ((float) mScreenH / (float) mHUScreenH);
                mUibcMLUtility.setmWRatio(mWRatio);
                mUibcMLUtility.setmHRatio(mHRatio);
                AcsLog.d(TAG, "setHUScreenResoultion HUScreen:" + mHUScreenW + "x"
                        + mHUScreenH);
                AcsLog.d(TAG, "mWRatio:" + mWRatio + "  mHRatio:" + mHRatio);
            }

            @Override
            public void setScreenResolution(int hdpi, int vdpi) {
                // Width always takes the larger value, so (1080, 1920) and (1920, 1080) both store
                // 1920x1080.
                if (hdpi > vdpi) {
                    mScreenW = hdpi;
                    mScreenH = vdpi;
                } else {
                    mScreenW = vdpi;
                    mScreenH = hdpi;
                }

                AcsLog.d(TAG, "setScreenResolution Screen:" + mScreenW + "x" + mScreenH);
            }
        };

        mAcsDeviceMngr = adm;
        // Without a device manager no status callbacks arrive, and processInputMsg returns before
        // dispatching any message.
        if (mAcsDeviceMngr != null) {
            mAcsDeviceMngr.registerUIBCStatusLstnr(mDevStatusLstnr);
        }

        // A single empty event is created up front so event[0] exists before the first
        // sendUiContextEvent. Both the blocking fallback and the append path read that slot.
        mContextLst = new UibcEventsClassDef.UiContextEventList();
        mContextLst.event[0] = new UibcEventsClassDef.UiContextEventList.UiContextEvent();
        mAudioMap = new SparseArray <UibcEventsClassDef.AudioContextEventList>();
        mAudioList = new LinkedList <UibcEventsClassDef.AudioAppInfo>();
        mUiContextMap = new SparseArray <UibcEventsClassDef.UiContextEventList>();
    }

    /**
     * Created in the constructor; public so the device manager or others can reach the same
     * listener instance.
     */
    public DeviceStatusListener mDevStatusLstnr;

    /**
     * Applies a local device status change to mSourceStatus and notifies the sink only when a
     * field actually changes. For example, with data 1 and a current value of 2, the field becomes
     * 3 and a status message is sent. With data 1 and a current value of 3, nothing is sent. Data
     * values other than 0 and 1 change nothing.
     */
    private void handleDevStatusChange(int stateParam, int data) {

        boolean nightState = false;
        boolean isStateChangedOld = false;

        AcsLog.e(TAG, "handleDevStatusChange enter");
        switch (stateParam) {
            case 256: // framebuffer orientation event
                if ((mServerMsgSupport & 2) > 0) {
                    AcsLog.e(TAG, "Status changed Orientation");
                    // The same mask and shift pair is used for reading and writing, so the
                    // comparison and update address one field of mSourceStatus.
                    int currentOrientationVal = mUibcMLUtility.getSinkStatus(mSourceStatus,
                            402653184,
                            27);
                    if (((data == 1) && (currentOrientationVal != 3))) {
                        AcsLog.e(TAG, "ACS_FB_ORIENTATION_EVT " +
                                "changing source status to enabled");
                        mSourceStatus = mUibcMLUtility
                                .setSourceStatus(mSourceStatus, 3,
                                        402653184,
                                        27);
                        isStateChangedOld = true;
                    } else if (((data == 0) && (currentOrientationVal != 2))) {
                        AcsLog.e(TAG, "ACS_FB_ORIENTATION_EVT " +
                                "changing source status to disabled ");
                        mSourceStatus = mUibcMLUtility
                                .setSourceStatus(mSourceStatus, 2,
                                        402653184,
                                        27);
                        isStateChangedOld = true;
                    }
                } else {
                    AcsLog.e(TAG, "No Server support for Orientation  "
                            + "status change");
                }
                break;

            case 8: // night mode event
                // nightState stays false unless the mode turns on, so a change to off is also
                // reported to CommonAPIService, as false.
                if ((mServerMsgSupport & 1) > 0) {
                    AcsLog.e(TAG, "Status changed Nightmode");
                    int currentNightVal = mUibcMLUtility.getSinkStatus(mSourceStatus,
                            192,
                            6);
                    if ((data == 1) && (currentNightVal != 3)) {
                        AcsLog.e(TAG, "ACS_NIGHT_MODE_EVT " +
                                "changing source status to enabled");
                        mSourceStatus = mUibcMLUtility
                                .setSourceStatus(mSourceStatus, 3,
                                        192,
                                        6);
                        nightState = true;
                        isStateChangedOld = true;
                    } else if (((data == 0) && (currentNightVal != 2))) {
                        AcsLog.e(TAG, "ACS_NIGHT_MODE_EVT " +
                                "changing source status to disabled");
                        mSourceStatus = mUibcMLUtility
                                .setSourceStatus(mSourceStatus, 2,
                                        192,
                                        6);
                        isStateChangedOld = true;
                    }
                    // notify the new night mode only when it has changed
                    if ((CommonAPIService.getCommonAPIService() != null) && (isStateChangedOld)) {
                        CommonAPIService.getCommonAPIService().setUibcNightMode(nightState);
                    }
                } else {
                    AcsLog.e(TAG, "No Server support for Night mode " +
                            "status change");
                }
                break;

            default:
                AcsLog.e(TAG, "Default statement in handleDevStatusChange");
                break;
        }
        AcsLog.e(TAG, " msourceStatus handleDevStatusChange" + mSourceStatus);
        // Skipping the send when nothing changed avoids echoing an unchanged status back to the
        // sink.
        if ((isStateChangedOld)) {
            // Send the source status
            sendSourceStatusEvent(mSourceStatus);
        }
        AcsLog.e(TAG, "handleDevStatusChange exit");
    }

    /**
     * Payload layout: int ref, a count byte, then per event an index byte and a short reason. The
     * ref must match a list previously stored by sendAudioContextEvent, otherwise the message is
     * ignored. Indexes refer to that list's AppInfoLst, which sendAudioContextEvent fills from
     * slot 1, so index 0 is rejected.
     */
    private void parseAudioBlockingEvent(ByteBuffer inputMsg) {
        UibcEventsClassDef.AudioContextEventList lst = null;
        AcsLog.i(TAG, "parseAudioBlockingEvent E");
        int ref = inputMsg.getInt();
        int numberOfEvents = mUibcMLUtility.unsignedIntFromByte(inputMsg.get());
        short reason;
        byte index;
        int appID;
        boolean found = false;

        if (numberOfEvents == 0) {
            AcsLog.e(TAG, "AudioBlockingEvent Client Issue: " +
                    "numberOfEvents can not be 0. ");
            return;
        }

        AcsLog.i(TAG, "parseAudioBlockingEvent lst.ref: " + ref + " numberOfEvents: " +
                numberOfEvents);

        // A linear scan over values is needed because the ref is compared to each list's ref
        // field, not used as a SparseArray key lookup.
        int size = mAudioMap.size();
        for (int i = 0; i < size; i++) {
            lst = mAudioMap.valueAt(i);
            if (lst.ref == ref) {
                found = true;
                break;
            }
        }

        if (!found) {
            AcsLog.d(TAG, "There is no reference already set by setContextInfo");
            return;
        }
        // Only the first 10 entries are processed; a count of 12 handles 10 and leaves the
        // remaining bytes unread in the buffer.
        int count = numberOfEvents > 10 ? 10 : numberOfEvents;
        for (int i = 0; i < count; i++) {
            index = inputMsg.get();

            if (index == 0) {
                AcsLog.e(TAG, "There is no index in AudioBlocking event");
                return;
            }

            // Guards the array access: negative bytes, indexes past the array, and slots never
            // filled by sendAudioContextEvent all end the parse.
            if (index < 0 || index >= lst.AppInfoLst.length || lst.AppInfoLst[index] == null) {
                AcsLog.e(TAG, "Invalid index in AudioBlocking event: " + index);
                return;
            }

            appID = lst.AppInfoLst[index].appID;

            reason = inputMsg.getShort();
            AcsLog.i(TAG, "parseAudioBlockingEvent app  " + appID
                    + " index from HU: " + index + " reason: " + reason);

            if (CommonAPIService.getCommonAPIService() != null) {
                // Produces text such as "appId=42;reason=3", one notification per event.
                String blockInfo = new String("appId=") + Integer.toString(appID);
                blockInfo += ";reason=";
                blockInfo += Integer.toString(reason);
                AcsLog.i(TAG, "block info " + blockInfo);

                CommonAPIService.getCommonAPIService().setUibcAudioBlockInfo(
                        blockInfo);
            }
        }

        AcsLog.i(TAG, "parseAudioBlockingEvent X");

    }

    /**
     * Payload layout: a down flag byte, an int key symbol and one trailing byte that is read and
     * dropped. Any non-zero flag counts as down. Down maps to action 0 and up to action 1, so a
     * flag of 5 injects action 0 for the symbol.
     */
    private void parseKeyEvent(ByteBuffer inputMsg) {
        byte downFlag;
        boolean isKeyDown = false;
        int keySymbolValue;
        downFlag = inputMsg.get();

        if (downFlag != 0) {
            isKeyDown = true;
        }

        keySymbolValue = inputMsg.getInt();
        inputMsg.get();
        AcsLog.i(TAG, "parseKeyEvent downFlag " +
                isKeyDown + " keySymbolValue " + keySymbolValue);
        int action = !isKeyDown ? 1 : 0;

        mAcsDeviceMngr.injectKeyEvent(action, keySymbolValue);

    }

    /**
     * Payload: button byte, unsigned 16-bit x and y, one trailing byte. Coordinates are converted
     * with axis selector 1 for x and 2 for y before injection.
     */
    private void parsePointerEvent(ByteBuffer inputMsg) {
        byte btnPress = inputMsg.get();
        int xPos = mUibcMLUtility.unsignedIntFromShort(inputMsg.getShort());
        int yPos = mUibcMLUtility.unsignedIntFromShort(inputMsg.getShort());
        inputMsg.get();
        AcsLog.i(TAG, "parsePointerEvent evt V123 .xPos " + xPos + " evt.yPos " + yPos);

        xPos = mUibcMLUtility.convertCoordinates(xPos, 1);
        yPos = mUibcMLUtility.convertCoordinates(yPos, 2);

        AcsLog.i(TAG, "after convert parsePointerEvent evt.xPos " + xPos +
                " evt.yPos " + yPos);

        // Only bit 0 of the button byte matters: set injects action 0, clear injects action 1. For
        // example, 0x03 gives 0 and 0x02 gives 1.
        if ((btnPress & 1) == 1) {
            mAcsDeviceMngr.injectPointerEvent(xPos, yPos, 0, -1);
        }

        else {
            if ((btnPress & 1) == 0) {
                mAcsDeviceMngr.injectPointerEvent(xPos, yPos, 1, -1);
            }
        }

    }

    /**
     * Payload: an int length that includes one trailing byte, then the bytes. A length of 6 yields
     * a 5-byte string and consumes the sixth. A bad length moves the position to the limit, which
     * also drops anything queued behind it so the processInputMsg loop ends.
     */
    private void parseSinkCutTextEvent(ByteBuffer inputMsg) {

        AcsLog.d(TAG, "parseSinkCutTextEvent enter");
        String msg;
        int length;

        length = inputMsg.getInt();
        if (length < 1 || length > inputMsg.remaining()) {
            AcsLog.e(TAG, "parseSinkCutTextEvent invalid length: " + length);
            inputMsg.position(inputMsg.limit());
            return;
        }
        int start = inputMsg.position();
        // Reads straight from the backing array, which exists because processInputMsg fills
        // mInputMsg from ByteBuffer.allocate; decoding uses the platform default charset.
        msg = new String(inputMsg.array(), inputMsg.arrayOffset() + start, length - 1);
        inputMsg.position(start + length - 1);
        inputMsg.get();

        AcsLog.d(TAG, "parseSinkCutTextEvent exit msg: " + msg);
    }

    /**
     * Walks each field of the sink's status word, mirrors it into mSourceStatus and applies side
     * effects, then sends the whole source word once at the end. Night mode, orientation, driver
     * distraction, voice and mic are gated on mServerMsgSupport. Screen saver, device lock, key
     * lock and framebuffer rotation are copied unconditionally.
     */
    private void parseSinkStatusEvent(ByteBuffer inputMsg) {
        int status = inputMsg.getInt();
        AcsLog.i(TAG, "parseSinkStatusEvent:: " + status);
        // Night Mode analysing
        int NightModeValue = mUibcMLUtility.getSinkStatus(status,
                192,
                6);
        AcsLog.i(TAG, "Sink Night Mode value " + NightModeValue);

        // check whether the server supports night mode
        if ((mServerMsgSupport & 1) > 0) {
            AcsLog.i(TAG, "Server supports Night Mode value ");
            // A definite sink value (2 or 3) is adopted and pushed to the device manager as 0 or
            // 1; 0 or 1 from the sink means the local device state is used instead.
            if ((NightModeValue == 2) ||
                    (NightModeValue == 3)) {
                // only update when state is changed
                mSourceStatus = mUibcMLUtility.setSourceStatus(mSourceStatus,
                        NightModeValue,
                        192,
                        6);
                boolean nightState = false;
                if (NightModeValue == 3) {
                    mAcsDeviceMngr.setDeviceStatus(8,
                            1);
                    nightState = true;
                } else {
                    mAcsDeviceMngr.setDeviceStatus(8,
                            0);
                }
                if (CommonAPIService.getCommonAPIService() != null) {
                    CommonAPIService.getCommonAPIService()
                            .setUibcNightMode(nightState);
                }
            } else if ((NightModeValue == 1) ||
                    (NightModeValue == 0)) {
                AcsLog.i(TAG, "sink  does not supports Night Mode value ");
                // Get Nightmode value from AcsDeviceManager and
                // update it in sourcevalue
                int nightModeValue = mAcsDeviceMngr
                        .getDeviceStatus(8);
                // Maps the device manager's answer into field values: negative becomes 0, 0
                // becomes 2, 1 becomes 3. Any other positive value leaves the field untouched.
                if (nightModeValue < 0) {
                    mSourceStatus = mUibcMLUtility.setSourceStatus(
                            mSourceStatus, 0,
                            192,
                            6);
                } else if (nightModeValue == 0) {
                    mSourceStatus = mUibcMLUtility.setSourceStatus(
                            mSourceStatus,
                            2,
                            192,
                            6);
                } else if (nightModeValue == 1) {
                    mSourceStatus = mUibcMLUtility.setSourceStatus(
                            mSourceStatus,
                            3,
                            192,
                            6);
                }
            }
        } else {
            // server does not support night mode, mark it unsupported in source
            AcsLog.i(TAG, "Server does not supports Night Mode value ");
            mSourceStatus = mUibcMLUtility.setSourceStatus(mSourceStatus,
                    0,
                    192,
                    6);
        }
        // FB ORIENTATION ANALYSING
        int fbOrientation = mUibcMLUtility.getSinkStatus(status,
                402653184,
                27);
        AcsLog.i(TAG, "Sink FB Orientation " + fbOrientation);
        // Orientation follows the same pattern as night mode, using device status id 256. A sink
        // value of 3 sets device status 1 and 2 sets it to 0.
        if ((mServerMsgSupport & 2) > 0) {
            AcsLog.i(TAG, "server supports Fb Orientation");
            if (fbOrientation == 3 ||
                    fbOrientation == 2) {
                mSourceStatus = mUibcMLUtility.setSourceStatus(
                        mSourceStatus, fbOrientation,
                        402653184,
                        27);
                if (fbOrientation == 3) {
                    AcsLog.i(TAG, "sink status in Portrait ");
                    mAcsDeviceMngr.setDeviceStatus(256,
                            1);
                } else {
                    AcsLog.i(TAG, "sink status in landscape");
                    mAcsDeviceMngr.setDeviceStatus(256,
                            0);
                }
            } else {
                // Get orientation value from AcsDeviceManager and
                // update it in sourcevalue
                int fbOrientationval = mAcsDeviceMngr
                        .getDeviceStatus(256);
                // Negative becomes 0, 1 becomes 3 and 0 becomes 2, the same mapping as night mode.
                if (fbOrientationval < 0) {
                    mSourceStatus = mUibcMLUtility.setSourceStatus(mSourceStatus,
                            0,
                            402653184,
                            27);
                } else if (fbOrientationval == 1) {
                    mSourceStatus = mUibcMLUtility.setSourceStatus(mSourceStatus,
                            3,
                            402653184,
                            27);
                } else if (fbOrientationval == 0) {
                    mSourceStatus = mUibcMLUtility.setSourceStatus(mSourceStatus,
                            2,
                            402653184,
                            27);
                }
            }
        } else {
            // set unsupported in source status
            AcsLog.i(TAG, "Server doesnot support orientation change");
            mSourceStatus = mUibcMLUtility.setSourceStatus(mSourceStatus, 0,
                    402653184,
                    27);
        }

        // Analyzing DriverDistraction value
        int driverDistractionValue = mUibcMLUtility.getSinkStatus(status,
                196608,
                16);
        AcsLog.i(TAG, "Sink Driver Distraction " + driverDistractionValue);
        // Driver distraction is copied without filtering and passed whole to notifyContentRules;
        // drive mode is reported true only for a value of 3.
        if ((mServerMsgSupport & 4) > 0) {
            AcsLog.i(TAG, "server supports DriverDistarction flag");
            mSourceStatus = mUibcMLUtility.setSourceStatus(mSourceStatus,
                    driverDistractionValue,
                    196608,
                    16);
            mAcsDeviceMngr.notifyContentRules(driverDistractionValue);
            if (driverDistractionValue == 3) {
                if (CommonAPIService.getCommonAPIService() != null) {
                    CommonAPIService.getCommonAPIService().setUibcDriveMode(true);
                }
            } else {
                if (CommonAPIService.getCommonAPIService() != null) {
                    CommonAPIService.getCommonAPIService().setUibcDriveMode(false);
                }
            }

        } else {
            AcsLog.i(TAG, "server does not support DriverDistarction flag");
            mSourceStatus = mUibcMLUtility.setSourceStatus(mSourceStatus, 0,
                    196608,
                    16);
        }

        // VOICE ANALYZING
        int voiceStatus = mUibcMLUtility.getSinkStatus(status,
                768,
                8);
        AcsLog.i(TAG, "Sink UIBC_VOICE_INPUT   " + voiceStatus);
        if ((mServerMsgSupport & 8) > 0) {
            AcsLog.i(TAG, "server supports Voice input");
            if (voiceStatus == 3 ||
                    voiceStatus == 2) {
                // Check the status and update in source mSourceStatusInfo
                mSourceStatus = mUibcMLUtility.setSourceStatus(mSourceStatus,
                        voiceStatus,
                        768,
                        8);

                // Bit 0 turns the field into a 0/1 flag: 3 gives 1 and 2 gives 0. Enabling voice
                // also sets the mic flag, which persists across messages.
                mDeviceStatusVC = voiceStatus & 0x01; // update with 0
                // or 1 for State
                // Changed
                if (voiceStatus == 3) {
                    // Enable Voice status
                    // on Sink request it
                    // means mic is also
                    // enabled
                    AcsLog.i(TAG, "Voice status is enabled in sink request, " +
                            "so enable MIC");
                    mDeviceStatusMIC = mDeviceStatusVC; // update MIC with
                    // same status as
                    // voice
                }
                // Both flags are sent together, so the mic block below may send again. With voice
                // 3 and mic 2, this call sends (1,1) and the mic block then sends (1,0).
                setVoiceAndMicMode(mDeviceStatusVC, mDeviceStatusMIC);
            } else if (voiceStatus == 1 ||
                    voiceStatus == 0) {
                mSourceStatus = mUibcMLUtility.setSourceStatus(mSourceStatus,
                        0,
                        768,
                        8);
            }
        } else {
            AcsLog.i(TAG, "Voice status is not supported by server ");
            mSourceStatus = mUibcMLUtility.setSourceStatus(mSourceStatus,
                    0,
                    768,
                    8);
        }
        // MIC Analyzing
        int micStatus = mUibcMLUtility.getSinkStatus(status,
                3072,
                10);
        AcsLog.i(TAG, "Sink UIBC_MIC_INPUT   " + micStatus);
        if ((mServerMsgSupport & 0x10) > 0) {
            AcsLog.i(TAG, "server supports Mic input");
            if (micStatus == 3 ||
                    micStatus == 2) {
                // Check the status and update in source mSourceStatusInfo
                mSourceStatus = mUibcMLUtility.setSourceStatus(mSourceStatus,
                        micStatus,
                        3072,
                        10);

                // The mic flag alone is updated here; the voice flag keeps the value set above or
                // by an earlier message.
                mDeviceStatusMIC = micStatus & 0x01; // update with 0 or
                // 1 for State
                // Changed
                setVoiceAndMicMode(mDeviceStatusVC, mDeviceStatusMIC);
            } else if (micStatus == 1 ||
                    micStatus == 0) {
                mSourceStatus = mUibcMLUtility.setSourceStatus(mSourceStatus,
                        0,
                        3072,
                        10);
            }
        } else {
            AcsLog.i(TAG, "Mic status is not supported by server ");
            mSourceStatus = mUibcMLUtility.setSourceStatus(mSourceStatus,
                    0,
                    3072,
                    10);
        }
        // Screen saver is stored whatever the server support bit says. Only a value of 3 causes a
        // device status change, which is id 2 set to 1.
        int screenSaverValue = mUibcMLUtility.getSinkStatus(status,
                48,
                4);
        AcsLog.i(TAG, "Sink Screen Saver   " + screenSaverValue);
        if (screenSaverValue == 3) {
            mAcsDeviceMngr.setDeviceStatus(2, 1);
        }
        mSourceStatus = mUibcMLUtility.setSourceStatus(mSourceStatus,
                screenSaverValue,
                48,
                4);
        int deviceLockValue = mUibcMLUtility.getSinkStatus(status,
                12,
                2);
        AcsLog.i(TAG, "Sink Device Lock   " + deviceLockValue);
        mSourceStatus = mUibcMLUtility.setSourceStatus(mSourceStatus, deviceLockValue,
                12,
                2);
        int keyLockValue = mUibcMLUtility.getSinkStatus(status,
                3,
                0);
        AcsLog.i(TAG, "Sink Key Lock   " + keyLockValue);
        mSourceStatus = mUibcMLUtility.setSourceStatus(mSourceStatus, keyLockValue,
                3,
                0);
        // Framebuffer rotation is mirrored as is; a value of 3 additionally sets device status 128
        // to 1.
        int FrameBufferRotationVal = mUibcMLUtility.getSinkStatus(status,
                50331648,
                24);
        AcsLog.i(TAG, "Sink FrameBuffer Rotation " + FrameBufferRotationVal);
        if (FrameBufferRotationVal == 3) {
            mAcsDeviceMngr.setDeviceStatus(128, 1);
        }
        mSourceStatus = mUibcMLUtility.setSourceStatus(mSourceStatus, FrameBufferRotationVal,
                50331648,
                24);

        AcsLog.i(TAG, "Source value" + mSourceStatus);

        // Sent even if no field changed, unlike handleDevStatusChange.
        sendSourceStatusEvent(mSourceStatus);
    }

    /**
     * Payload: a point count, then for each point unsigned 16-bit x and y, an id byte and a
     * pressure byte (6 bytes each), then one trailing byte. All points are injected in one call,
     * so two points consume 1 + 12 + 1 bytes.
     */
    private void parseTouchEvent(ByteBuffer inputMsg) {
        int numberOfPoints = (int) mUibcMLUtility.unsignedIntFromByte(inputMsg.get());
        AcsLog.i(TAG, "parseTouchEvent numberOfEvents " + numberOfPoints);

        AcsDeviceMngr.TouchInputEvent[] events =
                new AcsDeviceMngr.TouchInputEvent[numberOfPoints];
        for (int i = 0; i < numberOfPoints; i++) {
            events[i] = new AcsDeviceMngr.TouchInputEvent();

            // Raw values are logged before conversion; conversion uses the same axis selectors as
            // parsePointerEvent.
            events[i].x = mUibcMLUtility.unsignedIntFromShort(inputMsg.getShort());
            events[i].y = mUibcMLUtility.unsignedIntFromShort(inputMsg.getShort());
            AcsLog.i(TAG, "parseTouchEvent evt.xPos " + events[i].x + " evt.yPos " + events[i].y);
            events[i].x = mUibcMLUtility.convertCoordinates(events[i].x, 1);
            events[i].y = mUibcMLUtility.convertCoordinates(events[i].y, 2);

            events[i].eventId = mUibcMLUtility.unsignedIntFromByte(inputMsg.get());
            events[i].pressure = mUibcMLUtility.unsignedIntFromByte(inputMsg.get());
            AcsLog.i(TAG, "after parseTouchEvent evt.xPos " + events[i].x + " evt.yPos " +
                    events[i].y);
            AcsLog.i(TAG, "evt.eventId " + events[i].eventId + " evt.pressure "
                    + events[i].pressure);
        }
        inputMsg.get();

        mAcsDeviceMngr.injectTouchEvent(numberOfPoints, events);

    }

    /**
     * Payload: int ref, a count byte, then per event a skipped byte and a short reason. An unknown
     * ref falls back to mContextLst, the last non-appended context. Unlike audio blocking, the
     * count is not capped, and every event is acted on separately.
     */
    private void parseUiBlockingEvent(ByteBuffer inputMsg) {
        short reason;
        int numberOfEvents;

        int ref = inputMsg.getInt();
        AcsLog.i(TAG, "parseUiBlockEvent lst.ref" + ref);
        numberOfEvents = mUibcMLUtility.unsignedIntFromByte(inputMsg.get());
        AcsLog.i(TAG, "parseUiNlockEvent numberOfEvents" + numberOfEvents + "mUiContextMap.size() "
                + mUiContextMap.size());

        UibcEventsClassDef.UiContextEventList entry;

        entry = mUiContextMap.get(ref);
        if (entry == null) {
            AcsLog.d(TAG, "There is no corresponding entry available in map, " +
                    "assuming UiBlocking for last ref " + mContextLst.ref);
            entry = mContextLst;
        }

        for (int i = 0; i < numberOfEvents; i++) {
            inputMsg.get();
            reason = inputMsg.getShort();

            // Checks run in order, so bit 0x400 wins over the others: 0x401 switches to native UI
            // rather than only pausing.
            if (reason == 0) {
                // unblock the UiContext Application
                AcsLog.i(TAG, "Blocking reason is zero, so unblock");
                mAcsDeviceMngr.resumeWFD(false);
            } else if ((reason & 0x400) == 0x400) {
                AcsLog.i(TAG, "Blocking reason where issue is with UI layout");
                mAcsDeviceMngr.pauseWFD(false);
                // switch to native UI
                if (CommonAPIService.getCommonAPIService() != null) {
                    CommonAPIService.getCommonAPIService().setUibcSwitchToNativeUI();
                }
            } else if (
                    ((reason & 2) == 2) ||
                            ((reason & 1) == 1) ||
                            ((reason & 0x200) == 0x200)
                    ) {
                AcsLog.i(TAG, "Blocking reason for which server has  to handle");
                mAcsDeviceMngr.pauseWFD(false);
            } else {
                // Any other non-zero reason, for example 0x0010, is handed to the application
                // together with the context's rectangle.
                AcsLog.i(TAG, "Blocking reason for which application has  to handle");
                sendBlockingEventToApp(reason, entry);
            }
        }

    }

    /**
     * Only the list's first event is described. Top is yPos plus height and bottom is yPos, so
     * yPos 100 with height 50 gives top 150 and bottom 100. Left and right are derived the same
     * way from xPos and width.
     */
    private void sendBlockingEventToApp(short reason,
            UibcEventsClassDef.UiContextEventList entry) {
        AcsLog.i(TAG, "sendBlockingEventToApp mUiContextMap Enter");
        TmParams tmparam = new TmParams();
        tmparam.set("top", entry.event[0].height + entry.event[0].yPos);
        tmparam.set("bottom", entry.event[0].yPos);
        tmparam.set("left", entry.event[0].xPos);
        tmparam.set("right", entry.event[0].width + entry.event[0].xPos);
        tmparam.set("reason", reason);
        tmparam.set("appId", entry.event[0].appID);
        String blockInfo = tmparam.flatten();

        if (CommonAPIService.getCommonAPIService() != null) {
            CommonAPIService.getCommonAPIService().setUibcFbBlockInfo(blockInfo);
        }
        AcsLog.i(TAG, "sendBlockingEventToApp mUiContextMap Exit");
    }

    /**
     * Flattens both 0/1 flags into one TmParams string for CommonAPIService; nothing is sent when
     * that service is absent.
     */
    private void setVoiceAndMicMode(int voiceStatus, int micStatus) {

        AcsLog.i(TAG, "setVoiceAndMicMode");
        TmParams tmParams = new TmParams();
        tmParams.set("voicestatus", voiceStatus);
        tmParams.set("micstatus", micStatus);
        String msg = tmParams.flatten();

        if (CommonAPIService.getCommonAPIService() != null) {
            CommonAPIService.getCommonAPIService().setUibcVoiceAndMicMode(msg);
        }

    }

    // Updates the mic and voice bits of the source status and sends it to the sink
    public void UpdateMicVoiceSourceStatus(boolean IsMicOpen, boolean IsVoiceEnabled) {
        // Open or enabled maps to field value 3 and closed or disabled to 2, written into the mic
        // field (3072, shift 10) and the voice field (768, shift 8).
        int SourceStatusValue = 0;
        AcsLog.i(TAG, "UpdateMicVoiceSourceStatus IsMicOpen " + IsMicOpen);
        if (IsMicOpen) {
            SourceStatusValue = 3;
        } else {
            SourceStatusValue = 2;
        }
        mSourceStatus = mUibcMLUtility.setSourceStatus(mSourceStatus,
                SourceStatusValue,
                3072,
                10);
        AcsLog.i(TAG, "UpdateMicVoiceSourceStatus IsVoiceEnabled " + IsVoiceEnabled);
        if (IsVoiceEnabled) {
            SourceStatusValue = 3;
        } else {
            SourceStatusValue = 2;
        }
        mSourceStatus = mUibcMLUtility.setSourceStatus(mSourceStatus,
                SourceStatusValue,
                768,
                8);
        int mSourceStatusValue = mSourceStatus;
        AcsLog.i(TAG, "Source value" + mSourceStatus);

        sendSourceStatusEvent(mSourceStatusValue);
    }

    /**
     * Each call either starts a fresh buffer from input, or merges input behind unread bytes when
     * msgPending is set. The header parser then positions the buffer at the payload and returns a
     * message type, or a negative value. After dispatch, any bytes left over make the loop run
     * again on the same buffer. Input is copied, so the caller's buffer position is consumed but
     * its contents are not kept.
     */
    public void processInputMsg(ByteBuffer input)
    {
        AcsLog.d(TAG, "processInputMsg()");
        int parserRetVal;
        if (mUibcMsgHdrPrseBuilder == null) {
            AcsLog.d(TAG, "uibcMsgHdrPrseBuilder is null");
            return;
        }
        // Each iteration handles exactly one message; the loop ends when no bytes remain or when a
        // pending merge is awaited.
        do {
            //Checking if new packet is pending or not
            // if pending , then merging previous and current packet
            if (msgPending) {
                AcsLog.d(TAG, "processInputMsg::new message recieved, merging " +
                        "with leftover of previous message");
                // The merged buffer holds the unread bytes of the old message followed by all of
                // the new input, then is rewound to start parsing from the oldest byte.
                int total = mInputMsg.remaining() + input.remaining();

                // Rearranging ByteBuffer
                mInputMsgTemp = ByteBuffer.allocate(total);
                mInputMsgTemp.put(mInputMsg);
                mInputMsgTemp.put(input);
                mInputMsgTemp.rewind();

                mInputMsg = ByteBuffer.allocate(total);
                mInputMsg.put(mInputMsgTemp);
                mInputMsg.rewind();

                mInputMsgTemp = null;

                // mark() records where this message's header starts before the parser advances the
                // position.
                mInputMsg.mark();
                parserRetVal = mUibcMsgHdrPrseBuilder.processInputMsgHdr(mInputMsg);
                mIsMsgToBeParsed = false;
            } else if (mIsMsgToBeParsed) {
                AcsLog.d(TAG, "processInputMsg::processing leftover of current  message");
                //processing this packet
                mIsMsgToBeParsed = false;
                mInputMsg.mark();
                parserRetVal = mUibcMsgHdrPrseBuilder.processInputMsgHdr(mInputMsg);
            } else {
                AcsLog.d(TAG, "processInputMsg::processing new message");
                mIsMsgToBeParsed = false;
                mInputMsg = null;
                mInputMsg = ByteBuffer.allocate(input.remaining());
                mInputMsg.put(input);
                mInputMsg.rewind();
                mInputMsg.mark();
                parserRetVal = mUibcMsgHdrPrseBuilder.processInputMsgHdr(mInputMsg);
            }
            // if return value is less than 0, then its an invalid message discard the buffer.
            if (parserRetVal < 0) {
                // Jumping to the limit empties the buffer, so the remaining check below stops the
                // loop and the next call starts fresh.
                AcsLog.d(TAG, "Invalid/InComplete messgae received ... " +
					"Discarding the BUffer");
                mInputMsg.position(mInputMsg.limit());
                msgPending = false;
                mIsMsgToBeParsed = false;
            } else {
		        // After unregisterEvents clears the device manager, messages are parsed for
		        // headers but no payload is dispatched.
		        if (mAcsDeviceMngr == null) {
		            AcsLog.d(TAG, "mAcsDeviceMngr is null so do not " +
						"process processInputMsg ");
		            return;
		        }
		        switch (parserRetVal) {
		            case 0: // key event
		                parseKeyEvent(mInputMsg);
		                break;
		
		            case 1: // pointer event
		                parsePointerEvent(mInputMsg);
		                break;
		
		            case 2: // multi touch event
		                parseTouchEvent(mInputMsg);
		                break;
		
		            case 3: // sink status event
		                parseSinkStatusEvent(mInputMsg);
		                break;
		
		            case 9: // sink cut text event
		                parseSinkCutTextEvent(mInputMsg);
		                break;
		
		            case 8: // audio blocking event
		                parseAudioBlockingEvent(mInputMsg);
		                break;
		
		            case 6: // UI blocking event
		                parseUiBlockingEvent(mInputMsg);
		                break;
		            default:
		                AcsLog.e(TAG, "weio strange event received");
		                break;
		        }
	        }
            // Leftover bytes are treated as the start of another message in the same buffer, which
            // is why each parser must consume exactly its payload.
            if ((mInputMsg.remaining() > 0) && (!msgPending)) {
                //setting message to be parsed
                mIsMsgToBeParsed = true;
            }
        } while (mIsMsgToBeParsed);
    }

    /**
     * Translates supported features into device event bits: 2 gives 0x100 (orientation), 1 gives 8
     * (night mode), 0x20 gives 1. These are the event ids handleDevStatusChange expects. The mask
     * is OR-accumulated and later passed unchanged to unregisterEvents.
     */
    public void registerEvents() {
        AcsLog.e(TAG, "registering events to acsdevicemanager");
        if (mAcsDeviceMngr == null) {
            return;
        }
        if ((mServerMsgSupport & 2) > 0) {
            mEvtRegistered |= 0x100;
        }
        if ((mServerMsgSupport & 1) > 0) {
            mEvtRegistered |= 8;
        }
        if ((mServerMsgSupport & 0x20) > 0) {
            mEvtRegistered |= 1;
        }
        mAcsDeviceMngr.registerEvents(mEvtRegistered);
    }

    /**
     * The listener is required for any outgoing message; all send* methods build the message but
     * drop it when none is registered.
     */
    public void registerListener(UibcMLServerMsgListener uibcMLServerActionListener) {
        this.uibcMLServerActionListener = uibcMLServerActionListener;

    }

    /**
     * Keeps mAudioList in step with play and stop reports, then sends the whole list under a new
     * ref. A play for an already listed app still resends the list unchanged. A stop for an
     * unknown app sends nothing. Only AppCategory[0] is stored.
     */
    public void sendAudioContextEvent(int available, int AppCategory[], int appId, int size) {
        AcsLog.i(TAG, "sendAudioContextEvent E ...");
        int i = 0;
        boolean flag = false;
        ByteBuffer outMsg = null;
        UibcEventsClassDef.AudioAppInfo entry = null;

        if (mAudioList != null) {
            AcsLog.i(TAG, "1. sendAudioContextEvent mAudioList ..." + mAudioList.size()
                    + "avail =" + available + "appId= " + appId + "size = " + size);
            if (available == 1) {

                int ListSize = mAudioList.size();
                for (i = 0; i < ListSize; i++) {
                    entry = mAudioList.get(i);

                    if (entry.appID == appId) {
                        AcsLog.e(TAG, "sendAudioContextEvent app already sent PLAY");
                        flag = true;
                        break;
                    }
                }

                // New apps are appended at the end, so their position in the outgoing list is
                // their index from 1, which parseAudioBlockingEvent relies on.
                if (!flag) {
                    entry = new UibcEventsClassDef.AudioAppInfo();
                    entry.appID = appId;
                    entry.applicationCategory = AppCategory[0];
                    mAudioList.add(entry);
                    flag = true;
                }
            } else {
                int ListSize = mAudioList.size();
                for (i = 0; i < ListSize; i++) {
                    entry = mAudioList.get(i);

                    if (entry.appID == appId) {
                        AcsLog.i(TAG, "sendAudioContextEvent E ...Removing Paused App from List");
                        mAudioList.remove(i);
                        flag = true;
                        break;
                    }
                }

                if (!flag) {
                    AcsLog.i(TAG, "sendAudioContextEvent Should not be here");
                }
            }

            AcsLog.i(TAG, "2. sendAudioContextEvent mAudioList ..." + mAudioList.size());
        } else {
            AcsLog.e(TAG, "sendAudioContextEvent mAudioList ===== null");
        }
        // flag is true only when an app was added or removed, or a play arrived for an app already
        // listed.
        if (flag && mAudioList != null) {
            int len = mAudioList
                    .size();
            UibcEventsClassDef.AudioContextEventList lst = new UibcEventsClassDef.
                    AudioContextEventList();
            // Payload is a 4-byte ref, a count byte and 8 bytes per app: two apps give 21 bytes.
            // Across the send methods, the final argument is 1 exactly where a zero byte follows
            // an odd-length payload, and len*8+5 is always odd.
            outMsg = mUibcMsgHdrPrseBuilder.buildOutputMsgHdr(
                    (byte) 7, len * 8 + 5,
                    1);
            outMsg.putInt(mAudioContextRefCount);// REF
            lst.ref = mAudioContextRefCount;

            outMsg.put((byte) len);
            lst.numberOfEvents = (byte) len;

            for (int j = 0; j < len; j++) {
                entry = mAudioList.get(j);
                if (entry != null) {
                    outMsg.putInt(entry.appID);
                    outMsg.putInt(entry.applicationCategory);
                    // Stored from slot 1 onward, matching the 1-based indexes the sink returns in
                    // audio blocking events.
                    lst.AppInfoLst[j + 1] = new UibcEventsClassDef.AudioAppInfo();
                    lst.AppInfoLst[j + 1].appID = entry.appID;
                    lst.AppInfoLst[j + 1].applicationCategory = entry.applicationCategory;

                }
            }
            outMsg.put((byte) 0);
            outMsg.rewind();

            // The list is recorded and the ref advanced only when a message is actually sent, so a
            // missing listener leaves the ref reusable.
            if (uibcMLServerActionListener != null) {
                mAudioMap.put(mAudioContextRefCount, lst);
                AcsLog.i(TAG, "sendAudioContextEvent ref = " + mAudioContextRefCount
                        + " ...Audio PLAYING = " + len);
                uibcMLServerActionListener.sendMsg(outMsg);
                mAudioContextRefCount++;
            }

            // After ref 100 numbering restarts at 1, and later sends replace the old mAudioMap
            // entries.
            if (mAudioContextRefCount > 100)
            {
                mAudioContextRefCount = 1;
            }

        }
        AcsLog.i(TAG, "sendAudioContextEvent X");
    }

    /**
     * Payload is an int byte count followed by the text bytes in the platform default encoding. An
     * odd count, for example 5, gets one zero byte after the text and header flag 1.
     */
    public void sendSourceCutTextEvent(String text)
    {
        AcsLog.e(TAG, "sending Source cut text message");
        byte[] textBytes = text.getBytes();
        int length = textBytes.length;
        ByteBuffer outMsg = null;
        if (length % 2 == 0) {
            outMsg = mUibcMsgHdrPrseBuilder.buildOutputMsgHdr(
                    (byte) 10, length + 4,
                    0);
        } else {
            outMsg = mUibcMsgHdrPrseBuilder.buildOutputMsgHdr(
                    (byte) 10, length + 4,
                    1);
        }
        // length is in int
        outMsg.putInt(length);
        outMsg.put(textBytes);

        if (length % 2 != 0) {
            outMsg.put((byte) 0);

        }
        outMsg.rewind();
        if (uibcMLServerActionListener != null) {
            uibcMLServerActionListener.sendMsg(outMsg);
        }
    }

    /**
     * The 4-byte payload is even, so no padding byte and a flag of 0.
     */
    public void sendSourceStatusEvent(int sourceStatus) {

        AcsLog.i(TAG, "sending Source status message");
        // Type 4 carries the packed source status word; both handleDevStatusChange and
        // parseSinkStatusEvent end here.
        ByteBuffer outMsg = mUibcMsgHdrPrseBuilder.buildOutputMsgHdr(
                (byte) 4, 4,
                0);
        // length is in int
        outMsg.putInt(sourceStatus);

        outMsg.rewind();
        if (uibcMLServerActionListener != null) {
            uibcMLServerActionListener.sendMsg(outMsg);
        }
    }

    /**
     * Payload is an int progress value, an int byte count, then the text bytes. Odd lengths get a
     * zero padding byte, as in sendSourceCutTextEvent.
     */
    public void sendTextOutputEvent(String progresstext, int ProgressVal)
    {
        AcsLog.e(TAG, "sending Text Output message");
        byte[] textBytes = progresstext.getBytes();
        int length = textBytes.length;
        ByteBuffer outMsg = null;
        if (length % 2 == 0) {
            outMsg = mUibcMsgHdrPrseBuilder.buildOutputMsgHdr(
                    (byte) 11, length + 8,
                    0);
        } else {
            outMsg = mUibcMsgHdrPrseBuilder.buildOutputMsgHdr(
                    (byte) 11, length + 8,
                    1);
        }
        outMsg.putInt(ProgressVal);
        // length is in int
        outMsg.putInt(length);
        outMsg.put(textBytes);

        if (length % 2 != 0) {
            outMsg.put((byte) 0);
        }

        outMsg.rewind();
        if (uibcMLServerActionListener != null) {
            uibcMLServerActionListener.sendMsg(outMsg);
        }
    }

    /**
     * Sends lst under the next UI ref and stores it for later blocking lookups. When not appended,
     * lst becomes the new fallback context. When appended, the fallback context's first event is
     * copied into the slot after lst's own contexts, so two contexts go out as three events. lst's
     * ref field and, in that case, its event array are modified in place.
     */
    public void sendUiContextEvent(UibcEventsClassDef.UiContextEventList lst, boolean appended) {
        int numberOfEvents = 0;
        ByteBuffer outMsg = null;

        numberOfEvents = lst.numberOfContexts;

        lst.ref = mUiContextRefCount;

        if (!appended) {
            mContextLst = lst;
        } else {
            if (mContextLst != null) {
                numberOfEvents++;
                lst.event[numberOfEvents - 1] =
                        new UibcEventsClassDef.UiContextEventList.UiContextEvent();
                lst.event[numberOfEvents - 1].xPos = mContextLst.event[0].xPos;
                lst.event[numberOfEvents - 1].yPos = mContextLst.event[0].yPos;
                lst.event[numberOfEvents - 1].width = mContextLst.event[0].width;
                lst.event[numberOfEvents - 1].height = mContextLst.event[0].height;
                lst.event[numberOfEvents - 1].appID = mContextLst.event[0].appID;
                lst.event[numberOfEvents - 1].trustLevelApp = mContextLst.event[0].trustLevelApp;
                lst.event[numberOfEvents - 1].trustLevelContent =
                        mContextLst.event[0].trustLevelContent;
                lst.event[numberOfEvents - 1].applicationCategory =
                        mContextLst.event[0].applicationCategory;
                lst.event[numberOfEvents - 1].contentCategory =
                        mContextLst.event[0].contentCategory;
            }
        }
        // Each event takes 24 bytes: four shorts, an int, two shorts and two ints. The 5 covers
        // the ref and count, so one event gives 29 bytes plus the padding byte.
        int lenght = numberOfEvents * 24 + 5;

        outMsg = mUibcMsgHdrPrseBuilder.buildOutputMsgHdr((byte) 5,
                lenght,
                1);
        outMsg.putInt(lst.ref);// REF
        outMsg.put((byte) numberOfEvents);
        for (int i = 0; i < numberOfEvents; i++) {
            outMsg.putShort(lst.event[i].xPos);
            outMsg.putShort(lst.event[i].yPos);
            outMsg.putShort(lst.event[i].width);
            outMsg.putShort(lst.event[i].height);
            outMsg.putInt(lst.event[i].appID);
            outMsg.putShort(lst.event[i].trustLevelApp);
            outMsg.putShort(lst.event[i].trustLevelContent);
            outMsg.putInt(lst.event[i].applicationCategory);
            outMsg.putInt(lst.event[i].contentCategory);
        }
        outMsg.put((byte) 0);
        outMsg.rewind();

        // The ref is stored and advanced only when a listener exists; a later parseUiBlockingEvent
        // with this ref finds lst.
        if (uibcMLServerActionListener != null) {
            mUiContextMap.put(mUiContextRefCount, lst);
            AcsLog.i(TAG, "sendUiContextEvent ref = " + mUiContextRefCount);
            mUiContextRefCount++;
            uibcMLServerActionListener.sendMsg(outMsg);
        }

        // Refs cycle through 1..10, so the eleventh send reuses ref 1 and replaces its
        // mUiContextMap entry.
        if (mUiContextRefCount > 10)
        {
            mUiContextRefCount = 1;
        }
    }

    /**
     * Outgoing messages are silently dropped after this, and the ref counters no longer advance.
     */
    public void unRegisterListener() {
        uibcMLServerActionListener = null;

    }

    /**
     * Clears the events registered by registerEvents and drops the device manager. From then on
     * registerEvents does nothing and processInputMsg stops dispatching.
     */
    public void unregisterEvents() {
        AcsLog.e(TAG, "Unregistering events to acsdevicemanager");
        if (mAcsDeviceMngr == null) {
            return;
        }
        mAcsDeviceMngr.unregisterEvents(mEvtRegistered);
        mAcsDeviceMngr = null;
        mEvtRegistered = 0;
    }
}
