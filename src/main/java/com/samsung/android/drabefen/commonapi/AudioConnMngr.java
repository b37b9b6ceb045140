/*
 * Tracks how audio is routed over Bluetooth A2DP/HFP and over RTP server/client links, and decides
 * what happens to an App when the native layer blocks or unblocks its audio. The connection
 * setters update link flags and fields of one shared AudioConnection, then push that object to
 * every registered IConnectionMgr, but only when a flag actually changes. setAudioCtxtInfo records
 * per-package counts and handle-blocking flags before forwarding the context to the native layer.
 * Native block and unblock reports later arrive through setNativeAudioBlockInfo, which reads those
 * maps to either notify the IContextMngr listeners or stop the App. clearPackageFromMap drops a
 * package's stored state.
 */
package com.samsung.android.drabefen.commonapi;

import com.samsung.android.drabefen.appmanager.TMSAppInfo;
import com.samsung.android.drabefen.appmanager.TMSAppManager;
import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.android.drabefen.util.TmParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * AudioConnectionManager class maintains the TMS audio connections info (profile, payload etc.)
 */
public class AudioConnMngr implements ITMServerListener{

    public static final String LOG_TAG = "TMSAudioConnMngr";

    /**
     * One shared instance, mutated in place by every setter and handed by reference to each
     * listener and to getAudioConnections callers.
     */
    public AudioConnection mAudioConn;
    /**
     * Listeners notified after each link-state change; the list accepts duplicates, so registering
     * the same manager twice yields two notifications per change.
     */
    public ArrayList<IConnectionMgr> mConnectionManager;
    /**
     * Listeners told about per-App audio blocking and unblocking by setNativeAudioBlockInfo.
     */
    public ArrayList<IContextMngr> mContextManager;

    /**
     * Per-package call counter: set to 0 on the first setAudioCtxtInfo call and incremented on
     * each later call, so a value of 2 means three calls. Block handling treats 0 and greater than
     * 0 differently.
     */
    public Map<String, Integer> mCallbackRegistedAppMap;
    /**
     * Last handleBlocking flag given to setAudioCtxtInfo for each package; each call overwrites
     * it.
     */
    public Map<String, Boolean> mHandleBlockingMap;
    /**
     * Last native reason stored per package, read when a reason of 0 arrives to decide how to
     * unblock that App.
     */
    public Map<String, Integer> mblockedReasonMap;

    /**
     * Both fields are overwritten by fillAudioBlockInfoFromString on every native message and hold
     * only the most recent one.
     */
    public int mAudioBlockedReason;
    public int mAudioBlockedAppId;
    /**
     * Reason looked up for the unblocking path, or -1 when the package has no stored reason.
     */
    public int mblockedReasonValue;

    /**
     * Single-bit masks tested with (value & mask) == mask, so one reason value can carry several
     * bits and the order of the checks decides which branch wins.
     */
    public static final int BIT_ZERO_SET                   = 1;
    public static final int BIT_ONE_SET                    = 2;
    public static final int BIT_TWO_SET                    = 4;
    public static final int BIT_THREE_SET                  = 8;
    public static final int BIT_FOUR_SET                   = 16;

    /**
     * Matched against certificate entity names to decide whether a repeatedly blocked App is
     * notified or stopped.
     */
    public static final String CCC                         = "CCC";

    /**
     * Last reported state of each link; every setter compares against these to suppress repeated
     * notifications, and all start false.
     */
    public boolean mHfpConn;
    public boolean mA2dpConn;
    public boolean mRtpServerConn;
    public boolean mRtpClientConn;

    /**
     * Payload types given to the two-argument RTP setters; both stay 0 until such a call.
     */
    public int mRtpServerPayloadType;
    public int mRtpClientPayloadType;

    /**
     * Decimal string of the payload type that the latest two-argument RTP setter replaced; server
     * and client share it, so it reflects whichever was called last, and it is null before the
     * first call.
     */
    public String oldPayloadTypes;
    /**
     * Member to hold the connection
     */
    public CommonAPIService.CommonApiSvcManagerUtil mCommonAPIService;

