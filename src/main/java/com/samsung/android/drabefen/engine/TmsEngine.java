/*
 * Runs a TMS session engine as a four-state machine (IDLE, INIT, START, RUN) on one handler
 * thread. Public calls such as init, deinit and the DAP and VNC helpers post messages to
 * mEvtHandler, which passes them to the current state in mEngineState. Native callbacks come in
 * through postEventFromNative and mNativeHandler and reach the same state as handleNativeEvent
 * calls. Each state reads the mGoDown flag of BaseState: while it is set the states move up
 * through native setup, init, start and run, and while it is cleared they move back down through
 * native stop, deinit and release. Every native request starts a timer whose id is the matching
 * failure event, and a timeout either retries or moves on. Teardown ends in IDLE, which quits the
 * handler thread and sends message 3 to the app state handler.
 */
package com.samsung.android.drabefen.engine;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.JobIntentService;

import com.samsung.android.drabefen.CdbSbp.SbpManager;
import com.samsung.android.drabefen.DapServer.TcpDapServer;
import com.samsung.android.drabefen.acms.api.AcmsJobIntentService;
import com.samsung.android.drabefen.appmanager.AudioRtpAppholder;
import com.samsung.android.drabefen.appmanager.BtAppholder;
import com.samsung.android.drabefen.appmanager.CdbAppholder;
import com.samsung.android.drabefen.appmanager.DapAppholder;
import com.samsung.android.drabefen.appmanager.TMSAppManager;
import com.samsung.android.drabefen.commonapi.CommonAPIService;
import com.samsung.android.drabefen.portinginterface.AcsDeviceMngr;
import com.samsung.android.drabefen.upnpdevice.ITmsEningeCallBack;
import com.samsung.android.drabefen.upnpdevice.TMServerDevice;
import com.samsung.android.drabefen.upnpdevice.UpnpCurrentSessionSettings;
import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.android.drabefen.util.CertificateDbUtil;
import com.samsung.android.drabefen.util.PriorityTask;
import com.samsung.android.drabefen.util.TM_Constants;
import com.samsung.android.drabefen.util.ThreadTaskManager;
import com.samsung.android.drabefen.util.TmParams;
import com.samsung.android.drabefen.util.TmReadSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Shared engine state that the inner state classes read and write directly. mEngineState is
 * replaced on every transition, mostly on the engine handler thread, but init() can also create it
 * from the caller's thread.
 */
public class TmsEngine {
    /**
     * Passed as the state name to each state constructor; INIT logs mStateName when a network
     * event arrives.
     */
    public static final String TAG = "TmsEngine";
    public static final String RUN = "RUN";
    public static final String START = "START";
    public static final String INIT = "INIT";
    public static final String IDLE = "IDLE";

    // Presentation params

    // To communicate with native layer
    public static final int NATIVE_PRESENTATION_VNC = 0;
    /**
     * Presentation codes for native_tms_start. StartState picks WFD when the session is Miracast
     * and VNC when the presentation string is "vnc".
     */
    public static final int NATIVE_PRESENTATION_WFD = 1;

    // VNC params
    public static final String NATIVE_VNC_PARAM_ENCODING_STRICT = "Strict";
    /**
     * Values that readConfig stores in mVncOrientation and mVncEncodingMode, and that setParams
     * sends to native code as Orientation and EncodingMode.
     */
    public static final String NATIVE_VNC_PARAM_ENCODING_PARTIAL = "Partial";
    public static final String NATIVE_VNC_PARAM_ENCODING_NONE = "None";
    public static final String NATIVE_VNC_PARAM_LANDSCAPE = "Landscape";
    public static final String NATIVE_VNC_PARAM_PORTRAIT = "Portrait";

    // Events sent from NativeLayer
    public static final int NATIVE_EVT_INIT_SUCCESS = 6;
    /**
     * Event codes that postEventFromNative delivers as the message what of mNativeHandler. The
     * failure codes also serve as timer ids, so timeOutOccured receives the INIT, START, DEINIT or
     * STOP failure id when the matching success never arrived.
     */
    public static final int NATIVE_EVT_START_SUCCESS = 7;
    public static final int NATIVE_EVT_DEINIT_SUCCESS = 8;
    public static final int NATIVE_EVT_STOP_SUCCESS = 9;

    public static final int NATIVE_EVT_INIT_FAILURE = 10;
    public static final int NATIVE_EVT_START_FAILURE = 11;
    public static final int NATIVE_EVT_DEINIT_FAILURE = 12;
    public static final int NATIVE_EVT_STOP_FAILURE = 13;
    // Native Evts ends

    // Engine Messages
    public static final int TM_BLUETOOH_INITED = 0;
    /**
     * Message codes for mEvtHandler, each routed to the current state's handleTmsEngineEvents. Of
     * the states shown, only RUN switches on the native call and DAP codes, and only IDLE switches
     * on TMS_ENG_INIT and TMS_APPS_INITIALIZED.
     */
    public static final int TMS_ENG_NWK_EVT = 1;
    public static final int TMS_ENG_INIT = 2;
    public static final int TMS_ENG_DEINIT = 3;
    public static final int TMS_ENG_START_ACMS = 4;
    public static final int TMS_ENG_START_DISPLAY_SERVICE = 5;
    public static final int TMS_CALL_NATIVE_SEND_APP_CTX = 11;
    public static final int TMS_CALL_NATIVE_SEND_APP_ROTATION = 13;
    public static final int TMS_CALL_NATIVE_SET_VNC_ENABLE = 12;
    public static final int TMS_CALL_NATIVE_TERMINATE_VNC = 14;
    public static final int TMS_APPS_INITIALIZED = 15;
    public static final int TMS_CALL_START_DAP = 16;
    public static final int TMS_CALL_STOP_DAP = 17;
    // Engine Messages ends

