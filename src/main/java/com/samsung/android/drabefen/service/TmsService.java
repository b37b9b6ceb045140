/*
 * Runs the connection session as an Android service and reports its state to bound clients.
 * Clients bind with one of three intent actions and get a messenger backed by IncomingHandler or
 * one of two manager binders. A start request first checks a stored certificate flag; if
 * certificates are missing it shows a download overlay instead of starting. Otherwise
 * onStartCommand creates the service manager and AppStateHandler, calls start() and posts
 * TMINIT_SERVICE. AppStateHandler then moves mState from DISCONNECTED to CONNECTING to CONNECTED
 * and back, and teardown runs deinit() and then destroy_2(), which either restarts a deferred
 * start or stops the service.
 */
package com.samsung.android.drabefen.service;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SemSystemProperties;
import android.support.v4.app.JobIntentService;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.samsung.android.app.drabefen.R;
import com.samsung.android.drabefen.acms.api.AcmsJobIntentService;
import com.samsung.android.drabefen.upnpdevice.DrabeFenDbViewerMngr;
import com.samsung.android.drabefen.upnpdevice.DrabeFenManager;
import com.samsung.android.drabefen.upnpdevice.UpnpCurrentSessionSettings;
import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.android.drabefen.util.CarmodeInstallEventBus;
import com.samsung.android.drabefen.util.ExternalComponentsListener;
import com.samsung.android.drabefen.util.TM_Constants;
import com.samsung.android.drabefen.util.TmsDapServer;
import com.samsung.context.sdk.samsunganalytics.Configuration;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicInteger;

public class TmsService extends Service {
    public static final String TAG = "TMSSvc";
    /**
     * Created by start() with AppStateHandler as its state handler; deinit() unregisters its
     * receiver, detaches the handler and nulls it, so the next start() builds a new one.
     */
    public UsbNwkUtility mUsbNwkUtility;
    /**
     * Set by start() and cleared by deinit() and TM_DESTROY_SERVICE; while it is true,
     * onStartCommand and startService() skip start() and the init message.
     */
    public boolean isStartServiceCalled;
    public AppStateHandler mAppStateHandler;
    public TmsSvcManager mSvcManager;
    public AlertDialog alert;
    public static final int DISPLAY_SERVICE_ID = 1;
    /**
     * True from the moment a connected session begins teardown until destroy_2() runs. While it is
     * set, onStartCommand and TMINIT_SERVICE only record a pending start.
     */
    public boolean isDeinitInProgress = false;
    /**
     * Records a start that arrived during teardown; destroy_2() consumes it by restarting the
     * service instead of stopping it.
     */
    public boolean isInitPending = false;
    public NotificationManager mNotificationManager = null;
    public static final int ML_ERROR = 21;
    public static final int ML_ERR_NO_ML_DEV_FOUND = -2;
    public static final int ML_ERR_NO_ML_PEER_FOUND = -4;
    public static final int ML_STATE_DISCONNECTED = 0;
    public static final int ML_STATE_CONNECTING = 1;
    public static final int ML_STATE_CONNECTED = 2;
    public static final String DRABEFEN_TM_SERVICE_INTENT = "com.samsung.android.drabefen.service.TMS_SERVICE_ACTION";
    public static final String DRABEFEN_DBVIEWER_SERVICE_INTENT = "com.samsung.android.drabefen.Dbviewer";
    public static final String DRABEFEN_RETRY_DAP_CERT_DOWNLOAD = "com.samsung.android.drabefen.Retry_DAP";
    /**
     * Holds ML_STATE_DISCONNECTED, ML_STATE_CONNECTING or ML_STATE_CONNECTED; compareAndSet guards
     * the DISCONNECTED to CONNECTING and CONNECTING to CONNECTED steps, so a repeated or
     * out-of-order event does not move the state twice.
     */
    public AtomicInteger mState = new AtomicInteger(0);
    /**
     * Starts equal to ML_OVER_USB_VNC, which makes TMINIT_SERVICE select the "vnc" presentation.
     */
    public int mMode = 6;

    public static final int ML_OVER_USB_VNC = 6;
    public static final int ML_CLIENT_CONNECTED = 12;
    public static final int ML_CLIENT_DISCONNECTED = 13;
    public static final int ML_SERVER_DISCONNECT = 14;
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_SERVICE_STARTED = 3;
    public static final int MSG_SERVICE_STOPPED = 4;
    public static final int MSG_GET_ML_STATE = 5;
    public static final int MSG_CURRENT_ML_STATE = 6;
    public static final int MSG_STOP_CONNECTION = 7;

    public static final int MSG_SELF_NOTIFY_DISPLAY_TO_STOP = 21;
    public static final int MSG_SELF_NOTIFY_ML_STATE = 22;
    public static final int MSG_SERVICE_PRIORITY_UP = 30;

    public static final int MSG_NOTIFY_TMDISPLAY_INITED = 31;
    public static final int MSG_NOTIFY_ASPECT_RATIO_READY = 32;
    public static final int MSG_CARMODE_SETUPWIZARD_FINISHED = 33;
    public static final int MSG_DISABLE_MIRORLINK_UI_CONCEPT = 34;
    /**
     * Job id used both times certificate fetching enqueues the app check work with
     * JobIntentService.
     */
    public final int JOB_ID = 9999;