    /**
     * Constructor
     * @param commonApiService
     */
    public AudioConnMngr(CommonAPIService.CommonApiSvcManagerUtil commonApiService) {
        // All link flags start false, so a first setter call with false changes nothing and sends
        // no notification.
        AcsLog.d(LOG_TAG, "Enter Constructor");

        mCommonAPIService = commonApiService;
        mAudioConn = new AudioConnection();
        mCallbackRegistedAppMap = new HashMap<String, Integer>();
        mHandleBlockingMap = new HashMap<String, Boolean>();
        mblockedReasonMap = new HashMap<String, Integer>();
        mConnectionManager = new ArrayList<IConnectionMgr>();
        mContextManager = new ArrayList<IContextMngr>();

        AcsLog.d(LOG_TAG, "Exit Constructor");
    }

    /**
     * Get the current audio connection status
     * @return - the reference of AudioConnection
     */
    public AudioConnection getAudioConnections() {
        AcsLog.d(LOG_TAG, "AudioManager.getAudioConnections()");
        // Returns the live shared object, so later setter calls change what the caller already
        // holds.
        return mAudioConn;
    }

    /**
     * Register TPC connection manager to get connection related callbacks
     */
    public void setConnectionManager(IConnectionMgr aIConn) {
        // Callers must pass a non-null manager, because every setter calls each entry without a
        // check.
        mConnectionManager.add(aIConn);
    }

    /**
     * Register TPC context manager to get context related callbacks
     */
    public void setContextManager(IContextMngr aIContext) {
        // Same rule as the connection list: entries are called without a null check.
        mContextManager.add(aIContext);
    }

    /**
     * CommonApi invokes this call to notify bluetooth a2dp connection status change
     *
     * @param connected
     *            - bluetooth a2dp connection status
     */
    public void setBtA2dpInfo(boolean connected) {
        AcsLog.d(LOG_TAG, "AudioManager.setBtA2dpInfo() prev " + mA2dpConn + " new " + connected);
        // Repeated reports are ignored; for example, two calls with true in a row change state and
        // notify only once.
        if (mA2dpConn != connected) {
            mA2dpConn = connected;
            // Going by the log lines, 1 routes media out to A2DP, 2 to RTP and 0 to none; a newly
            // connected link takes media out even while RTP is connected.
            if (mA2dpConn) {
                mAudioConn.setMediaAudioOut(1);
                AcsLog.i(LOG_TAG, "AudioManager.setBtA2dpInfo() MediaAudioOut:A2DP");
            } else {
                // On A2DP loss media out falls back to RTP if the server link is still up,
                // otherwise it is cleared; setRtpServerInfo mirrors this in the other direction,
                // so the last link to connect wins.
                if (mRtpServerConn) {
                    mAudioConn.setMediaAudioOut(2);
                    AcsLog.i(LOG_TAG, "AudioManager.setBtA2dpInfo() MediaAudioOut:RTP");
                } else {
                    mAudioConn.setMediaAudioOut(0);
                    AcsLog.i(LOG_TAG, "AudioManager.setBtA2dpInfo() MediaAudioOut:NONE");
                }
            }

            // Runs after all fields are set, so listeners see a consistent snapshot.
            for (IConnectionMgr aIconn : mConnectionManager) {
                aIconn.notifyAudioConnectionsChanged(mAudioConn);
            }
        }
    }