    public Context mCxt;
    /**
     * Handshake flag for waitForCmdToExec, guarded by mLockWait. It is cleared before a DAP
     * command is posted, then set with notifyAll by the RUN handlers for the DAP start and stop
     * codes and by deinitMediaApps.
     */
    public boolean mExecuted;
    /**
     * Address used for the VNC, RTP, DAP and CDB endpoints. start() skips all endpoint setup while
     * it is null, and RUN clears it when tearing down.
     */
    public String mIpAddr;
    public long mNativeContext;
    /**
     * Set to portrait and None in the constructor; readConfig overwrites both before every native
     * parameter push.
     */
    public String mVncOrientation;
    public String mVncEncodingMode;
    public TmReadSettings mTmReadSettings;
    public ITmsEningeCallBack mTmsEngineCallback;
    /**
     * Current state. mEvtHandler drops messages while it is null, which is the case from
     * performDeinit until init() builds a new IDLE state.
     */
    public BaseState mEngineState;
    public UpnpCurrentSessionSettings mUpnpCurrSettings;
    public TMServerDevice mTMSServrDevc;
    public TMSAppManager mAppMngr;
    public AcsDeviceMngr mAcsDeviceMngr;
    public CdbAppholder mCdbAppHolder;
    public SbpManager mSbpMngr;
    public DapAppholder mDapAppHolder;
    public Handler mEvtHandler;
    /**
     * Delivers native events. It exists only from initInternal until performDeinit, and
     * postEventFromNative drops events while it is null.
     */
    public Handler mNativeHandler;
    /**
     * Set through setAppStateHandler. It receives message 3 after teardown, 2 from
     * terminateCurrentSession and 22 from setAllowedAppList, so it must be set before any of these
     * run.
     */
    public Handler mAppStateHandler;
    public HandlerThread mHandlerThread;
    public Looper mLooper;
    public AudioRtpAppholder mRtpAppHolder;
    public BtAppholder mBtAppHolder;
    public boolean IsMicOpen = false;
    public boolean IsVoiceEnabled = false;
    public boolean mIsCarmodeWorking = false;
    public TcpDapServer mTcpDapServer;
    /**
     * Holds the UseRTPClient value from setRtpParams; isSupportRtpClient treats only 1 as support.
     */
    public int mSupportRTPClient = 0;

    public BroadcastReceiver mBuildInfoReqReceiver = null;
    /**
     * Monitor for the mExecuted handshake between waitForCmdToExec callers and the engine thread.
     */
    public final Object mLockWait = new Object();

    /**
     * Native methods implemented outside Java. Their int results are ignored, except the one from
     * native_tms_appCntxtInfo, where -1 causes a retry.
     */
    public final native int native_tms_init();

    public final native int native_tms_start(int presentation);

    public final native int native_tms_stop();

    public final native int native_tms_deinit();

    public final native int native_tms_setVncEnable(int visibility);

    public final native int native_tms_appCntxtInfo(String appCntxtInfo);

    public final native int native_tms_appRotationInfo(int rotateVal);

    public final native int native_tms_getVncParams();

    public final native int native_tms_getVncServerPort();

    public final native int native_tms_setVncParams(String params);

    public final native int native_tms_getRtpParams();

    public final native int native_tms_setRtpParams(String params);

    public final native int native_tms_terminatVNC();

    public final native int native_tms_getState();

    public final native int native_tms_rtpServer_start(String id);

    public final native int native_tms_rtpServer_stop();

    public final native int native_tms_rtpClient_start(String id);

    public final native int native_tms_rtpClient_stop();

    public final native Object native_tms_getBuildVersion();

    public final native int native_tms_release();

    /**
     * IDLE passes a WeakReference to the engine as tms_context. postEventFromNative casts its
     * first argument back to WeakReference, so native callbacks never keep the engine alive.
     */
    public final native int native_tms_setup(Object tms_context, Context androidContext, Looper looper);

    /**
     * Starts the engine thread immediately and builds IDLE. No native call happens until init()
     * posts TMS_ENG_INIT.
     */
    public TmsEngine(Context context) {
        AcsLog.d(TAG, "TmsEngine() - Enter2");
        mCxt = context;
        mHandlerThread = new HandlerThread("tms_engine_thread");
        mHandlerThread.start();
        // getLooper blocks until the just-started thread has prepared its looper, so every handler
        // built on mLooper runs on tms_engine_thread.
        mLooper = mHandlerThread.getLooper();
        mExecuted = false;
        mVncOrientation = NATIVE_VNC_PARAM_PORTRAIT;
        mVncEncodingMode = NATIVE_VNC_PARAM_ENCODING_NONE;
        mSupportRTPClient = 0;
        mEngineState = new IdleState(IDLE, this);
        mEvtHandler = new Handler(mLooper) {
            @Override
            public void handleMessage(Message msg) {
                AcsLog.d(TAG, "mEvtHanler handle msg:" + msg.what);
                // The null check covers messages that are still queued after performDeinit has
                // cleared the state.
                if (mEngineState != null) {
                    mEngineState.handleTmsEngineEvents(msg);
                }
            }
        };
        AcsLog.d(TAG, "TmsEngine() - Exit");
    }

    /**
     * Sets up the Java side and native init, then waits for three conditions before moving to
     * START: native init success, a connection, and BLE initialized. Whichever of these is
     * reported last triggers the move.
     */
    class InitState extends BaseState {
        public InitState(String name) {
            super(name);
        }

        @Override
        public void stateEnter() {
            // If the flag is already cleared on entry, native code is released and the state falls
            // back to IDLE without any init.
            if (mGoDown.get()) {
                mEngine.initInternal();
                // The timer id is the failure event, so a missing NATIVE_EVT_INIT_SUCCESS ends up
                // in timeOutOccured.
                startTimer(NATIVE_EVT_INIT_FAILURE);
                native_tms_init();
            } else {
                native_tms_release();
                // exit state
                stateExit();
            }
        }

        @Override
        public void stateExit() {
            if (mGoDown.get()) {
                // All three gates must hold. For example, if native success comes first while
                // mConnected is still false, that call returns with no transition, and a later
                // network or Bluetooth event runs the check again.
                if (mReceivedEvtFromNative && mConnected && mIsBLEInitialized) {
                    changeToStartState();
                }
            } else {
                mEngineState = new IdleState(IDLE, mEngine);
                changeState(mEngineState);
            }
        }

        @Override
        public void handleNativeEvent(int msg) {
            switch (msg) {
                case NATIVE_EVT_INIT_SUCCESS:
                    AcsLog.d(TAG, "Received Native event: NATIVE_EVT_INIT_SUCCESS");
                    mReceivedEvtFromNative = true;
                    stopTimer();
                    // Once native init succeeds, the WFD server device is started with SSDP alive
                    // deferred, before any gate is checked. For presentations other than wfd this
                    // call does nothing.
                    startTMSServerDevforWFD(true);
                    // If a teardown was requested while native init was pending, START is entered
                    // with the flag cleared. That stops and deinitializes native code instead of
                    // starting it.
                    if (!mGoDown.get()) {
                        AcsLog.d(TAG, "INIT need to go up might have received DEINIT in between");
                        changeToStartState();
                    } else {
                        stateExit();
                    }
                    break;

                default:
                    AcsLog.d(TAG, "ERROR INIT STATE: why receiving this event:" + msg);
                    break;
            }
        }