    /**
     * Client messengers keyed by the id each client sends in arg1; DISPLAY_SERVICE_ID is the
     * display client, which gets the setup-wizard event and whose unregistering ends the session.
     */
    public SparseArray<Messenger> mBoundServices = new SparseArray<Messenger>(3);
    /**
     * Subscription made by init() and disposed in deinit(); each init() replaces it.
     */
    public Disposable mDisposable = null;

    public DrabeFenManager mDrabefenManager;
    public DrabeFenDbViewerMngr mDrabefenDbViewerManager;
    public View mDialogView;
    public TmsDapServer mTmsDapServer;
    public DapCallback mDapCallback;
    /**
     * Set only through DapCallback; while true, onStartCommand returns at once and no second fetch
     * is launched.
     */
    public boolean mFetchingCerts;

    /**
     * Callback for Dap certificate provide
     */
    public interface DapCallback {
        /**
         * Called with true while the certificate fetch runs and false when it ends; the service
         * stores the value in mFetchingCerts.
         */
        void callback(boolean fetching);
    }

    /**
     * Serves the messenger returned for DRABEFEN_TM_SERVICE_INTENT and also receives the service's
     * own notifications sent through mMessenger. The no-argument Handler binds to the looper of
     * the thread that builds the service, which is the main thread, so client messages and
     * AppStateHandler work are handled one at a time.
     */
    class IncomingHandler extends Handler {
        public IncomingHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    AcsLog.d(TAG, "MSG_REGISTER_CLIENT:" + msg.arg1);
                    // A second registration with the same arg1 replaces the earlier messenger. The
                    // reply tells the client whether the session interface name contains "wlan"
                    // (1) or not (0).
                    mBoundServices.put(msg.arg1, msg.replyTo);
                    try {
                        int isWlanON = UpnpCurrentSessionSettings.getUpnpCurrentSessionSettings().getInterface().contains("wlan") ? 1 : 0;
                        msg.replyTo.send(Message.obtain(null, MSG_SERVICE_STARTED, isWlanON, 0));
                    } catch (RemoteException e) {
                        AcsLog.d(TAG, "RemoteException : " + e);
                    }
                    break;
                case MSG_UNREGISTER_CLIENT:
                    AcsLog.d(TAG, "MSG_UNREGISTER_CLIENT" + msg.arg1);
                    // Removing the display client ends the session: a deinit is posted and the
                    // external components listener is released, even if the state is already
                    // DISCONNECTED.
                    mBoundServices.remove(msg.arg1);
                    if (msg.arg1 == DISPLAY_SERVICE_ID) {
                        if (mAppStateHandler != null) {
                            mAppStateHandler.obtainMessage(AppStateHandler.TM_DEINIT_SERVICE).sendToTarget();
                        }
                        ExternalComponentsListener.getInstance().release();
                    }