    /**
     * CommonApi invokes this call to notify HFP connection status change
     *
     * @param connected
     *            - bluetooth hfp connection status
     */
    public void setBtHfpInfo(boolean connected) {
        AcsLog.d(LOG_TAG, "AudioManager.setBtHfpInfo() prev " + mHfpConn + " new " + connected);
        if (mHfpConn != connected) {
            mHfpConn = connected;
            // Connecting HFP sets only phone audio; voice control keeps whatever the RTP client
            // setter gave it.
            if (mHfpConn) {
                mAudioConn.setPhoneAudio(1);
                AcsLog.i(LOG_TAG, "AudioManager.setBtHfpInfo() PhoneAudio:BTHFP");
            } else {
                String logMsg = "AudioManager.setBtHfpInfo() No Phone Audio";
                // On HFP loss both voice control and phone audio move to RTP (2) if the client
                // link is up, otherwise both are cleared.
                if (mRtpClientConn) {
                    mAudioConn.setVoiceControl(2);
                    mAudioConn.setPhoneAudio(2);
                    logMsg = "AudioManager.setBtHfpInfo() Voice Command can use RTP";
                } else {
                    mAudioConn.setVoiceControl(0);
                    mAudioConn.setPhoneAudio(0);
                }
                AcsLog.d(LOG_TAG, logMsg);
            }

            for (IConnectionMgr aIconn : mConnectionManager) {
                aIconn.notifyAudioConnectionsChanged(mAudioConn);
            }
        }
    }

    /**
     * Handle TMS Server events. Once CommonApi Service is started we will get
     * the handle to CommonApiSvcManager
     *
     * @param event
     *            - TMS Server event
     */
    @Override
    public void handleEvent(Event event) {
        // On SERVICE_STARTED the service util is handed to the RTP and Bluetooth app holders;
        // every other event only reaches the log branch or nothing.
        if (event == Event.SERVICE_STARTED) {
            mCommonAPIService.getTmsEngine().mRtpAppHolder.setCommonApi(mCommonAPIService);
            mCommonAPIService.getTmsEngine().mBtAppHolder.setCommonApi(mCommonAPIService);
        } else if (event == Event.SERVICE_STOPPED) {
            AcsLog.d(LOG_TAG,"AudioConnManager.handleEvent() engine is null");
        }
    }

    /**
     * CommonApi invokes this call to notify RTP server connection status along
     * with payload information
     *
     * @param connected
     *            - RTP server connection status
     * @param payloadType
     *            - RTP payload active payload information
     */
    public void setRtpServerInfo(boolean connected, int payloadType) {
        AcsLog.d(LOG_TAG, "AudioManager.setRtpServerInfo() payload prev " + mRtpServerPayloadType + " new " + payloadType);
        // The previous payload is saved before it is overwritten, and this happens even when the
        // connection state is unchanged. Example: already connected, call (true, 10) with a stored
        // 0; old payload becomes "0" and the stored type becomes 10, but the one-argument call
        // below returns early, so AudioConnection keeps its old payload string and no listener is
        // told.
        setOldPayload(Integer.valueOf(mRtpServerPayloadType).toString());
        mRtpServerPayloadType = payloadType;
        setRtpServerInfo(connected);
    }

    /**
     * CommonApi invokes this call to notify RTP server connection status change
     * along with the stored payload information
     *
     * @param connected
     *            - RTP server connection status
     */
    public void setRtpServerInfo(boolean connected) {
        AcsLog.d(LOG_TAG, "AudioManager.setRtpServerInfo() conn prev " + mRtpServerConn + " new " + connected);
        // Only a real state change updates routing, the payload string and listeners.
        if (connected != mRtpServerConn) {
            mRtpServerConn = connected;
            if (mRtpServerConn) {
                // The RTP server takes media out whether or not A2DP is connected.
                mAudioConn.setMediaAudioOut(2);
                AcsLog.i(LOG_TAG, "AudioManager.setRtpServerInfo() RTP Media out ");
            } else {
                if (mA2dpConn) {
                    mAudioConn.setMediaAudioOut(1);
                    AcsLog.i(LOG_TAG, "AudioManager.setRtpServerInfo() A2DP Media out");
                } else {
                    mAudioConn.setMediaAudioOut(0);
                    AcsLog.i(LOG_TAG, "AudioManager.setRtpServerInfo() No Media out");
                }
            }

            // Update the Active payload types info.
            mAudioConn.setPayloadTypes(Integer.valueOf(mRtpServerPayloadType).toString());
            // The payload string is shared with the client setter, so it holds whichever link
            // changed state last.
            AcsLog.d(LOG_TAG, "AudioManager.setRtpServerInfo() notifying callback ");

            // Notify the AudioConn callback
            for (IConnectionMgr aIconn : mConnectionManager) {
                aIconn.notifyAudioConnectionsChanged(mAudioConn);
            }
        }
    }