        private void changeToStartState() {
            mEngineState = new StartState(START);
            changeState(mEngineState);
        }

        @Override
        public void handleTmsEngineEvents(Message msg) {
            // super handles every message first; the switch below only adds the INIT-specific
            // reactions.
            super.handleTmsEngineEvents(msg);
            switch (msg.what) {
                case TM_BLUETOOH_INITED:
                    stateExit();
                    break;
                case TMS_ENG_NWK_EVT:
                    AcsLog.d(TAG, "received nwk event ip:" + mIpAddr);
                    AcsLog.d(TAG, "Nwk Connected currState:" + mEngineState.mStateName);
                    stateExit();
                    break;
                case TMS_ENG_DEINIT:
                    // A teardown is routed through START for native deinit only after native init
                    // has answered. Before that, the running init timer drives cleanup through
                    // timeOutOccured.
                    if (mReceivedEvtFromNative) {
                        changeToStartState();
                    }
                    break;
                default:
                    AcsLog.d(TAG, "INIT not handling:" + msg.what);
                    break;
            }
        }

        @Override
        public void timeOutOccured(int tmrId) {
            AcsLog.d(TAG, "Received Native event: NATIVE_EVT_INIT_FAILURE:" + tmrId);
            // On init timeout native init is retried while mGoDown is set; once it is cleared the
            // entry step is rerun, which releases and returns to IDLE.
            if (mGoDown.get()) {
                startTimer(NATIVE_EVT_INIT_FAILURE);
                native_tms_init();
            } else {
                stateEnter();
            }
        }
    }

    /**
     * While the flag is set, starts native presentation. When the flag is cleared, stops the
     * engine and runs native deinit. Success events exit either to RUN or back to INIT, which
     * handles release.
     */
    class StartState extends BaseState {
        public StartState(String name) {
            super(name);
        }

        @Override
        public void stateEnter() {
            if (mGoDown.get()) {
                AcsLog.d(TAG, "TmsEngine.start(): native state" + native_tms_getState());
                // mEngine.start() pushes the native VNC params, sets RTP, BT, DAP and CDB
                // endpoints on the server device, and recreates the DAP server before native start
                // is requested.
                mEngine.start();
                startTimer(NATIVE_EVT_START_FAILURE);
                // If the presentation is neither Miracast nor "vnc", no native start is issued.
                // The START_FAILURE timer then re-enters this state, and the whole start is
                // retried each time it fires.
                if (mUpnpCurrSettings.IsMiracastSession()) {
                    AcsLog.i(TAG, " TmsEngine.start() : current Presentation is  WFD");
                    native_tms_start(NATIVE_PRESENTATION_WFD);
                } else if ("vnc".equals(mUpnpCurrSettings.getPresentation())){
                    AcsLog.i(TAG, " TmsEngine.start() : current Presentation is  VNC");
                    native_tms_start(NATIVE_PRESENTATION_VNC);
                }

            } else {
                // Received terminate
                AcsLog.d(TAG, "START state need to go up");
                // stop() blocks for up to 2000 ms while media apps, the server device and the DAP
                // server are torn down; only then is native deinit requested.
                mEngine.stop();
                startTimer(NATIVE_EVT_DEINIT_FAILURE);
                native_tms_deinit();
            }
        }

        @Override
        public void stateExit() {
            // On the way down the state goes to INIT, whose entry step calls native_tms_release
            // before falling back to IDLE.
            if (mGoDown.get()) {
                mEngineState = new RunState(RUN);
            } else {
                // goto Init state for clean up
                mEngineState = new InitState(INIT);
            }
            changeState(mEngineState);
        }

        @Override
        public void handleNativeEvent(int msg) {
            switch (msg) {
                case NATIVE_EVT_START_SUCCESS:
                case NATIVE_EVT_DEINIT_SUCCESS:
                    mReceivedEvtFromNative = true;
                    stopTimer();
                    // A start success that arrives after teardown was requested re-enters this
                    // state, whose cleared-flag branch then stops and deinitializes. Every other
                    // success leaves through stateExit.
                    if (!mGoDown.get() && msg == NATIVE_EVT_START_SUCCESS) {
                        AcsLog.d(TAG, "START need to go up might have received DEINIT in between");
                        stateEnter();
                    } else { // Go to Init state for clean up
                        stateExit();
                    }
                    break;

                default:
                    AcsLog.d(TAG, "ERROR START STATE: why receiving this event:" + msg);
            }
        }

        @Override
        public void timeOutOccured(int tmrId) {
            // A start timeout retries the full start. A deinit timeout stops waiting and goes to
            // INIT, which releases native code.
            if (tmrId == NATIVE_EVT_START_FAILURE) {
                stateEnter();
            } else if (tmrId == NATIVE_EVT_DEINIT_FAILURE) {
                stateExit();
            } else {
                AcsLog.d(TAG, "ERROR START STATE: why timeOutOccured():" + tmrId);
            }
        }

        @Override
        public void handleTmsEngineEvents(Message msg) {
            super.handleTmsEngineEvents(msg);
        }
    }

    /**
     * Serves the live session. It publishes the VNC port to the server device, handles the native
     * call and DAP messages, and on teardown stops native code and falls back to START.
     */
    class RunState extends BaseState {
        public int mVncPort;
        /**
         * This field shadows the engine's mUpnpCurrSettings. It is filled lazily on entry from the
         * same getUpnpCurrentSessionSettings accessor.
         */
        public UpnpCurrentSessionSettings mUpnpCurrSettings;

        public RunState(String name) {
            super(name);
            mVncPort = 0;
        }