                    break;
                case MSG_GET_ML_STATE:
                    try {
                        int isWlanON = 0;
        
                        AcsLog.d(TAG, "MSG_GET_ML_STATE:" + UpnpCurrentSessionSettings.getUpnpCurrentSessionSettings().getInterface());
                        // Unlike registration, state reports treat Wi-Fi as on only when the
                        // interface name is exactly "wlan0"; for example "wlan1" yields 0 here but
                        // 1 in the registration reply.
                        isWlanON = UpnpCurrentSessionSettings.getUpnpCurrentSessionSettings().getInterface().equals("wlan0") ? 1 : 0;
        
                        // The reply goes to the messenger registered under arg1, not to
                        // msg.replyTo, so an unregistered caller gets no answer.
                        Messenger msend = mBoundServices.get(msg.arg1);
                        if (msend != null) {
                            msend.send(Message.obtain(null, MSG_CURRENT_ML_STATE, mState
                                                      .get(), isWlanON));
                        }
                    } catch (RemoteException e) {
                        AcsLog.d(TAG, "RemoteException : " + e);
                    }
                    break;
                case MSG_STOP_CONNECTION:
                    AcsLog.d(TAG, "quick setting stopping ongoing connection");
                    if (mAppStateHandler != null) {
                        mAppStateHandler.obtainMessage(ML_SERVER_DISCONNECT).sendToTarget();
                    }
                    break;
                case MSG_SELF_NOTIFY_ML_STATE:
                    // Sends MSG_CURRENT_ML_STATE with arg1 = mState and arg2 = Wi-Fi flag to every
                    // registered client. A RemoteException from one client ends the loop, so
                    // clients after it in the array miss this update.
                    int size = mBoundServices.size();
                    try {
                        AcsLog.d(TAG, "MSG_SELF_NOTIFY_ML_STATE:" + UpnpCurrentSessionSettings.getUpnpCurrentSessionSettings().getInterface());
                        boolean wlanOn = UpnpCurrentSessionSettings.getUpnpCurrentSessionSettings().getInterface().equals("wlan0");
                        int isWlanON = wlanOn ? 1 : 0;
                        for (int i = 0; i < size; i++) {
                            mBoundServices.valueAt(i).send(Message.obtain(null, MSG_CURRENT_ML_STATE, mState.get(), isWlanON));
                        }
                    } catch (RemoteException e) {
                        AcsLog.d(TAG, "RemoteException : " + e);
                    }
                    break;
                case MSG_SELF_NOTIFY_DISPLAY_TO_STOP:
                    try {
                        // Tells every client the service has stopped; the finally block drops the
                        // display client even if a send failed, so it must register again after a
                        // restart.
                        for (int i = 0, len = mBoundServices.size(); i < len; i++) {
                            mBoundServices.valueAt(i).send(Message.obtain(null, MSG_SERVICE_STOPPED, 0, 0));
                        }
                    } catch (RemoteException e) {
                        AcsLog.d(TAG, "RemoteException : " + e);
                    } finally {
                        mBoundServices.remove(DISPLAY_SERVICE_ID);
                    }
                    break;
                case MSG_SERVICE_PRIORITY_UP:
                    AcsLog.d(TAG, "MSG_SERVICE_PRIORITY_UP");
                    // Builds a notification channel and a minimal notification and promotes the
                    // service to the foreground under DISPLAY_SERVICE_ID; deinit() undoes this
                    // with stopForeground(true) and cancel(1).
                    String app_name = getApplicationContext().getString(com.samsung.mlupnp.R.string.app_name);
                    int IMPORTANCE_DEFAULT = NotificationManager.IMPORTANCE_DEFAULT;
                    NotificationChannel mNotificationChannel = new NotificationChannel("DrabeFen", app_name, IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(mNotificationChannel);
                    Notification.Builder builder = new Notification.Builder(getApplicationContext(), "DrabeFen");
                    builder.setContentTitle("DrabeFen")
                        .setChannelId("DrabeFen");
                    Notification mNormalNotification = builder.build();
                    mNormalNotification.flags = Notification.FLAG_AUTO_CANCEL;
                    startForeground(DISPLAY_SERVICE_ID, mNormalNotification);
                    break;
                case MSG_NOTIFY_TMDISPLAY_INITED:
                    // Both display notifications are forwarded unchanged to the external
                    // components listener as latch events.
                    ExternalComponentsListener.getInstance().event(ExternalComponentsListener.LATCHSTATE.MSG_NOTIFY_TMDISPLAY_INITED);
                    break;
                case MSG_NOTIFY_ASPECT_RATIO_READY:
                    ExternalComponentsListener.getInstance().event(ExternalComponentsListener.LATCHSTATE.MSG_NOTIFY_ASPECT_RATIO_READY);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Drives the session state machine. It is fed by onStartCommand, destroy_2(), the USB utility
     * and the service manager, and is built on the main thread. Work that must follow the current
     * message is posted rather than called directly, so posted deinit and init messages run after
     * the current one returns.
     */
    public class AppStateHandler extends Handler {
        public static final int TMINIT_SERVICE = 1;
        public static final int TM_DEINIT_SERVICE = 2;
        public static final int TM_DESTROY_SERVICE = 3;
        public static final int TM_NWK_CONNECTED = 4;
        public static final int TM_DEININT_TIMEOUT = 5;
        /**
         * Limit for teardown; if TM_DESTROY_SERVICE does not arrive within 15000 ms of a deinit,
         * TM_DEININT_TIMEOUT kills the process.
         */
        public static final int TMS_ENG_TIMEOUT_MILLISECONDS = 15000;
        public UpnpCurrentSessionSettings mCurrentSettings;

        public int getMode() {
            return mMode;
        }

        /**
         * A network-connected message held back until init has run; TMINIT_SERVICE delivers it and
         * clears it, and TM_DESTROY_SERVICE discards it.
         */
        public Message msgDelayedNwkConnected = null;

        @Override
        public void handleMessage(Message msg) {
            AcsLog.d(TAG, "AppStateHandler.handleMessage() - Enter - msg.what:" + msg.what);
            // Settings are fetched again for every message so each case sees the current session
            // settings object.
            mCurrentSettings = UpnpCurrentSessionSettings.getUpnpCurrentSessionSettings();
            switch (msg.what) {
                // Message codes are local to this handler; 22 here sets the allowed app list and
                // is unrelated to IncomingHandler's 22.
                case 10:
                {
                    AcsLog.d(TAG, "TM_Constants.START_DISPLAY");
                    break;
                }
                case 22:
                {
                    AcsLog.d(TAG, "ML_SET_ALLOWED_APP_LIST");
                    // The sender must put a TM_Constants.ImmersiveModeAppLists in msg.obj; any
                    // other type fails the cast.
                    TM_Constants.ImmersiveModeAppLists applist = (TM_Constants.ImmersiveModeAppLists) msg.obj;
                    getDrabeFenManager().setAllowedAppList(applist.restrictedAppList, applist.nonRestrictedAppList);
                    break;
                }
                case TMINIT_SERVICE:
                    AcsLog.d(TAG, "TmsService.AppStateHandler - TMInitService");
                    // An init that arrives during deinit is deferred. destroy_2() replays
                    // TMINIT_SERVICE once the flag clears.
                    if (isDeinitInProgress) {
                        AcsLog.d(TAG, "Deinit in progress. moving start to pending state");
                        isInitPending = true;
                    } else {
                        AcsLog.d(TAG, "Can start service normally. No deinit in progress");
                        // A new start cancels a pending deinit watchdog so the process is not
                        // killed during the new session.
                        removeMessages(TM_DEININT_TIMEOUT);
                        isInitPending = false;
                        if (mMode == ML_OVER_USB_VNC) {
                            mCurrentSettings.setPresentation("vnc");
                        }
                        init();
                        // Only a DISCONNECTED state moves to CONNECTING; if the state is already
                        // CONNECTING or CONNECTED, it is left as is.
                        if (mState.compareAndSet(ML_STATE_DISCONNECTED, ML_STATE_CONNECTING)) {
                            AcsLog.d(TAG, "ML_STATE_CONNECTING");
                        }
                        // Replayed after init() so the connected event reaches a fully initialised
                        // manager.
                        if (msgDelayedNwkConnected != null) {
                            msgDelayedNwkConnected.sendToTarget();
                            msgDelayedNwkConnected = null;
                        }
                    }
                    break;
                
                case TM_DEINIT_SERVICE:
                {
                    if (mState.get() == ML_STATE_CONNECTED) {
                        // The deinit-in-progress flag is raised only from the CONNECTED state.
                        // While it is set, start requests are parked in isInitPending and replayed
                        // by destroy_2().
                        isDeinitInProgress = true;
                    }
                    // The watchdog is armed before deinit() runs; only TM_DESTROY_SERVICE or a new
                    // TMINIT_SERVICE removes it.
                    sendMessageDelayed(Message.obtain(this, TM_DEININT_TIMEOUT), TMS_ENG_TIMEOUT_MILLISECONDS);
                    deinit();
                }
                break;
                case TM_DESTROY_SERVICE:
                    AcsLog.d(TAG, "TmsService.AppStateHandler - TMDestroyService");
                    // Final step of teardown: the watchdog is cancelled and start state cleared
                    // before destroy_2() decides between restart and stop.
                    removeMessages(TM_DEININT_TIMEOUT);
                    msgDelayedNwkConnected = null;
                    isStartServiceCalled = false;
                    destroy_2();
                    break;
                case TM_NWK_CONNECTED:
                    AcsLog.d(TAG, "TmsService.AppStateHandler - TM NWK Connected");
                    // Sets CONNECTED without a compare, from any state, unlike
                    // ML_CLIENT_CONNECTED.
                    mState.set(ML_STATE_CONNECTED);
                    try {
                        // Goes through the service's own messenger so IncomingHandler broadcasts
                        // the new state to all clients.
                        mMessenger.send(Message.obtain(null, MSG_SELF_NOTIFY_ML_STATE));
                    } catch (RemoteException e) {
                        AcsLog.d(TAG, "RemoteException : " + e);
                    }
                    if (mSvcManager != null) {
                        mSvcManager.notifyConnected(msg.arg1, msg.obj);
                    }
                    break;
                case TM_DEININT_TIMEOUT:
                    AcsLog.d(TAG, "Timeout occured for deinit");
                    // Teardown did not finish in time, so the whole process is ended.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    break;
                case ML_OVER_USB_VNC:
                    break;
                case ML_CLIENT_CONNECTED:
                {
                    // Accepted only from CONNECTING; for example a second ML_CLIENT_CONNECTED
                    // finds CONNECTED, fails the compare and is only logged.
                    if (mState.compareAndSet(ML_STATE_CONNECTING, ML_STATE_CONNECTED)) {
                        AcsLog.d(TAG, "mMode" + mMode);
                        try {
                            mMessenger.send(Message.obtain(null, MSG_SELF_NOTIFY_ML_STATE));
                        } catch (RemoteException e) {
                            AcsLog.d(TAG, "RemoteException : " + e);
                        }
                        if (mDrabefenManager != null) {
                            mDrabefenManager.notifyMLConnected();
                        }
                    } else {
                        AcsLog.e(TAG, "ERROR CONNECTED- In wrong state:" + mState.get());
                    }
                    break;
                }

                case ML_CLIENT_DISCONNECTED:
                    AcsLog.d(TAG, "CLIENT_DISCONNECTED");
                    // fall through
                case ML_SERVER_DISCONNECT:
                {
                    AcsLog.d(TAG, "SERVER DISCONNECT mState.get()" + mState.get());
                    // A disconnect while already DISCONNECTED does nothing, so duplicate client
                    // and server disconnects run teardown once.
                    if (mState.get() != ML_STATE_DISCONNECTED) {
                        if (mState.get() == ML_STATE_CONNECTED) {
                            isDeinitInProgress = true;
                        }
                        // The flag is raised here because the state is set to DISCONNECTED before
                        // the posted deinit runs, and the TM_DEINIT_SERVICE case would then see
                        // DISCONNECTED and not raise it.
                        Message message = obtainMessage();
                        message.what = TM_DEINIT_SERVICE;
                        sendMessage(message);
                        mState.set(ML_STATE_DISCONNECTED);
                        try {
                            mMessenger.send(Message.obtain(null, MSG_SELF_NOTIFY_ML_STATE));
                        } catch (RemoteException e) {
                            AcsLog.d(TAG, "RemoteException : " + e);
                        }
                        if (mDrabefenManager != null) {
                            mDrabefenManager.notiyMLDisconnected();
                        }
                    }
                    break;
                }
                case ML_ERROR:
                    AcsLog.d(TAG, "Got ML_ERROR: " + msg.arg1);
                    // The manager hears every error, even when no session is active; only the
                    // steps after this depend on the state.
                    if (mDrabefenManager != null) {
                        mDrabefenManager.notifyMLError(msg.arg1);
                    }
                    if (mState.get() == ML_STATE_DISCONNECTED) {
                        return;
                    }
                    switch (msg.arg1) {
                        // Device-not-found and peer-not-found errors return early, leaving both
                        // the state and the session untouched; for example arg1 = -4 while
                        // CONNECTING stays CONNECTING.
                        case ML_ERR_NO_ML_DEV_FOUND:
                        case ML_ERR_NO_ML_PEER_FOUND:
                            return;
                        default:
                            if (mState.get() == ML_STATE_CONNECTED) {
                                isDeinitInProgress = true;
                            }
                            Message message = obtainMessage();
                            message.what = TM_DEINIT_SERVICE;
                            sendMessage(message);
                    }
                    // Any other error posts a deinit and marks the session DISCONNECTED, the same
                    // as a disconnect but without notifying clients.
                    mState.set(ML_STATE_DISCONNECTED);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Initialises the service manager and subscribes to install events, forwarding only
     * SETUPWIZARD_FINISHED to the display client, if one is registered. Runs from TMINIT_SERVICE.
     */
    private synchronized void init() {
        AcsLog.d(TAG, "TmsService.init() - enter");
        if (mSvcManager != null) {
            mSvcManager.init();
        }
        CarmodeInstallEventBus carmodeInstallEventBus = CarmodeInstallEventBus.getInstance();
        carmodeInstallEventBus.init();
        // The subscription reads mBoundServices when the event arrives, so a display client that
        // registers later still gets it.
        mDisposable = carmodeInstallEventBus.getBusObservable().subscribe(state -> {
            if (state == CarmodeInstallEventBus.CARMODE_INSTALL_EVENT.SETUPWIZARD_FINISHED) {
                AcsLog.d(TAG, "INSTALING_STATE_FINISHED");
                Messenger mService = mBoundServices.get(DISPLAY_SERVICE_ID);
                if (mService != null) {
                    mService.send(Message.obtain(null, MSG_CARMODE_SETUPWIZARD_FINISHED, 0, 0));
                }
            }

        });
    }

    /**
     * Releases what init() and start() set up: leaves the foreground, cancels notification 1,
     * deinitialises the service manager, drops the USB utility and disposes the subscription. The
     * manager object itself is kept until destroy_2() cleans it.
     */
    private synchronized void deinit() { //Deinit all stuff
        AcsLog.d(TAG, "TmsService.deinit() - enter");
        stopForeground(true);
        if (mNotificationManager != null) {
            mNotificationManager.cancel(1);
        }
        if (mSvcManager != null) {
            AcsLog.d(TAG, "TmsService.deinit() - mSvcManager.deinit");
            mSvcManager.deinit();
        }
        if (mUsbNwkUtility != null) {
            mUsbNwkUtility.unregisterUSBReceiver();
            mUsbNwkUtility.setStateHandler(null);

            mUsbNwkUtility = null;
        }
        // Cleared so a later start request runs start() again and builds a new USB utility.
        isStartServiceCalled = false;
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        AcsLog.d(TAG, "TmsService.deinit() - exit");
    }

    /**
     * Finishes teardown after TM_DESTROY_SERVICE. If a start was deferred while teardown ran, it
     * rebuilds the manager and handler and reposts TMINIT_SERVICE; otherwise it tells clients the
     * service stopped, resets the state and stops the service.
     */
    private void destroy_2() { //Set everything for deletion
        AcsLog.d(TAG, "TmsService.destroy() - Enter");
        AcsLog.d(TAG, "TmsService.destroy() - Enter mSvcManager cleaned");
        if (mSvcManager != null) {
            mSvcManager.clean();
            mSvcManager = null;
        }
        // Cleared before the pending check so the reposted TMINIT_SERVICE is not deferred again.
        isDeinitInProgress = false;
        if (isInitPending) {
            AcsLog.d(TAG, "Is pending is set to true. service can start now");
            isInitPending = false;
            startService();
            if (mAppStateHandler != null) {
                mAppStateHandler.obtainMessage(AppStateHandler.TMINIT_SERVICE).sendToTarget();
            }
        } else {
            try {
                // Sent through the own messenger, so clients are told to stop after this method
                // returns and the display client is removed afterwards.
                mMessenger.send(Message.obtain(null, MSG_SELF_NOTIFY_DISPLAY_TO_STOP, 0, 0));
            } catch (RemoteException e) {
                AcsLog.d(TAG, "RemoteException : " + e);
            }
            mState.set(ML_STATE_DISCONNECTED);
            AcsLog.d(TAG, "Calling stop self");
            stopSelf();
        }
        AcsLog.d(TAG, "TmsService.destroy() - Exit");
    }


    /**
     * Each action returns a different binder: the two managers, which are initialised on every
     * bind, or the client messenger. An intent that is null or has an unknown action gets null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        AcsLog.d(TAG, "TmsService.onBind()- Enter");
        if (intent != null) {
    
            if ("com.samsung.android.DRABEFEN_SERVICE".equals(intent.getAction())) {
                AcsLog.d(TAG, "Bind intent is for Drabefen manager");
                return getDrabeFenManager();
            }
    
            if (DRABEFEN_DBVIEWER_SERVICE_INTENT.equals(intent.getAction())) {
                AcsLog.d(TAG, "Bind intent is for Drabefen DbViewer manager");
                return getDrabeFenDbViewerMngr();
            }
    
            if (DRABEFEN_TM_SERVICE_INTENT.equals(intent.getAction())) {
                AcsLog.d(TAG, "Bind intent is for TMS Service");
                return mMessenger.getBinder();
            }
        }
        AcsLog.d(TAG, "TmsService.onBind()- Exit");
        return null;

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with decrementCounter in onDestroy.
        TMProcessMonitor.incrementCounter();
        AcsLog.d(TAG, "TmsService.onCreate() - Enter");
        AcsLog.d("TMSSvc", "Incremented monitor value ");
        isStartServiceCalled = false;
        isDeinitInProgress = false;
        isInitPending = false;
        alert = null;
        mDialogView = null;
        mDapCallback = null;
        mFetchingCerts = false;
        mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        AcsLog.d(TAG, "TmsService.onCreate() - Exit");
        // Analytics is configured on each service creation with the tracking id, version and
        // automatic device id.
        SamsungAnalytics.setConfiguration(getApplication(),
                new Configuration()
                        .setTrackingId("YOUR_TRACKING_ID")
                        .setVersion("0.1")
                        .enableAutoDeviceId());
    }

    /**
     * Stops the logger, clears both handler queues so no posted message runs after teardown,
     * deinitialises both managers and drops all client messengers. The monitor's kill call comes
     * last, after super.onDestroy().
     */
    @Override
    public void onDestroy() {
        AcsLog.d(TAG, "TmsService.onDestroy() - Enter");
        AcsLog.stopLogger();
        UpnpCurrentSessionSettings.getUpnpCurrentSessionSettings().deinit();
        if (mAppStateHandler != null) {
            // AppStateHandler is nulled but IncomingHandler is kept, because mMessenger wraps it
            // and is final.
            mAppStateHandler.removeCallbacksAndMessages(null);
            mAppStateHandler = null;
        }
        if (mIncomingHandler != null) {
            mIncomingHandler.removeCallbacksAndMessages(null);
        }
        if (mDrabefenManager != null) {
            mDrabefenManager.deinit();
        }
        mDrabefenManager = null;
        if (mDrabefenDbViewerManager != null) {
            mDrabefenDbViewerManager.deinit();
        }
        mDrabefenDbViewerManager = null;
        mBoundServices.clear();
        TMProcessMonitor.decrementCounter();
        AcsLog.d("TMSSvc", "Decremented monitor value ");
        AcsLog.d(TAG, "TmsService.onDestroy() - Exit");
        super.onDestroy();
        TMProcessMonitor.killTMServiceProcess();
    }

    /**
     * Reached because onUnbind returns true; the getters re-run init() on managers that onUnbind
     * deinitialised.
     */
    @Override
    public void onRebind(Intent intent) {
        AcsLog.d(TAG, "On rebind Enter");
        if (intent != null) {
            if ("com.samsung.android.DRABEFEN_SERVICE".equals(intent.getAction())) {
                AcsLog.d(TAG, "Re Bind intent is for Drabefen manager");
                getDrabeFenManager();
            }
            if (DRABEFEN_DBVIEWER_SERVICE_INTENT.equals(intent.getAction())) {
                AcsLog.d(TAG, "Re Bind intent is for Drabefen DbViewer manager");
                getDrabeFenDbViewerMngr();
            }
        }
        super.onRebind(intent);

    }

    /**
     * Decides what one start request does: it is deferred during teardown, ignored during a
     * certificate fetch, handled as a certificate retry, turned into a download prompt when
     * certificates are missing, or else starts a session. Every path returns START_NOT_STICKY, so
     * the system does not restart the service with a null intent after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        
        AcsLog.d(TAG, "TmsService.onStartCommand() - Enter startId= " + startId);
        // Deinit is still running, so this start is remembered in isInitPending and replayed when
        // destroy_2() completes.
        if (isDeinitInProgress) {
            AcsLog.d(TAG, "Deinit in progress. Not starting the service");
            isInitPending = true;
            return START_NOT_STICKY;
        }

        // Start requests are dropped, not queued, while certificates download; the caller must ask
        // again.
        if (mFetchingCerts) {
            AcsLog.d(TAG, "Downloading DAP in progress. Not starting the service");
            return START_NOT_STICKY;
        }

        if (intent != null) {
            // A retry request only starts a certificate fetch. It never starts a DrabeFen
            // session.
            if (DRABEFEN_RETRY_DAP_CERT_DOWNLOAD.equals(intent.getAction())) {
                // Retry path: with no active or connecting network, only a toast is shown.
                ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                boolean dataConnected = false;

                if (info != null) {
                    dataConnected = info.isConnectedOrConnecting();
                    AcsLog.d(TAG, "isDataConnected() " + dataConnected);
                }

                if (!dataConnected) {
                    Toast.makeText(getApplicationContext(), getApplicationContext().getText(R.string.dap_cert_network_error), Toast.LENGTH_LONG).show();
                } else {
                    if (mDapCallback == null) {
                        mDapCallback = new DapCallback() {
                            @Override
                            public void callback(boolean fetching) {
                                AcsLog.d(TAG, "Callback of DAP certificate provide : " + fetching);
                                mFetchingCerts = fetching;
                            }
                        };
                    }

                    // Starts certificate download and queues the app check work only if no fetch
                    // is running; a second retry during a fetch does nothing.
                    if (!mFetchingCerts) {
                        DapCertificateProvider provider = new DapCertificateProvider(getApplicationContext());
                        provider.getAllCertificate(mDapCallback);

                        Intent checkApp = new Intent(getApplicationContext(), AcmsJobIntentService.class);
                        checkApp.setAction("com.samsung.android.drabefen.acms.CHECK_ALL_APP");
                        JobIntentService.enqueueWork(getApplicationContext(), AcmsJobIntentService.class, JOB_ID, checkApp);
                    }
                }
                return START_NOT_STICKY;
            }
        }

        // Missing certificates are detected from the "cert_stored" flag in the "Certs_Fetched"
        // preferences, which defaults to false.
        SharedPreferences pref = null;
        pref = getApplicationContext().getSharedPreferences("Certs_Fetched", Context.MODE_PRIVATE);
        boolean certAvail = pref.getBoolean("cert_stored", false);
        if (!certAvail) {
            mTmsDapServer = TmsDapServer.getInstance(getApplicationContext());
            // If the server is null or OTA init returns non-zero, the prompt is skipped and the
            // request falls through to a normal session start.
            if (mTmsDapServer == null || TmsDapServer.initMLOta() != 0) {
                AcsLog.e(TAG, "mTmsDapServer is null or initMLOta failed!");
            } else {
                AcsLog.d(TAG, "Need to download ML DAP certificates");
                // An overlay already on screen is not shown again; the request ends without
                // starting a session.
                if (mDialogView != null && mDialogView.getVisibility() == View.VISIBLE) {
                    AcsLog.d(TAG, "Skip showing alertdialog!");
                    mTmsDapServer.deinit();
                    return START_NOT_STICKY;
                }

                AcsLog.d(TAG, "show DAP Cert download dialog");
                // The dialog is inflated with a themed context because the service's own context
                // has no dialog theme.
                Context ContextThemeWrapper = new ContextThemeWrapper(getBaseContext(), R.style.MediaProjectionAlertDialog);
                LayoutInflater inflator = (LayoutInflater) ContextThemeWrapper.getSystemService(Service.LAYOUT_INFLATER_SERVICE);

                if (inflator != null) {
                    mDialogView = inflator.inflate(R.layout.dap_cert_dialog, null);
                    Button cancelbtn = (Button) mDialogView.findViewById(R.id.cancel);
                    Button okbtn = (Button) mDialogView.findViewById(R.id.download);

                    cancelbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AcsLog.d(TAG, "User cancel to download certificates");
                            // Cancel only removes the overlay; the session does not start until
                            // another start request arrives.
                            removeView();
                            mTmsDapServer.deinit();
                        }
                    });

                    okbtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AcsLog.d(TAG, "download clicked");
                                // The overlay is removed first; the network check and fetch then
                                // follow the same steps as the retry action.
                                removeView();

                                ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                                boolean dataConnected = false;

                                if (info != null) {
                                    dataConnected = info.isConnectedOrConnecting();
                                    AcsLog.d(TAG, "isDataConnected() " + dataConnected);
                                }

                                if (!dataConnected) {
                                    Toast.makeText(getApplicationContext(), getApplicationContext().getText(R.string.dap_cert_network_error), Toast.LENGTH_LONG).show();
                                } else {
                                    if (mDapCallback == null) {
                                        mDapCallback = new DapCallback() {
                                            @Override
                                            public void callback(boolean fetching) {
                                                AcsLog.d(TAG, "Callback of DAP certificate provide : " + fetching);
                                                mFetchingCerts = fetching;
                                            }
                                        };
                                    }

                                    if (!mFetchingCerts) {
                                        DapCertificateProvider provider = new DapCertificateProvider(getApplicationContext());
                                        provider.getAllCertificate(mDapCallback);

                                        Intent checkApp = new Intent(getApplicationContext(), AcmsJobIntentService.class);
                                        checkApp.setAction("com.samsung.android.drabefen.acms.CHECK_ALL_APP");
                                        JobIntentService.enqueueWork(getApplicationContext(), AcmsJobIntentService.class, JOB_ID, checkApp);
                                    }
                                }
                            }
                        });

                    // The dialog is added directly to the window manager as a full-screen window,
                    // so it can show over the lock screen and turn the screen on.
                    WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);

                    // 2407 is a platform-internal window type
                    WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT,
                            0, 0,
                            2407,
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                            PixelFormat.RGBA_8888);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        localLayoutParams.layoutInDisplayCutoutMode = 1;
                    }
                    if (windowManager != null) {
                        windowManager.addView(mDialogView, localLayoutParams);
                    }
                }
                // Once the prompt is shown, this request ends without starting a session.
                mTmsDapServer.deinit();
                return START_NOT_STICKY;
            }
        }

        // Manager and handler are created on first use and kept across requests; the handler is
        // passed to the manager again on every request.
        if (mSvcManager == null) {
            AcsLog.d(TAG, "TmsService.onStartCommand() - mSvcManager = null");
            mSvcManager = TmsSvcManager.getTmsSvcManager(getApplicationContext());
        }
        if (mAppStateHandler == null) {
            AcsLog.d(TAG, "TmsService.onStartCommand() - mAppStateHandler = null");
            mAppStateHandler = new AppStateHandler();
        }
        mSvcManager.setAppStateHAndler(mAppStateHandler);
        // A session is started only once per start cycle and never for a null intent. start() runs
        // before the posted TMINIT_SERVICE is handled, so the USB utility is attached before
        // init() runs.
        if (isStartServiceCalled == false && intent != null) {
            AcsLog.d(TAG, "Is start service is not called.  So starting service.");
            super.onStartCommand(intent, flags, startId);
            mAppStateHandler.obtainMessage(AppStateHandler.TMINIT_SERVICE).sendToTarget();
            start();
        }
        AcsLog.d(TAG, "TmsService.onStartCommand() - START_NOT_STICKY Exit");
        // When this system property is "1", every start request also asks IncomingHandler to move
        // the service to the foreground.
        if (SemSystemProperties.get("scmm.drabefen.ctsmode", "0").equals("1")) {
            mIncomingHandler.obtainMessage(MSG_SERVICE_PRIORITY_UP).sendToTarget();
        }
        return START_NOT_STICKY;
    }

    /**
     * Deinitialises the manager matching the unbound action; returning true makes the system call
     * onRebind for later binds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        AcsLog.d(TAG, "TmsService.onUnbind() - Enter");
        if (intent != null) {
            if ("com.samsung.android.DRABEFEN_SERVICE".equals(intent.getAction())) {
                AcsLog.d(TAG, "Un Bind intent is for Drabefen manager");
                if (mDrabefenManager != null) {
                    mDrabefenManager.deinit();
                }
            }
            if (DRABEFEN_DBVIEWER_SERVICE_INTENT.equals(intent.getAction())) {
                AcsLog.d(TAG, "Un Bind intent is for Db viewer manager");
                if (mDrabefenDbViewerManager != null) {
                    mDrabefenDbViewerManager.deinit();
                }
            }
        }
        AcsLog.d(TAG, "TmsService.onUnbind() - Exit");
        return true;
    }

    /**
     * Creates the USB utility if needed, points it at the current AppStateHandler and marks the
     * session as started.
     */
    public void start() {
        AcsLog.d(TAG, "TmsService start() - Enter");
        if (mUsbNwkUtility == null) {
            AcsLog.d(TAG, "TmsService.start() - mUsbNwkUtility created");
            mUsbNwkUtility = new UsbNwkUtility(getApplicationContext());
        }
        mUsbNwkUtility.setStateHandler(mAppStateHandler);
        isStartServiceCalled = true;
        AcsLog.d(TAG, "TmsService.start() - Exit");
    }

    /**
     * Creates the manager on first use and calls init() on every call, including rebinds after
     * onUnbind deinitialised it.
     */
    private DrabeFenManager getDrabeFenManager() {
        if (mDrabefenManager == null) {
            mDrabefenManager = new DrabeFenManager(getApplicationContext());
        }
        mDrabefenManager.init();
        return mDrabefenManager;
    }

    private DrabeFenDbViewerMngr getDrabeFenDbViewerMngr() {
        if (mDrabefenDbViewerManager == null) {
            mDrabefenDbViewerManager = new DrabeFenDbViewerMngr(getApplicationContext());
        }
        mDrabefenDbViewerManager.init();
        return mDrabefenDbViewerManager;
    }

    /**
     * Restart path used by destroy_2(): rebuilds the manager and handler like onStartCommand but
     * needs no intent and posts no init message itself.
     */
    private void startService() {
        if (mSvcManager == null) {
            AcsLog.d(TAG, "TmsService.startService() - mSvcManager = null");
            mSvcManager = TmsSvcManager.getTmsSvcManager(getApplicationContext());
        }
        if (mAppStateHandler == null) {
            AcsLog.d(TAG, "TmsService.startService() - mAppStateHandler = null");
            mAppStateHandler = new AppStateHandler();
        }
        mSvcManager.setAppStateHAndler(mAppStateHandler);

        if (isStartServiceCalled == false) {
            start();
        }
    }

    /**
     * Nulling mDialogView after removal lets onStartCommand show the prompt again on a later
     * request.
     */
    private void removeView() {
        if (mDialogView != null) {
            WindowManager windowManager = (WindowManager) TmsService.this
                    .getSystemService(Service.WINDOW_SERVICE);
            if (windowManager != null) {
                windowManager.removeView(mDialogView);
            }
            mDialogView = null;
        }
    }

    /**
     * Final and built in the constructor, so bound clients and the service's self-notifications
     * always use the same IncomingHandler.
     */
    public final Messenger mMessenger;
    public IncomingHandler mIncomingHandler;

    /**
     * Runs on the main thread when the system creates the service, which gives IncomingHandler the
     * main looper.
     */
    public TmsService() {
        mMessenger = new Messenger((mIncomingHandler = new IncomingHandler()));
    }
}