    /**
     * CommonApi invokes this call to notify RTP Client connection status change
     * along with latest payload information
     *
     * @param connected
     *            - RTP client connection status
     * @param payloadType
     *            - RTP payload active payload information
     */
    public void setRtpClientInfo(boolean connected, int payloadType) {
        AcsLog.d(LOG_TAG, "AudioManager.setRtpClientInfo() payload prev " + mRtpClientPayloadType + " new " + payloadType);
        setOldPayload(Integer.valueOf(mRtpClientPayloadType).toString());
        mRtpClientPayloadType = payloadType;
        setRtpClientInfo(connected);
    }

    /**
     * CommonApi invokes this call to notify RTP Client connection status along
     * with the stored payload information
     *
     * @param connected
     *            - RTP client connection status
     */
    public void setRtpClientInfo(boolean connected) {
        AcsLog.d(LOG_TAG, "AudioManager.setRtpClientInfo() conn prev " + mRtpClientConn + " new " + connected);
        // Same change-only rule as the server setter.
        if (connected != mRtpClientConn) {
            mRtpClientConn = connected;
            if (mRtpClientConn) {
                // Connecting the client moves media in and voice control to RTP; phone audio is
                // left as it was.
                mAudioConn.setMediaAudioIn(2);
                mAudioConn.setVoiceControl(2);
                AcsLog.i(LOG_TAG, "AudioManager.setRtpClientInfo() MediaAudioIn:RTP && VoiceControl:RTP");
            } else {
                // Disconnecting clears media in and voice control even while HFP is connected.
                mAudioConn.setMediaAudioIn(0);
                mAudioConn.setVoiceControl(0);
                // Phone audio stays on HFP (1) while it is connected, else it is cleared.
                mAudioConn.setPhoneAudio(mHfpConn ? 1 : 0);
                AcsLog.i(LOG_TAG, "AudioManager.setRtpClientInfo() ALL NONE");
            }

            // Update the Active payload types info.
            mAudioConn.setPayloadTypes(Integer.valueOf(mRtpClientPayloadType).toString());
            // Notification goes out only after the payload string is updated.
            AcsLog.d(LOG_TAG, "AudioManager.setRtpClientInfo() notifying callback ");

            // assign the notification for registered AudioConn listener
            for (IConnectionMgr aIconn : mConnectionManager) {
                aIconn.notifyAudioConnectionsChanged(mAudioConn);
            }
        }
    }

    /**
     * Called only from the two-argument RTP setters, before the stored payload is replaced.
     */
    private void setOldPayload(String payloadTypes) {
        oldPayloadTypes = payloadTypes;

    }

    /**
     * @return the old payload types for which disconnection event will be send
     */
    public String getOldPayload() {
        // Null until a two-argument RTP setter has run.
        return oldPayloadTypes;
    }