        @Override
        public void stateEnter() {
            if (mGoDown.get()) {
                if (mTMSServrDevc != null) {
                    AcsLog.d(TAG, "TmsEngine.handleMessage(): mTMSServrDevc is not null ");
                    // The port is read from native code after start. If mTMSServrDevc is null this
                    // branch is skipped, mVncPort stays 0, and TMS_CALL_START_DAP reports 0.
                    mVncPort = native_tms_getVncServerPort();
                    mTMSServrDevc.setVncParams(mIpAddr, mVncPort);

                    if (mUpnpCurrSettings == null)
                        mUpnpCurrSettings = UpnpCurrentSessionSettings
                                .getUpnpCurrentSessionSettings();

                    // Only VNC sessions start the server device here; WFD sessions already started
                    // it in INIT through startTMSServerDevforWFD.
                    if ("vnc".equals(mUpnpCurrSettings.getPresentation())) {
                        ThreadTaskManager
                                .executePriorityTask(
                                        new PriorityTask(0) {
                                            @Override
                                            public void run() {
                                                mTMSServrDevc.start(mIpAddr);
                                                mTMSServrDevc.initStateVars();
                                            }

                                        });
                    }
                }
            } else {
                // Received terminate
                mIpAddr = null;
                // The address was cleared just above, so a later start() skips endpoint setup
                // until a new address arrives. Teardown then waits on stop() before native stop is
                // requested.
                mEngine.stop();
                startTimer(NATIVE_EVT_STOP_FAILURE);
                native_tms_stop();
            }
        }

        @Override
        public void stateExit() {
            // While the flag is set, nothing happens here, so a stray STOP success or STOP timeout
            // leaves RUN in place.
            if (!mGoDown.get()) {
                mEngineState = new StartState(START);
                changeState(mEngineState);
            }
        }

        @Override
        public void handleNativeEvent(int msg) {
            switch (msg) {
                case NATIVE_EVT_STOP_SUCCESS:
                    stopTimer();
                    stateExit();
                    break;

                default:
                    AcsLog.d(TAG, "ERROR RUN STATE: why receiving this event:" + msg);
            }
        }

        @Override
        public void timeOutOccured(int tmrId) {
            if (tmrId == NATIVE_EVT_STOP_FAILURE) {
                stateExit();
            } else {
                AcsLog.d(TAG, "ERROR RUN STATE: why receiving timeOutOccured event:" + tmrId);
            }
        }

        @Override
        public void handleTmsEngineEvents(Message msg) {
            super.handleTmsEngineEvents(msg);
            switch (msg.what) {
                case TMS_ENG_START_ACMS:
                    AcsLog.d(TAG, "Its first connection update DB & start ACMS");
                    ContentValues cv = new ContentValues();
                    Calendar cal = Calendar.getInstance();
                    // Stores the current wall-clock time in milliseconds under mlConnectedtime. If
                    // the provider rejects the insert with IllegalArgumentException, this is
                    // logged and the job below is still enqueued.
                    cv.put("mlConnectedtime", cal.getTimeInMillis());
                    try {
                        mCxt.getContentResolver().insert(
                                CertificateDbUtil.CONTENT_URI_MLTIMEENTRY, cv);
                    } catch (IllegalArgumentException exception) {
                        AcsLog.d(TAG,
                                "Cannot insert MLConnected time: "
                                        + Calendar.getInstance().getTimeInMillis());
                    }
                    Intent intent = new Intent(mCxt, AcmsJobIntentService.class);
                    // 9999 is the JobIntentService job id; work enqueued for one service class
                    // must keep using the same id.
                    JobIntentService.enqueueWork(mCxt, AcmsJobIntentService.class,
                            9999, intent);
                    break;

                case TMS_ENG_START_DISPLAY_SERVICE:
                    AcsLog.d(TAG, "Starting DisplayService");
                    Intent i = new Intent();
                    i.setComponent(new ComponentName(mCxt.getPackageName(),
                            "com.samsung.android.drabefen.service.TMDisplayService"));
                    // arg1 and arg2 carry the two booleans from startDisplayService, encoded as 1
                    // or 0.
                    i.putExtra("HASVNCAPP", (msg.arg1 == 1));
                    i.putExtra("CARMODEINSTALL", (msg.arg2 == 1));
                    mCxt.startService(i);
                    break;
                case TMS_CALL_START_DAP:

                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(mCxt);


                    // The server is created only if start() has not already made one. The port
                    // defaults to 9920 when the preference is missing, and Integer.parseInt throws
                    // NumberFormatException for a non-numeric value.
                    if (mTcpDapServer == null) {
                        mTcpDapServer = new TcpDapServer(mCxt);
                        String dapPort = sp.getString("dap_self_port_key", "9920");
                        mTcpDapServer.startDapServer(mIpAddr, Integer.parseInt(dapPort));
                    }
                    String rtpServerId = sp.getString("rtp_server_self_port_key", "10500");
                    String rtpClientId = sp.getString("rtp_client_self_port_key", "10600");
                    String cdbPort = sp.getString("cdb_self_port_key", "9980");
                    AcsLog.d(TAG, "VNC port:" + mVncPort);
                    // Sends the VNC port obtained at RUN entry plus the CDB, RTP server and RTP
                    // client preference ports, which default to 9980, 10500 and 10600.
                    mTcpDapServer.setIpAndPorts(mVncPort, Integer.parseInt(cdbPort),
                            Integer.parseInt(rtpServerId), Integer.parseInt(rtpClientId));
                    // Wakes the caller blocked in waitForCmdToExec. This runs after the server is
                    // configured, so dapStart returns with the server ready.
                    synchronized (mLockWait) {
                        mExecuted = true;
                        mLockWait.notifyAll();
                    }
                    break;
                case TMS_CALL_STOP_DAP:
                    AcsLog.d(TAG, "Stop DAP server call");
                    if (mTcpDapServer != null) {
                        AcsLog.d(TAG, "stopping DAP server");
                        mTcpDapServer.stopDapServer();
                        mTcpDapServer = null;
                    }
                    // Signalled even when no server existed, so dapStop returns in both cases.
                    synchronized (mLockWait) {
                        mExecuted = true;
                        mLockWait.notifyAll();
                    }
                    break;

                case TMS_CALL_NATIVE_SEND_APP_CTX:
                    String appCntxtInfo = (String) msg.obj;
                    int ret = TmsEngine.this.native_tms_appCntxtInfo(appCntxtInfo);

                    // A -1 result reposts the same string after 500 ms, and this repeats until
                    // native code accepts it. sendAppCntxtInfo removes any pending retry, so only
                    // the newest context is retried.
                    if (ret == -1) {
                        AcsLog.d(TAG, "Couldn't send appCntxtInfo");
                        Message mg = Message.obtain(mEvtHandler, TMS_CALL_NATIVE_SEND_APP_CTX, 0, 0,
                                appCntxtInfo);
                        mEvtHandler.sendMessageDelayed(mg, 500);
                    }
                    break;

                case TMS_CALL_NATIVE_SEND_APP_ROTATION:
                    TmsEngine.this.native_tms_appRotationInfo(msg.arg1);
                    break;

                case TMS_CALL_NATIVE_SET_VNC_ENABLE:
                    TmsEngine.this.native_tms_setVncEnable(msg.arg1);
                    break;

                case TMS_CALL_NATIVE_TERMINATE_VNC:
                    TmsEngine.this.native_tms_terminatVNC();
                    break;

                default:
                    AcsLog.e(TAG, "ERROR callNative wht msg is this:" + msg.what);
            }
        }
    }

    /**
     * Entered with the flag set, it registers the engine with native code and moves to INIT.
     * Entered with the flag cleared, it runs the final teardown, but only once the app manager
     * reports it is initialized.
     */
    class IdleState extends BaseState {
        public TmsEngine tmsEngine = null;

        public IdleState(String str, TmsEngine engine) {
            super(str);
            tmsEngine = engine;
        }

        @Override
        public void stateEnter() {
            if (mGoDown.get()) {
                // Hands the engine and looper to BaseState; the teardown branch clears both with
                // nulls.
                setStateParams(tmsEngine, mLooper);
                // Native code gets only a WeakReference, which postEventFromNative unwraps.
                // Callbacks that arrive after the engine has been collected are dropped.
                native_tms_setup(new WeakReference<TmsEngine>(mEngine), mCxt, mLooper);
                stateExit();
            } else {
                // Received terminate
                AcsLog.d(TAG, "IDLE state perform deinit()");
                // Without initialized apps, teardown is deferred. TMS_APPS_INITIALIZED arriving
                // with the flag cleared re-enters this method and completes it.
                if (mAppsInitialized) {
                    mAppMngr.deinit();
                    mAppMngr = null;
                    mAppsInitialized = false;
                    deinitMediaApps();
                    setStateParams(null, null);
                    tmsEngine = null;
                    // performDeinit must come last because it clears mEngineState and quits the
                    // looper that is running this code.
                    performDeinit();
                }
            }
        }

        @Override
        public void stateExit() {
            mEngineState = new InitState(INIT);
            changeState(mEngineState);
        }

        @Override
        public void handleNativeEvent(int msg) {
            // Once in IDLE state no one need the notifications
        }

        @Override
        public void timeOutOccured(int tmrId) {
        }

        @Override
        public void handleTmsEngineEvents(Message msg) {
            super.handleTmsEngineEvents(msg);
            switch (msg.what) {
                case TMS_APPS_INITIALIZED:
                    // When the flag is cleared, this falls through to the TMS_ENG_INIT case, so
                    // apps that finish initializing after a teardown request complete that
                    // teardown. With the flag set, the message is ignored.
                    if (mGoDown.get()) {
                        break;
                    }
                case TMS_ENG_INIT:
                    stateEnter();
                    break;

                default:
                    AcsLog.e(TAG, "IDLE state ignoring event:" + msg.what);
            }
        }
    }

    /**
     * Tears down the media holders and drops their references. It runs from both stop() and the
     * IDLE teardown, so each step accepts a holder that is already null.
     */
    private void deinitMediaApps() {
        AcsLog.d(TAG, "deinit MediaApps enter");
        if (mRtpAppHolder != null) {
            mRtpAppHolder.deinit();
        }

        if (mBtAppHolder != null) {
            mBtAppHolder.deinit();
            mBtAppHolder.setListner(null);
            // Clearing the shared BLE flag keeps a later INIT from treating Bluetooth as ready
            // before it reports again.
            BaseState.mIsBLEInitialized = false;
        }

        if (mDapAppHolder != null) {
            if (mTcpDapServer != null) {
                AcsLog.d(TAG, "stopping DAP server");
                mTcpDapServer.stopDapServer();
                mTcpDapServer = null;
            }
            // Any caller blocked in dapStart or dapStop is woken here, because the DAP server has
            // just been stopped.
            synchronized (mLockWait) {
                mExecuted = true;
                mLockWait.notifyAll();
            }
            mDapAppHolder.deinit();
        }

        mDapAppHolder = null;
        mRtpAppHolder = null;
        mBtAppHolder = null;
        if (mCdbAppHolder != null)
            mCdbAppHolder.deinit();
        mCdbAppHolder = null;

        // mSbpMngr is dropped without any call on it, so cdbStart and cdbStop need initMediaApps
        // to run again first.
        mSbpMngr = null;
        AcsLog.d(TAG, "deinitMediaApps exit");
    }

    private void performDeinit() {
        // quitSafely lets messages that are already due finish and discards later delayed ones.
        // Completion is then reported to the app state handler as message 3.
        AcsLog.d(TAG, "performDeinit() send deinit message, ");
        mNativeHandler = null;
        mEngineState = null;
        mHandlerThread.quitSafely();
        Message msg = mAppStateHandler.obtainMessage();
        msg.what = 3;
        mAppStateHandler.sendMessage(msg);
    }

    public int init() {
        // Cancels a queued but unhandled deinit, recreates IDLE if a previous teardown cleared it,
        // and posts TMS_ENG_INIT. The result is always 0, and the actual work happens on the
        // engine thread.
        AcsLog.d(TAG, "init() - Enter");
        mEvtHandler.removeMessages(TMS_ENG_DEINIT);
        if (mEngineState == null)
            mEngineState = new IdleState(IDLE, this);

        mEvtHandler.obtainMessage(TMS_ENG_INIT).sendToTarget();
        AcsLog.d(TAG, "init() - Exit");
        return 0;
    }

    public int deinit() {
        // Does nothing once teardown has cleared mEngineState. Otherwise it removes a pending
        // init, so of two queued requests the later one wins. Always returns 0.
        AcsLog.d(TAG, "deinit() - Enter");
        if (mEngineState != null) {
            mEvtHandler.removeMessages(TMS_ENG_INIT);
            mEvtHandler.obtainMessage(TMS_ENG_DEINIT).sendToTarget();
        }
        AcsLog.d(TAG, "deinit() - Exit");
        return 0;
    }