    /**
     * Method invoked by Common API to block the audio playback for an App
     * @param blockingMode True if an app is requested to be blocked else false
     * @param audioCtxtInfo Audio context information of the App
     * @param packageName Name of the App whose audio context is set
     * @param handleBlocking true if the blocked app awaiting a TPL coordinated playback handling mechanism
     * @return true if the blocking was done successfully
     */
    public boolean setAudioCtxtInfo(boolean blockingMode,int audioCtxtInfo[] ,String packageName, boolean handleBlocking) {
        AcsLog.d(LOG_TAG, "AudioConnManager.setAudioCtxtInfo() Enter");
        // Both early returns happen before any map is touched, so an unknown package leaves no
        // state behind.
        boolean result = false;
        TMSAppManager mgr = mCommonAPIService.getTmsAppManager();
        if (mgr == null) {
            AcsLog.d(LOG_TAG, "AudioConnManager.setAudioCtxtInfo : AppManager is null");
            return result;
        }

        // Get the App Info
        TMSAppInfo appInfo = mgr.getAppInfoFromAppName(packageName);
        if (appInfo == null) {
            AcsLog.d(LOG_TAG, "AudioConnManager.setAudioCtxtInfo : appInfo is null");
            return result;
        }

        // The maps are keyed by the package name from the looked-up TMSAppInfo rather than the
        // argument. Example: first call stores 0, second stores 1, third stores 2.
        if (!mCallbackRegistedAppMap.containsKey(appInfo.mPackageName)) {
            AcsLog.d(LOG_TAG, "AudioConnManager.setAudioCtxtInfo : Inserting a new Package Info to the MAP");
            mCallbackRegistedAppMap.put(appInfo.mPackageName, 0);
        } else {
            AcsLog.d(LOG_TAG, "AudioConnManager.setAudioCtxtInfo : Incrementing the Value for the Package Received Blocking");
            int value = mCallbackRegistedAppMap.get(appInfo.mPackageName);
            mCallbackRegistedAppMap.put(appInfo.mPackageName, value + 1);
        }

        int contentCategory = appInfo.mAudioInfoContentCategory;
        // audioCtxtInfo must not be null, because its length is read without a check; the length
        // is passed as size to the native call.
        int size = audioCtxtInfo.length;
        AcsLog.d(LOG_TAG, "AudioConnManager.setAudioCtxtInfo().size value is :  " + size);

        // Stored before the native call, so the flag and the count stay even when the native call
        // fails.
        mHandleBlockingMap.put(appInfo.mPackageName, handleBlocking);
        AcsLog.d(LOG_TAG, "AudioConnManager.setAudioCtxtInfo().Adding HBlocking to Map :  ");

        // The boolean mode travels as 1 or 0, together with the App's content category.
        int ret = mCommonAPIService.getCommonAPIService().setAudioCtxtInfo(
                blockingMode ? 1 : 0, audioCtxtInfo, appInfo, size, contentCategory);

        // Only a native return of 1 counts as success; any other value yields false.
        result = ret == 1;
        AcsLog.d(LOG_TAG, "AudioConnManager.setAudioCtxtInfo() Exit " + result);
        return result;
    }

    /**
     * Resets the native audio context of the given App
     * @param packageName Name of the App whose audio context is reset
     */
    public void resetAudioContext(String packageName) {
        AcsLog.d(LOG_TAG, "resetAudioContext() Enter");
        TMSAppManager mgr = mCommonAPIService.getTmsAppManager();
        TMSAppInfo appInfo = null;

        // A missing app manager is treated like an unknown package: the method logs and returns.
        if (mgr != null) {
            appInfo = mgr.getAppInfoFromAppName(packageName);
        }
        // Get the App Info
        if (appInfo == null) {
            AcsLog.d(LOG_TAG, "AudioConnManager.resetAudioCtxtInfo : appInfo is null");
            return;
        }

        int appId = appInfo.mAppId;
        AcsLog.d(LOG_TAG, "AudioConnManager.resetAudioCtxtInfo : Calling Native Method");
        // Only the native context is reset; the three per-package maps are left untouched, and the
        // outcome is only logged.
        int ret = mCommonAPIService.getCommonAPIService().native_ca_reSetAudioCtxtInfo(appId);
        boolean result = ret == 1;

        String logMsg = "AudioConnManager.resetAudioCtxtInfo :  Reset of Audio context on Native is failure";
        if (result) {
            logMsg = "AudioConnManager.resetAudioCtxtInfo : Reset of Audio context on Native is successful";
        }
        AcsLog.d(LOG_TAG, logMsg);
    }