    private void initInternal() {
        // Called from INIT entry on the engine thread. It builds the native event handler, app
        // manager, media holders and server device, and hands the engine to CommonAPIService.
        AcsLog.d(TAG, "initInternal() - Enter");

        mTmReadSettings = new TmReadSettings(mCxt);

        mNativeHandler = new Handler(mLooper) {
            @Override
            public void handleMessage(Message msg) {
                mEngineState.handleNativeEvent(msg.what);
            }
        };

        mAppMngr = new TMSAppManager(mCxt);
        mAppMngr.setNativeInterface(this);
        // Initialize the app manager
        ThreadTaskManager.executePriorityTask(new PriorityTask(0) {
            @Override
            public void run() {
                // Runs as a priority task and then posts TMS_APPS_INITIALIZED, which IDLE uses to
                // finish a teardown requested in the meantime.
                mAppMngr.init(mLooper);
                mEvtHandler.obtainMessage(TMS_APPS_INITIALIZED).sendToTarget();
                AcsLog.d(TAG, "Finished AppManager Init");
            }
        });

        initMediaApps();
        mUpnpCurrSettings = UpnpCurrentSessionSettings.getUpnpCurrentSessionSettings();
        /* Initializing Server Device */
        mTMSServrDevc = new TMServerDevice(mCxt, mAppMngr, mEvtHandler);
        // Set the callback object for CarMode installed
        mTmsEngineCallback = () -> {
            AcsLog.i(TAG, "Carmode is installed and working with this HU");
            mIsCarmodeWorking = true;
            if (mAcsDeviceMngr != null) {
                mAcsDeviceMngr.setCarmodeWorking(mIsCarmodeWorking);
            } else {
                AcsLog.e(TAG, "mAcsDeviceMngr is not exists");
            }
        };
        // The callback records that car mode is working and forwards that to mAcsDeviceMngr. It is
        // registered before mAcsDeviceMngr is fetched on the next line, so if it fires in between
        // it only logs an error.
        mTMSServrDevc.getClientProfileSrvc().registerTMSEngineCallback(mTmsEngineCallback);
        mAcsDeviceMngr = (AcsDeviceMngr) AcsDeviceMngr.getAcsDeviceMngr();

        CommonAPIService commonAPIService = CommonAPIService.getCommonAPIService();
        if (commonAPIService != null) {
            // The engine is set while holding the service object's monitor.
            synchronized (commonAPIService) {
                commonAPIService.setTmsEngine(this);
            }
        }
        AcsLog.d(TAG, "initInternal() - Exit");
    }

    private void initMediaApps() {
        // Reuses existing holders and creates only the missing ones, then initializes each with
        // the current app manager. Only mSbpMngr is replaced on every call.
        AcsLog.d(TAG, "initMediaApps enter");

        if (mBtAppHolder == null) {
            mBtAppHolder = new BtAppholder(mCxt);
        }
        // Bluetooth holder messages go to mEvtHandler, and from there to the current state.
        mBtAppHolder.setListner(mEvtHandler);
        mBtAppHolder.init(mAppMngr, mCxt);

        if (mRtpAppHolder == null) {
            mRtpAppHolder = new AudioRtpAppholder(mCxt);
        }
        mRtpAppHolder.setNativeInterface(this);
        mRtpAppHolder.init(mAppMngr, mCxt);

        if (mDapAppHolder == null) {
            mDapAppHolder = new DapAppholder(mCxt);
        }
        mDapAppHolder.init(mAppMngr, mCxt);
        mDapAppHolder.setNativeInterface(this);

        if (mCdbAppHolder == null) {
            mCdbAppHolder = new CdbAppholder(mCxt);
        }
        mSbpMngr = new SbpManager();
        mCdbAppHolder.init(mAppMngr, mCxt);
        mCdbAppHolder.setNativeInterface(this);

        AcsLog.d(TAG, "initMediaApps exit");
    }

    public AcsDeviceMngr getAcsDeviceMngr() {
        return mAcsDeviceMngr;
    }

    public TMSAppManager getTMSAppManager() {
        return mAppMngr;
    }

    public void nwkConnected(int status, Object obj) {
        // Posts TMS_ENG_NWK_EVT with arg1 set to -1, the status in arg2, and obj. INIT reacts by
        // rechecking its transition gates.
        mEvtHandler.obtainMessage(TMS_ENG_NWK_EVT, -1, status, obj).sendToTarget();
    }

    public static void postEventFromNative(Object tms_ref, int what, int arg1, int arg2, Object obj) {
        // Called from native code with the object passed to native_tms_setup. It forwards what,
        // arg1, arg2 and obj unchanged to mNativeHandler. The event is dropped if the engine has
        // been collected or if the handler does not exist yet or no longer exists.
        AcsLog.d(TAG, "TmsEngNativeEvtHandler.postEventFromNative() - Enter" + " - what:" + what);
        TmsEngine tmsEng = (TmsEngine) ((WeakReference) tms_ref).get();
        if (tmsEng == null) {
            AcsLog.d(TAG, "TmsEngNativeEvtHandler.postEventFromNative() - tmsEng is NULL");
            return;
        }
        if (tmsEng.mNativeHandler != null) {
            Message msg = tmsEng.mNativeHandler.obtainMessage(what, arg1, arg2, obj);
            tmsEng.mNativeHandler.sendMessage(msg);
        } else {
            AcsLog.e(TAG, "TmsEngNativeEvtHandler.postEventFromNative() - mNativeHandler is null");
        }
        AcsLog.d(TAG, "TmsEngNativeEvtHandler.postEventFromNative() - Exit");
    }

    /* This method reads the VNC configuration from the shared preferences */
    private void readConfig() {
        // Missing preferences default to "1", which gives landscape and strict. For example,
        // screen mode "2" gives portrait. An encoding value outside 1 to 3 keeps the previous
        // mode, which is None on a new engine.
        AcsLog.d(TAG, "TmsEngine.readConfig - Enter");

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mCxt);

        String vncOrientation = sp.getString("screen_mode_key", "1");
        if ("1".equals(vncOrientation)) {
            AcsLog.d(TAG, "TmsEngine.readConfig - NATIVE_VNC_PARAM_LANDSCAPE");
            mVncOrientation = NATIVE_VNC_PARAM_LANDSCAPE;
        } else {
            AcsLog.d(TAG, "TmsEngine.readConfig - NATIVE_VNC_PARAM_PORTRAIT");
            mVncOrientation = NATIVE_VNC_PARAM_PORTRAIT;
        }

        String vncEncodingMode = sp.getString("encoding_mode_key", "1");
        if ("1".equals(vncEncodingMode)) {
            AcsLog.d(TAG, "TmsEngine.readConfig - NATIVE_VNC_PARAM_ENCODING_STRICT");
            mVncEncodingMode = NATIVE_VNC_PARAM_ENCODING_STRICT;
        } else if ("2".equals(vncEncodingMode)) {
            AcsLog.d(TAG, "TmsEngine.readConfig - NATIVE_VNC_PARAM_ENCODING_PARTIAL");
            mVncEncodingMode = NATIVE_VNC_PARAM_ENCODING_PARTIAL;
        } else if ("3".equals(vncEncodingMode)) {
            AcsLog.d(TAG, "TmsEngine.readConfig - NATIVE_VNC_PARAM_ENCODING_NONE");
            mVncEncodingMode = NATIVE_VNC_PARAM_ENCODING_NONE;
        } else {
            AcsLog.d(TAG, "TmsEngine.readConfig - Uknown");
        }

        AcsLog.d(TAG, "TmsEngine.readConfig - Exit");
    }

    private void setParams() {
        // Called only from start() after mIpAddr is checked, so IpAddr is always set. Port is
        // fixed at 0 here; RUN later reads the actual VNC port back from native code.
        AcsLog.d(TAG, "TmsEngine.setParams(): Enter");
        readConfig();

        TmParams params = new TmParams();
        // Params common for all protocols
        params.set("IpAddr", mIpAddr);
        params.set("Port", 0);
        // VNC params
        params.set("Orientation", mVncOrientation);
        params.set("EncodingMode", mVncEncodingMode);

        AcsLog.d(TAG, "TmsEngine.setParams(): " + params.flatten());

        native_tms_setVncParams(params.flatten());
        AcsLog.d(TAG, "TmsEngine.setParams(): Exit");
    }

    private void stop() {
        // Runs teardown on a priority task and blocks the caller until onComplete fires or 2000 ms
        // pass. For example, a task that finishes at 300 ms ends the wait then, while one still
        // running at 2000 ms is left to finish on its own.
        AcsLog.d(TAG, "TmsEngine.stop() - Enter");
        final Object waitFor = new Object();
        // A one-element array lets the anonymous task set a flag that this method reads, because
        // captured locals must be effectively final.
        final boolean[] done = new boolean[1];
        ThreadTaskManager.executePriorityTask(new PriorityTask(0) {
            @Override
            public void run() {
                deinitMediaApps();
                if (mTMSServrDevc != null) {
                    AcsLog.d(TAG, "TmsEngine.deinit() - mTMSServrDevc stop called");
                    mTMSServrDevc.getClientProfileSrvc().setMLSessionEstablished(false);
                    mTMSServrDevc.stop();
                    mTMSServrDevc = null;
                }
                if (mUpnpCurrSettings != null) {
                    mUpnpCurrSettings.deinit();
                    mUpnpCurrSettings = null;
                }
                if (mTcpDapServer != null) {
                    mTcpDapServer.stopDapServer();
                    mTcpDapServer = null;
                }
                mTmReadSettings = null;
            }

            @Override
            public void onComplete() {
                AcsLog.d(TAG, "Task done");
                synchronized (waitFor) {
                    done[0] = true;
                    waitFor.notifyAll();
                }
            }
        });
        synchronized (waitFor) {
            try {
                long deadline = System.currentTimeMillis() + 2000;
                // The loop survives spurious wakeups by recomputing the remaining time. For
                // example, after a wakeup at 1500 ms with done still false, it waits 500 ms more.
                while (!done[0]) {
                    long left = deadline - System.currentTimeMillis();
                    if (left <= 0) {
                        break;
                    }
                    waitFor.wait(left);
                }
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the exception is only printed.
                e.printStackTrace();
            }
        }
        AcsLog.d(TAG, "stop() exit");
    }

    private int start() {
        // Does nothing unless BaseState.mConnected is set and an address is known, and returns 0
        // in every case. Ports come from preferences with defaults 10500, 10600, 9920 and 9980,
        // and parseInt throws NumberFormatException for non-numeric values.
        AcsLog.d(TAG, "TmsEngine.start() - Enter");
        if (BaseState.mConnected) {
            if (mIpAddr != null) {
                setParams();

                SharedPreferences sp = PreferenceManager
                        .getDefaultSharedPreferences(mCxt);
                String duId = sp.getString("rtp_server_self_port_key", "10500");
                String vuId = sp.getString("rtp_client_self_port_key", "10600");

                mTMSServrDevc.setRtpParams(mIpAddr, Integer.parseInt(duId), Integer.parseInt(vuId));
                // BT params are set only when a Bluetooth holder exists.
                if (mBtAppHolder != null)
                    mTMSServrDevc.setBtParams(mBtAppHolder);

                String dapPort = sp.getString("dap_self_port_key", "9920");
                mTMSServrDevc.setDapParams(mIpAddr, Integer.parseInt(dapPort));

                // A new DAP server is created on every start, in place of the previous one.
                // TMS_CALL_START_DAP reuses it instead of creating another.
                if (mTcpDapServer != null) {
                    // The previous server is stopped before the new one starts.
                    mTcpDapServer.stopDapServer();
                }
                mTcpDapServer = new TcpDapServer(mCxt);
                mTcpDapServer.startDapServer(mIpAddr, Integer.parseInt(dapPort));

                AcsLog.d(TAG, "TmsEngine.handleNwkEvt():starting UPNP");

                String cdbPort = sp.getString("cdb_self_port_key", "9980");
                mTMSServrDevc.setCdbParams(mIpAddr, Integer.parseInt(cdbPort));

                mTMSServrDevc.setModelName();
            }
            AcsLog.d(TAG, "Engine started successfully");
        }
        AcsLog.d(TAG, "TmsEngine.start() - Exit");
        return 0;
    }

    public void setVNCenable(boolean val) {
        // Posted to the engine thread; only RUN passes it to native code, as 1 or 0.
        AcsLog.i(TAG, " TmsEngine.setVNCenable() ");
        mEvtHandler.obtainMessage(TMS_CALL_NATIVE_SET_VNC_ENABLE, (val) ? 1 : 0, 0, null)
                .sendToTarget();
    }

    public void sendAppCntxtInfo(String cntxtInfo) {
        AcsLog.i(TAG, " TmsEngine.sendAppCntxtInfo() ");
        // Removing pending messages first replaces an unsent or retrying context with this one.
        mEvtHandler.removeMessages(TMS_CALL_NATIVE_SEND_APP_CTX);
        mEvtHandler.obtainMessage(TMS_CALL_NATIVE_SEND_APP_CTX, 0, 0, cntxtInfo).sendToTarget();
    }

    public void cdbStart(int id) {
        // Requires mSbpMngr from initMediaApps; the id is passed together with the current
        // address.
        mSbpMngr.launchCdb(mIpAddr, id);
    }

    public void cdbStop() {
        mSbpMngr.stopCdb();
    }

    public void startDisplayService(boolean hasVncApp, boolean carmodeInstall) {
        mEvtHandler.obtainMessage(TMS_ENG_START_DISPLAY_SERVICE, (hasVncApp) ? 1 : 0,
                (carmodeInstall) ? 1 : 0).sendToTarget();
    }

    public void dapStart() {
        waitForCmdToExec(TMS_CALL_START_DAP);
    }

    private void waitForCmdToExec(final int cmd) {
        // Posts cmd and blocks until mExecuted is set. The command runs on the engine thread, so
        // this must be called from another thread. It returns after RUN handles the DAP command or
        // after deinitMediaApps wakes it. Posting while holding the lock prevents the handler from
        // setting mExecuted before it is cleared here.
        synchronized (mLockWait) {
            try {
                mExecuted = false;
                mEvtHandler.obtainMessage(cmd).sendToTarget();
                AcsLog.d(TAG, "Wait for Dap server cmd");
                while (!mExecuted) {
                    mLockWait.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void dapStop() {
        waitForCmdToExec(TMS_CALL_STOP_DAP);
    }

    public boolean getNotificationStatus() {
        // Reports support only while settings exist, that is, between initInternal and stop; the
        // support check itself is static.
        boolean isSupported = false;
        if (mTmReadSettings != null) {
            isSupported = TmReadSettings.isNotificationSupported();
        }
        return isSupported;
    }

    // Records the microphone and voice status from the given params
    public void setMicrophoneOpen(String params) {
        // Only a value of exactly 1 counts as on. The comparison below writes both fields together
        // and leaves them unchanged when neither differs.
        boolean NewIsMicOpen = false;
        boolean NewIsVoiceEnabled = false;
        TmParams tmparams = new TmParams();
        tmparams.unflatten(params);

        NewIsMicOpen = (tmparams.getInt("micstatus") == 1) ? true : false;
        NewIsVoiceEnabled = (tmparams.getInt("voicestatus") == 1) ? true : false;

        if (IsMicOpen != NewIsMicOpen || IsVoiceEnabled != NewIsVoiceEnabled) {
            IsMicOpen = NewIsMicOpen;
            IsVoiceEnabled = NewIsVoiceEnabled;
        }
    }

    public boolean isCarmodeWorking() {
        return mIsCarmodeWorking;
    }

    public TMServerDevice getmTMSServrDevc() {
        return mTMSServrDevc;
    }

    public void rtpServerStart(String id) {
        native_tms_rtpServer_start(id);
    }

    public void rtpServerStop() {
        native_tms_rtpServer_stop();
    }

    public void rtpClientStart(String id) {
        native_tms_rtpClient_start(id);
    }

    public void rtpClientStop() {
        native_tms_rtpClient_stop();
    }

    public void setRtpParams(String params) {
        // Only 1 counts as RTP client support in isSupportRtpClient; the unparsed string is passed
        // to native code as given.
        TmParams tmparams = new TmParams();
        tmparams.unflatten(params);

        mSupportRTPClient = tmparams.getInt("UseRTPClient");
        native_tms_setRtpParams(params);
    }

    public boolean isSupportRtpClient() {
        return (mSupportRTPClient == 1);
    }

    public void startTMSServerDevforWFD(boolean deferSSDPAliveSending) {
        // Starts the server device only for a "wfd" presentation and only when the device exists;
        // VNC sessions start it in RUN instead. It reads mUpnpCurrSettings, which initInternal
        // sets before creating the device.
        if (mTMSServrDevc != null) {
            AcsLog.d(TAG, "TmsEngine.handleMessage(): mTMSServrDevc is not null ");
            if ("wfd".equals(mUpnpCurrSettings.getPresentation())) {
                AcsLog.d(TAG, "TmsEngine.startTMSServerDevforWFD deferSSDPAlive "
                        + deferSSDPAliveSending);
                mTMSServrDevc.setDeferSSDPalive(deferSSDPAliveSending);
                mTMSServrDevc.start();
                mTMSServrDevc.initStateVars();
            }
        }
    }

    public void terminateCurrentSession() {
        AcsLog.d(TAG, "terminateCurrentSession enter");
        // Broadcasts the dismiss action with IS_DISCONNECT set, then sends message 2 to the app
        // state handler.
        Intent intent = new Intent("com.samsung.android.drabefen.action.DISMISS_BLACK_SCREEN");
        // Passing disconnect boolean as true
        intent.putExtra("IS_DISCONNECT", true);
        mCxt.sendBroadcast(intent);
        mAppStateHandler.obtainMessage(2).sendToTarget();
    }

    public void terminateVNCSession() {
        // Handled only by RUN, which calls native_tms_terminatVNC.
        AcsLog.d(TAG, "terminateVNCSession enter");
        mEvtHandler.obtainMessage(TMS_CALL_NATIVE_TERMINATE_VNC).sendToTarget();
        AcsLog.d(TAG, "terminateVNCSession exit");
    }

    public void setAppStateHandler(Handler mAppStateHandler) {
        this.mAppStateHandler = mAppStateHandler;
    }

    // Set all the lists
    public void setAllowedAppList(ArrayList<String> restrictedAppList,
            ArrayList<String> nonRestrictedAppList) {
        // Wraps both lists in one object and sends it as message 22 to the app state handler; the
        // lists themselves are passed by reference.
        TM_Constants.ImmersiveModeAppLists list = new TM_Constants.ImmersiveModeAppLists();
        list.restrictedAppList = restrictedAppList;
        list.nonRestrictedAppList = nonRestrictedAppList;
        Message msg = mAppStateHandler.obtainMessage();
        msg.what = 22;
        msg.obj = list;
        msg.sendToTarget();
    }
}