    /**
     * Handles audio blocking / unblocking information received from native.
     * A reason of 0 unblocks the App according to the previously stored reason;
     * other reasons either notify the App or stop it.
     * @param audioBlockedInfoString flattened parameters holding "reason" and "appId"
     * @return always false
     */
    public boolean setNativeAudioBlockInfo(String audioBlockedInfoString) {
        boolean result = false;
        AcsLog.d(LOG_TAG, "setNativeAudioBlockInfo() Enter");

        // Each early return leaves the result false.
        if (null == audioBlockedInfoString) {
            AcsLog.e(LOG_TAG, "setNativeAudioBlockInfo() config is null");
            return result;
        }

        TMSAppManager mgr = mCommonAPIService.getTmsAppManager();
        if (mgr == null) {
            AcsLog.e(LOG_TAG, "setNativeAudioBlockInfo : AppManager is null");
            return result;
        }

        // The parsed reason and appId stay in the fields even if the App lookup below fails.
        fillAudioBlockInfoFromString(audioBlockedInfoString);
        // Get the App Info
        TMSAppInfo appInfo = mgr.getAppInfoFromAppId(mAudioBlockedAppId);
        if (appInfo == null) {
            AcsLog.e(LOG_TAG, "setNativeAudioBlockInfo : appInfo is null");
            return result;
        }

        // Runs for every message that reaches a known App, whether it blocks or unblocks.
        mCommonAPIService.getCommonAPIService().stopSilencePacket();
        if (mAudioBlockedReason == 0) {
            if (mblockedReasonMap.containsKey(appInfo.mPackageName)) {
                mblockedReasonValue = mblockedReasonMap.get(appInfo.mPackageName);
            } else {
                // With no stored reason the App is first brought to the foreground. Since -1 has
                // every bit set, -1 & 8 equals 8, so the first branch below then also notifies the
                // listeners.
                mblockedReasonValue = -1;
                mCommonAPIService.getCommonAPIService().setAudioInForeground(appInfo.mPackageName);
            }
            AcsLog.d(LOG_TAG, "setNativeAudioBlockInfo :Received reason is 0, So handling unblocking");
            // Bits three and four are checked first, then bit zero, then bits one and two.
            // Example: a stored reason of 9 (8 | 1) takes only this branch and notifies
            // unblocking, never the bit-zero path.
            if (((mblockedReasonValue) & BIT_THREE_SET) == BIT_THREE_SET
                    || ((mblockedReasonValue) & BIT_FOUR_SET) == BIT_FOUR_SET) {
                AcsLog.d(LOG_TAG,
                        "AudioConnMngr() : Blocked Reason value from Client that needs to Unblock is:"
                                + mblockedReasonValue);
                AcsLog.d(LOG_TAG, "setNativeAudioBlockInfo : for pckgName" + appInfo.mPackageName);
                if (mContextManager != null) {
                    // Each listener is notified, and the App is moved to the foreground once per
                    // listener.
                    for (IContextMngr aIcontext : mContextManager) {
                        aIcontext.notifyOnAudioUnBlocked(appInfo.mPackageName);
                        mCommonAPIService.getCommonAPIService().setAudioInForeground(appInfo.mPackageName);
                    }
                }
            }
            else if (((mblockedReasonValue) & BIT_ZERO_SET) == BIT_ZERO_SET) {
                // Defaults to false when the package never passed a handle-blocking flag, which
                // leads to stopping the App.
                boolean handleBlocking = false;

                AcsLog.d(LOG_TAG,
                        "AudioConnMngr() : Blocked Reason value from Client that needs to Unblock is: "
                                + mblockedReasonValue);
                if (mHandleBlockingMap.containsKey(appInfo.mPackageName)) {
                    handleBlocking = mHandleBlockingMap.get(appInfo.mPackageName);
                }
                if (handleBlocking) {
                    AcsLog.d(LOG_TAG, "AudioConnMngr().setNativeAudioUnBlockingInfo() : Handle blocking parameter is set, so notifying the App");
                    if (mContextManager != null) {
                        for (IContextMngr aIcontext : mContextManager) {
                            aIcontext.notifyOnAudioUnBlocked(appInfo.mPackageName);
                            mCommonAPIService.getCommonAPIService().setAudioInForeground(appInfo.mPackageName);
                        }
                    }
                } else {
                    AcsLog.d(LOG_TAG, "AudioConnMngr().setNativeAudioUnBlockingInfo() : Handle blocking parameter is NOT set, So, Stopping the App");
                    mgr.stopApp(mAudioBlockedAppId);
                }
            } else if (((mblockedReasonValue) & BIT_ONE_SET) == BIT_ONE_SET
                    || ((mblockedReasonValue) & BIT_TWO_SET) == BIT_TWO_SET) {
                AcsLog.d(LOG_TAG,
                        "AudioConnMngr() : Blocked Reason value from Client that needs to Unblock is:"
                                + mblockedReasonValue);
                // An App blocked for bits one or two is stopped on unblock, although the blocking
                // path below normally stops it already.
                mgr.stopApp(mAudioBlockedAppId);
            }

            AcsLog.d(LOG_TAG, "Notifying Audio Unblocking() Exit");
        }

        AcsLog.d(LOG_TAG, "setNativeAudioBlockInfo() : Storing mAudioBlockedReason in a temp variable to handle AudioUnBlocking");
        // Stored after the unblocking path too, so a reason of 0 replaces the stored value. A
        // second reason-0 message for the same package then reads 0, matches no branch, and only
        // stops the silence packet.
        mblockedReasonMap.put(appInfo.mPackageName, mAudioBlockedReason);

        // Bits one and two stop the App at once and outrank bit zero; for example, a reason of 3
        // (1 | 2) stops the App. A reason of 0 matches none of these branches.
        if (((mAudioBlockedReason) & BIT_ONE_SET) == BIT_ONE_SET
                || (mAudioBlockedReason & BIT_TWO_SET) == BIT_TWO_SET) {
            AcsLog.d(LOG_TAG,
                    "AudioConnMngr() : Received Reason value from Client for Audio Blocking is:"
                            + mAudioBlockedReason + "Server Terminating the APP using APPID");
            mgr.stopApp(appInfo.mAppId);
        } else if (((mAudioBlockedReason) & BIT_ZERO_SET) == BIT_ZERO_SET) {
            AcsLog.d(LOG_TAG, " AudioConnMngr() : Received Reason value from Client for Audio Blocking is:" + mAudioBlockedReason);
            // -1 marks a package that never called setAudioCtxtInfo, which always falls to the
            // stopping branch.
            int value = -1;
            boolean handleBlocking = false;

            if (mCallbackRegistedAppMap.containsKey(appInfo.mPackageName)) {
                value = mCallbackRegistedAppMap.get(appInfo.mPackageName);
            }

            if (mHandleBlockingMap.containsKey(appInfo.mPackageName)) {
                handleBlocking = mHandleBlockingMap.get(appInfo.mPackageName);
            }

            // A single registration with handle-blocking set notifies the listeners without a
            // certificate check.
            if (value == 0 && (handleBlocking)) {
                AcsLog.d(LOG_TAG, "AudioConnMnrg() : BlockCount = 0 & HandleBlocking =True:");
                AcsLog.d(LOG_TAG, "AudioConnMngr() :  App id CCC Certified. Hence, Notifying Callback to the APP:" + mAudioBlockedReason);
                AcsLog.d(LOG_TAG, "setNativeAudioBlockInfo : for pckgName" + appInfo.mPackageName);
                if (mContextManager != null) {
                    for (IContextMngr aIcontext : mContextManager) {
                        aIcontext.notifyAudioBlocked(mAudioBlockedReason, appInfo.mPackageName);
                    }
                }
            } else if (value > 0 && (handleBlocking)) {
                AcsLog.d(LOG_TAG, "AudioConnMnrg() : BlockCount = 0 & HandleBlocking =True:");
                AcsLog.d(LOG_TAG, "Same application is blocked more than once. ");
                boolean appCCcCertified = false;

                // Check for CCC Certified app
                if (appInfo.mAppCertInfo != null
                        && appInfo.mAppCertInfo.mAppCertificateEntityInfo != null) {
                    // All entities are scanned, and any one named CCC marks the App as certified.
                    for (TMSAppInfo.AppCertEntityInfo i : appInfo.mAppCertInfo.mAppCertificateEntityInfo) {
                        if (CCC.equals(i.mEntityName)) {
                            appCCcCertified = true;
                        }
                    }
                }
                if (appCCcCertified) {
                    AcsLog.d(LOG_TAG, "AudioConnMngr() :  App id CCC Certified. Hence, Notifying Callback to the APP:" + mAudioBlockedReason);
                    AcsLog.d(LOG_TAG, "setNativeAudioBlockInfo : for pckgName" + appInfo.mPackageName);
                    if (mContextManager != null) {
                        for (IContextMngr aIcontext : mContextManager) {
                            aIcontext.notifyAudioBlocked(mAudioBlockedReason, appInfo.mPackageName);
                        }
                    }
                } else {
                    AcsLog.d(LOG_TAG, "AudioConnMngr() : App id Not CCC Certified. Hence, Terminating the APP:" + mAudioBlockedReason);
                    mgr.stopApp(appInfo.mAppId);
                }
            } else {
                // Covers handle-blocking set to false and packages that were never registered.
                AcsLog.d(LOG_TAG, "AudioConnMngr() : Either Application is not registered for handle blocking or it is not registered for called");
                mgr.stopApp(appInfo.mAppId);
            }
        } else if (((mAudioBlockedReason) & BIT_THREE_SET) == BIT_THREE_SET
                || ((mAudioBlockedReason) & BIT_FOUR_SET) == BIT_FOUR_SET) {
            // Bits three and four only notify the listeners and never stop the App.
            AcsLog.d(LOG_TAG,
                    "AudioConnMngr() : Received Reason value from Client for Audio Blocking is:"
                            + mAudioBlockedReason);
            AcsLog.d(LOG_TAG, "setNativeAudioBlockInfo : for pckgName" + appInfo.mPackageName);
            if(mContextManager != null) {
                for (IContextMngr aIcontext : mContextManager )
                {
                    aIcontext.notifyAudioBlocked(mAudioBlockedReason, appInfo.mPackageName);
                }
            }
        }

        AcsLog.d(LOG_TAG, "setNativeAudioBlockInfo() Exit");
        return result;
    }

    /**
     * Reads the "reason" and "appId" keys from the flattened string into the shared fields used by
     * setNativeAudioBlockInfo.
     */
    private void fillAudioBlockInfoFromString(String Config) {
        TmParams params = new TmParams();
        params.unflatten(Config);

        mAudioBlockedReason = params.getInt("reason");
        AcsLog.d(LOG_TAG, "fillFbBlockInfoFromString : AudioBlockedReason" + mAudioBlockedReason);
        mAudioBlockedAppId = params.getInt("appId");
        AcsLog.d(LOG_TAG, "fillFbBlockInfoFromString : AudioBlockedAppId" + mAudioBlockedAppId);
    }

    /**
     * After removal a later setAudioCtxtInfo restarts the count at 0, and a reason-0 message takes
     * the -1 path. A null name only logs.
     */
    public void clearPackageFromMap(String packageName) {
        AcsLog.d(LOG_TAG, "clearPackageFromMap() : Enter");
        if (packageName == null) {
            AcsLog.d(LOG_TAG, "Died 3rd party Application's Package Name is Not present in MAP");
        } else {
          AcsLog.d(LOG_TAG, "Died 3rd party Application's Package Name is present in MAP. Hence, Removing from the MAP");
          mCallbackRegistedAppMap.remove(packageName);
          mHandleBlockingMap.remove(packageName);
          mblockedReasonMap.remove(packageName);
          AcsLog.d(LOG_TAG, "clearPackageFromMap() : Exit");
        }
    }
}
