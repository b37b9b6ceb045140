/*
 * Runs the phone side of a DrabeFen session as a background service. onStartCommand binds to
 * TmsService, and onServiceConnected sends it code 1 with mMessenger as replyTo, so TmsService can
 * send codes 3, 4, 33 and 34 back to IncomingHandler. Code 3 takes a wake lock, may force the
 * display size, goes foreground, broadcasts the dock and ML state, mutes several system settings
 * and shows a black AcsInternalPresentation on the default display. Code 4, or losing the
 * connection, runs disableDrabeFenUIConcepts and then disableDrabeFenBehaviors, which undo those
 * steps. The two receivers turn phone-state, configuration, unlock, battery and custom broadcasts
 * into messages for the same handler, so the fields shared by these paths are changed there.
 */
package com.samsung.android.drabefen.service;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.SemStatusBarManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SemSystemProperties;
import android.provider.Settings;
import android.support.v4.app.JobIntentService;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.samsung.android.drabefen.acms.api.AcmsJobIntentService;
import com.samsung.android.drabefen.util.AcsInternalPresentation;
import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.android.drabefen.util.TmReadSettings;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.cover.ScoverManager;
import com.samsung.android.sdk.cover.ScoverState;
import com.samsung.android.view.SemWindowManager;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;
import com.samsung.mlupnp.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This is the main service class which co-ordinates all the display functionalities
 */

public class TMDisplayService extends Service {
    /**
     * Also used as the wake lock tag in tmsWakeLockAcquire.
     */
    public static final String TAG = "TMSDisplayService";
    /**
     * enableDrabeFenBehaviors creates the notification channel with this id, and showNotification
     * builds against it, so showNotification relies on a start message having run first.
     */
    public static final String CHANNEL_ID = "DrabeFen";
    /**
     * Messenger to the bound TmsService. It is null until onServiceConnected and is reset to null
     * in onServiceDisconnected, so every send first checks it.
     */
    public Messenger mService = null;
    /**
     * Holds the result of bindService. onDestroy and onServiceDisconnected unbind only while it is
     * true and then clear it.
     */
    public boolean mIsBound = false;
    /**
     * Set when the black screen is skipped because a secure keyguard is up. The USER_PRESENT
     * branch of GuiEventReceiver uses it to ask for the black screen again after unlock.
     */
    public boolean mIsKeyguardShowing = false;

    /**
     * These self codes share IncomingHandler with the codes 3, 4, 33 and 34 from TmsService, so a
     * new code must not reuse any of those numbers.
     */
    public static final int MSG_SELF_SHOW_BLACK_SCREEN = 10;
    public static final int MSG_SELF_DISMISS_BLACK_SCREEN = 11;
    public static final int MSG_SELF_UNBIND_NOTIFY = 12;
    public static final int MSG_SELF_DISMISS_BLACK_SCREEN_WHEN_RINGING = 13;
    public static final int MSG_SELF_DISMISS_BLACK_SCREEN_WHEN_OFFHOOK = 14;
    public static final int MSG_SELF_SHOW_BLACK_SCREEN_DELAY_WHEN_IDLE = 15;
    public static final int MSG_SELF_SHOW_BLACK_SCREEN_NOIMAGE = 16;
    public static final int MSG_SELF_UNREGISTER_DISPLAY_LISTENER = 17;
    public static final int MSG_SELF_NO_AVAILABLE_APPS = 20;
    public static final int MSG_DISCONNECT_CLICKED = 31;
    public static final int MSG_UNLOCK_OK_CLICKED = 32;

    public static final String MULTIWINDOW_DISABLE_KEY = "drabefen";

    /**
     * Action of the broadcast that sendMLStatusToOtherApps sends, with a boolean "mlconnected"
     * extra, to each of four input-method packages in turn.
     */
    public static final String DRABEFEN_ACTION_TO_SIP = "com.samsung.android.app.drabefen.sip";

    /**
     * INTENT_ML_STATE carries EXTRA_ML_STATE as 1 on connect and 0 on disconnect;
     * DRABEFEN_TM_SERVICE_INTENT is set as the action of the bind intent in doBindService.
     */
    public static final String INTENT_ML_STATE = "com.samsung.android.drabefen.ML_STATE";
    public static final String EXTRA_ML_STATE = "mlstatus";
    public static final String DRABEFEN_TM_SERVICE_INTENT =
                    "com.samsung.android.drabefen.service.TMS_SERVICE_ACTION";
    /**
     * Senders of the custom actions registered in createPresentation must hold this permission,
     * and the ML_DISCONNECT_CONFIRM broadcast requires its receivers to hold it.
     */
    private static final String TMS_SERVICE_PERMISSION =
                    "com.samsung.android.permission.TMS_SERVICE_PERMISSION";

    /**
     * Built with Handler(), so it uses the looper of the thread that creates the service, the main
     * thread, and all its messages run in order there.
     */
    public final IncomingHandler mIncomingHandler = new IncomingHandler();
    /**
     * Read from the CARMODEINSTALL start extra. While it is true, the black screen and the
     * car-mode broadcast are held back; code 33 clears it.
     */
    public boolean carmodeInstalling = false;
    /**
     * The current black-screen window. createPresentation replaces it, and onDestroy deinits it.
     */
    public AcsInternalPresentation mPresentation = null;

    /**
     * Each receiver is registered in createPresentation only while its field is null. Every path
     * that unregisters one sets the field back to null, so a receiver is never unregistered twice.
     */
    public GuiEventReceiver mGuiEventReceiver = null;
    public ScreenUnlockEventReceiver mScreenUnlockEventReceiver = null;

    /**
     * Last EXTRA_STATE from a phone-state broadcast. Configuration changes redraw the black screen
     * only while this is the idle state.
     */
    public String mPhoneState = TelephonyManager.EXTRA_STATE_IDLE;
    /**
     * Null when no wake lock is held. tmsWakeLockAcquire returns early while it is non-null.
     */
    public PowerManager.WakeLock mWakeLock = null;

    /**
     * Values saved by disableNotification before it zeroes the matching system settings.
     * restoreNotification writes them back and resets them to 0, so 0 means there is nothing to
     * restore.
     */
    public int mSEFiled = 0;
    public int mHapticFiled = 0;
    public int mVibrationField = 0;

    /**
     * Saved "toolbox_onoff" value, handled like mSEFiled.
     */
    public int mTBxField = 0;
    public boolean mIsStreamSystemMuted = false;
    public boolean mIsStreamNotificationMuted = false;
    /**
     * Set from arg1 of code 3 (arg1 > 0) and copied into each new presentation.
     */
    public boolean mIsWifi = false;
    /**
     * Fetched lazily on the first onRingEvent, using the context passed in.
     */
    public AudioManager mAudioManager = null;
    /**
     * Ringer state saved by onRingEvent when a call arrives in silent or vibrate mode. While
     * mRingerChanged is true, the next idle event restores the volume and ringer mode and then
     * clears the flag.
     */
    public boolean mRingerChanged = false;
    public int mPreviousRinger = AudioManager.RINGER_MODE_NORMAL;
    public int mPreviousVolume = 0;
    /**
     * True only when setIsFmcNetwork(true) returned true. restoreNotification calls it with false
     * only in that case.
     */
    public boolean mIsCaptivePortalSet = false;
    /**
     * mDisplayManager is fetched in onStartCommand. The listener is unregistered in
     * disableDrabeFenBehaviors and MSG_SELF_UNREGISTER_DISPLAY_LISTENER, each only when it is
     * non-null.
     */
    public DisplayManager mDisplayManager = null;
    public DisplayManager.DisplayListener mDisplayListener = null;
    /**
     * Null until enableDrabeFenBehaviors runs, so disableDrabeFenBehaviors skips the cancel if no
     * start message arrived.
     */
    public NotificationManager mNotificationManager = null;

    /**
     * Job id passed to JobIntentService.enqueueWork for AcmsJobIntentService. JobIntentService
     * expects the same id on every enqueue for one service class.
     */
    public static final int JOB_ID = 9999;
    /**
     * Passed to ScoverManager when lcd-off by cover is disabled and enabled again. It only logs
     * the new cover state.
     */
    public final ScoverManager.StateListener mScoverStateListener = new ScoverManager.StateListener(){
        @Override
        public void onCoverStateChanged(ScoverState coverstate){
          Log.i(TAG, "onCoverStateChanged : " + coverstate.toString());
        }
    };

    /**
     * Set only when changeAspectRatio forces a display size, so disableDrabeFenBehaviors clears a
     * forced size only when this service set one.
     */
    public boolean hasAspectRatioChanged = false;

    /**
     * Only configures the analytics SDK; binding and setup wait for onStartCommand.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        com.samsung.context.sdk.samsunganalytics.Configuration config =
            new com.samsung.context.sdk.samsunganalytics.Configuration()
                    .setTrackingId("YOUR_TRACKING_ID").setVersion("0.1").enableAutoDeviceId();
        SamsungAnalytics.setConfiguration(getApplication(), config);
    }

    /**
     * Clients cannot bind to this service. It is driven by start intents and by messages from
     * TmsService over mMessenger.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    /**
     * Read from the INTERFACE_WIFI start extra. When it is true, ScreenUnlockEventReceiver ignores
     * battery changes and skips the disconnect-confirm broadcast.
     */
    public boolean mInterfaceWifi = false;
    /**
     * Every start binds again. The connection callback runs on the main thread after this method
     * returns, so the extras read below are set before code 3 can arrive. A null intent, as after
     * a sticky restart, binds as if a VNC app were present.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        mDisplayManager = (DisplayManager)getSystemService(Context.DISPLAY_SERVICE);
        if (intent != null) {
            boolean hasVncApp = intent.getBooleanExtra("HASVNCAPP", true);
            doBindService(hasVncApp);
            carmodeInstalling = intent.getBooleanExtra("CARMODEINSTALL", false);
            mInterfaceWifi = intent.getBooleanExtra("INTERFACE_WIFI",false);
            Log.d(TAG, "Binding to TmsService intent not null ");
            return super.onStartCommand(intent, flags, startId);
        } else {
            doBindService(true);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy - Enter");
        if (mPresentation != null) {
            mPresentation.deinit();
        }
        if (mConnection != null) {
            if (mIsBound) {
                Log.d(TAG, "unbindService mConnection is call ");
                getApplicationContext().unbindService(mConnection);
                mConnection = null;
                mIsBound = false;
            }
        }
        if (null != mGuiEventReceiver) {
            this.unregisterReceiver(mGuiEventReceiver);
            mGuiEventReceiver = null;
        }

        if (mScreenUnlockEventReceiver != null) {
            this.unregisterReceiver(mScreenUnlockEventReceiver);
            mScreenUnlockEventReceiver = null;
        }

        // Passing the idle state restores the ringer mode and ring volume if a call during the
        // session changed them.
        onRingEvent(getBaseContext(), TelephonyManager.CALL_STATE_IDLE);
        super.onDestroy();
        Log.d(TAG, "onDestroy - Exit");
    }

    /**
     * This function will do the necessary cleanup such as return backs screen resolution , remove presentation
     * banner etc. If anything more needs to be added, this is the place.
     */
    private void disableDrabeFenBehaviors() {
        // Foreground removal and the cancel both target notification id 1, which is used by
        // enableDrabeFenBehaviors and showNotification.
        stopForeground(true);

        if(mNotificationManager != null) {
            Log.d(TAG, "Cancel DisplayService Notification");
            mNotificationManager.cancel(1);
        }

        // disableDrabeFenUIConcepts has usually unregistered the GUI receiver already; the null
        // checks make this second attempt a no-op.
        if (null != mGuiEventReceiver) {
            this.unregisterReceiver(mGuiEventReceiver);
            mGuiEventReceiver = null;
        }
        if (null != mScreenUnlockEventReceiver) {
            this.unregisterReceiver(mScreenUnlockEventReceiver);
            mScreenUnlockEventReceiver = null;
        }
        Log.i(TAG, "clearForcedDisplaySizeDensity");

        if(mDisplayListener != null) {
            mDisplayManager.unregisterDisplayListener(mDisplayListener);

        }

        if (hasAspectRatioChanged) {
            SemWindowManager.getInstance().clearForcedDisplaySizeDensity();
        }
        setPhoneInCarMode(false);
        // FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at runtime. The
        // same intent is sent twice, first with app "server" and then, after the extra is
        // overwritten, with app "client", both with state 2.
        Intent intent = new Intent("com.sec.tms.audio.server");
        intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        intent.putExtra("app", "server");
        intent.putExtra("state", 2);
        getApplicationContext().sendBroadcast(intent);
        intent.putExtra("app", "client");
        intent.putExtra("state", 2);
        getApplicationContext().sendBroadcast(intent);
        // Released last, after the display size and dock state are restored.
        tmsWakeLockRelease();
    }

    /**
     * Dismisses the black screen, re-enables the cover manager and restores the changed settings.
     */
    private void disableDrabeFenUIConcepts() {
        // Undoes what enableDrabeFenUIConcepts set up: the presentation is dismissed, the GUI
        // receiver is removed, the cover manager gets false and restoreNotification writes back
        // the saved settings. ScreenUnlockEventReceiver stays registered.
        dismissInternalBlackScreen();
        if (null != mGuiEventReceiver) {
            this.unregisterReceiver(mGuiEventReceiver);
            mGuiEventReceiver = null;
        }
        mDisableCoverManager(false);

        restoreNotification();
    }

    /*
     * Receive the intents from TMServise and take corresponding actions
     */
    class IncomingHandler extends Handler {
        /**
         * Handles the session start from code 3: it takes the wake lock, may change the display
         * size, disables part of the status bar, goes foreground, tells TmsService with two
         * messages and, unless car mode is installing, broadcasts the car-dock state. On the
         * non-installing path, case 3 calls setPhoneInCarMode(true) again right after this
         * returns.
         */
        private void enableDrabeFenBehaviors() {
            // The wake lock is taken before the display size changes. It has no timeout and is
            // held until disableDrabeFenBehaviors releases it.
            tmsWakeLockAcquire();
            // In CTS mode this may force a display size. Otherwise it dismisses the keyguard and
            // sends code 32 to TmsService.
            changeAspectRatio();
            SemStatusBarManager statusBarManager = (SemStatusBarManager)
                    getApplicationContext().getSystemService("sem_statusbar");
            // restoreNotification clears this disable flag by calling disable(0).
            statusBarManager.disable(65536);
            // Creating a channel whose id already exists updates it instead of adding another, so
            // repeated starts are harmless.
            mNotificationManager = (NotificationManager)
                    getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            String CHANNEL_NAME = getApplicationContext().getString(R.string.app_name);

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);

            mNotificationManager.createNotificationChannel(channel);

            Notification.Builder nb = new Notification.Builder(getApplicationContext(),CHANNEL_ID);
            nb.setContentTitle("DrabeFen").setChannelId(CHANNEL_ID);

            Notification notification = nb.build();

            // Plain assignment, so this replaces every flag the builder set with FLAG_AUTO_CANCEL
            // alone.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // Uses id 1, the same id as showNotification and the cancel in
            // disableDrabeFenBehaviors, so each replaces or removes the other.
            startForeground(1, notification);

            // Check whether the service is alive and notify it
            if (mService != null) {
                // Sends code 30 and then 31, each with arg1 1 and arg2 -1. Both sends share one
                // try block, so if the first throws, the second is skipped.
                try {
                    Message msg = Message.obtain(null, 30, 1, -1);
                    mService.send(msg);
                    msg = Message.obtain(null, 31, 1, -1);
                    mService.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Do not put the phone in car mode while car mode is installing
            Log.d(TAG, "carmodeinstalling status:" + carmodeInstalling);
            // While car mode is installing, code 33 later calls enableDrabeFenUIConcepts, which
            // sends the car-mode broadcast then.
            if (!carmodeInstalling) {
                Log.d(TAG, "Car mode is not installing, send phone in car status");
                setPhoneInCarMode(true);
            }
        }

        /**
         * Chooses a target from the initial width. Any width other than 720 gives 1080x1920 at
         * density 420; width 720 gives 720x1280 at 280. A change is forced only in CTS mode and
         * only when the long/short ratio is not 16:9. For example, 1440x3040 has ratio 2.111, so
         * it is forced to 1080x1920. For 1080x1920 the ratio is 1.7777778, which is 0.0000078 from
         * 1.77777, below the 0.00001 tolerance, so nothing is forced.
         */
        private void changeAspectRatio() {
            SemWindowManager windowmanager = SemWindowManager.getInstance();
            Point point = new Point();
            Point newpoint = new Point();

            windowmanager.getInitialDisplaySize(point);
            // Starts at 420 but both branches assign it, so the branch always decides the density.
            int density = 420;
            if(point.x != 720) {
                newpoint.x = 1080;
                newpoint.y = 1920;
                density = 420;
            } else {
                newpoint.x = 720;
                newpoint.y = 1280;
                density = 280;
            }
            if(TmReadSettings.isCTSMode()) {
                if (Math.abs(getInitialDisplayRatio(point) - 1.77777) >  0.00001) {
                    Log.d(TAG, "Trying to change screen resolution "+ newpoint.toString());
                    windowmanager.getInitialDensity();
                    // Tries the five-argument method by reflection first. Any exception, whether
                    // the method is missing or the call fails, falls back to the three-argument
                    // setForcedDisplaySizeDensity with the same size and density.
                    try {
                        Class<?> windowManagerClass = Class.forName("com.samsung.android.view.SemWindowManager");
                        Method setForcedDisplaySizeDensityHideNotch = windowManagerClass.getMethod(
                                "setForcedDisplaySizeDensityHideNotch", int.class, int.class, int.class, boolean.class,
                                int.class);
                        setForcedDisplaySizeDensityHideNotch.invoke(windowmanager,newpoint.x, newpoint.y, density,
                                false, 1);
                    } catch (Exception e) {
                        Log.e(TAG, "setForcedDisplaySizeDensityHideNotch exception : " + e);
                        windowmanager.setForcedDisplaySizeDensity(newpoint.x, newpoint.y, density);
                    }
                    // Set only on this path, so disableDrabeFenBehaviors clears a forced size
                    // only when this service forced one.
                    hasAspectRatioChanged = true;
                }
            } else {
                // On the non-CTS path no size is forced, so the flag stays false. The keyguard is
                // dismissed through a reflected call whose failure is only logged, and then code
                // 32 goes to TmsService, which the log line calls MSG_NOTIFY_ASPECT_RATIO_READY.
                hasAspectRatioChanged = false;
                KeyguardManager keyguardManager = (KeyguardManager)
                        getApplicationContext().getSystemService(KEYGUARD_SERVICE);
                try {
                    Method method = KeyguardManager.class.getMethod("semDismissKeyguard");
                    method.invoke(keyguardManager);
                } catch (Exception e) {
                    Log.d(TAG, "semDismissKeyguard: " + e);
                }
                if (mService !=null) {
                    try {
                        mService.send(Message.obtain(null, 32));
                    } catch (RemoteException e) {
                        AcsLog.i(TAG, "MSG_NOTIFY_ASPECT_RATIO_READY msg is not delivered properly");
                    }
                }
            }
        }

        /**
         * Puts the service back in the foreground under id 1 with a custom expanded view. The
         * view's disconnect button fires the DISCONNECT_ML broadcast that
         * ScreenUnlockEventReceiver listens for, and that receiver stays registered after
         * disableDrabeFenUIConcepts.
         */
        private void showNotification() {
            Log.d(TAG, "showNotification");
            Intent cancelIntent = new Intent();
            cancelIntent.setAction("com.samsung.android.drabefen.action.DISCONNECT_ML");

            PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(getApplicationContext(),
                    0, cancelIntent, PendingIntent.FLAG_IMMUTABLE);
            RemoteViews remoteViews = new RemoteViews(getPackageName(),
                    com.samsung.android.app.drabefen.R.layout.custom_notification);

            Notification.Builder nb = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                    .setSmallIcon(com.samsung.android.app.drabefen.R.drawable.icon)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setCustomBigContentView(remoteViews);

            remoteViews.setOnClickPendingIntent(com.samsung.android.app.drabefen.R.id.noti_discon_button,
                    cancelPendingIntent);
            startForeground(1, nb.build());
        }

        /**
         * Every start, stop, show and dismiss request ends up here, posted by TmsService, by the
         * two receivers through mMessenger, or by this handler itself, so these steps never
         * overlap.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // TmsService started
                case 3:
                    // arg1 above 0 marks a Wi-Fi session. If car mode is installing, only the
                    // behaviors are enabled, and the UI waits for code 33.
                    Log.d(TAG, "Got the message TmsService started");
                    mIsWifi = (msg.arg1 > 0);
                    enableDrabeFenBehaviors();
                    // If carmode is installing we will not start ACS banner
                    if (carmodeInstalling) {
                        break;
                    }
                    // Settings are muted and the presentation is built before the show request.
                    // The request is posted, so it runs after this message finishes.
                    disableNotification();
                    setPhoneInCarMode(true);
                    createPresentation();
                    Message acsMsg = Message.obtain(this, MSG_SELF_SHOW_BLACK_SCREEN, 0, 0);
                    sendMessage(acsMsg);
                    break;

               // TmsService stopped
               case 4:
                    // Stop path. The UI is torn down before the behaviors.
                    // removeCallbacksAndMessages(null) drops pending messages, such as the delayed
                    // show or dismiss, so none of them runs after stopSelf.
                    Log.d(TAG, "Got the message TmsService stopped");
                    disableDrabeFenUIConcepts();
                    disableDrabeFenBehaviors();
                    removeCallbacksAndMessages(null);
                    stopSelf();
                    break;

                // Always requests the running image; the NOIMAGE case below passes false.
                case MSG_SELF_SHOW_BLACK_SCREEN:
                    if (!carmodeInstalling) {
                        showInternalBlackScreenWithRunningImage(true);
                    }
                    break;

                case MSG_SELF_SHOW_BLACK_SCREEN_NOIMAGE:
                    if (!carmodeInstalling) {
                        showInternalBlackScreenWithRunningImage(false);
                    }
                    break;

                // arg1 comes from GuiEventReceiver: 1 means a disconnect, 2 a stub, 0 neither.
                // Only 1 also sends code 2 with arg1 1 to TmsService and posts code 4 to this
                // handler, so teardown happens even when mService is null or the send fails. A
                // stub or 0 only dismisses the black screen.
                case MSG_SELF_DISMISS_BLACK_SCREEN:
                    Log.d(TAG, "MSG_SELF_DISMISS_BLACK_SCREEN");
                    dismissInternalBlackScreen();
                    if (msg.arg1 == 1) {
                        Log.d(TAG, "Its a USB Disconnect, So STOP TMDisplaService");
                        Message stopMsg = Message.obtain(null, 2, 1, -1);
                        stopMsg.replyTo = mMessenger;
                        if (mService != null) {
                            try {
                                mService.send(stopMsg);
                            } catch (RemoteException e) {
                                AcsLog.i(TAG, "Remote Exception: " + e);
                            }
                        }
                        Message stoppedMsg = Message.obtain(this, 4, 0, 0);
                        sendMessage(stoppedMsg);
                    }
                    break;
                // Posted by onServiceDisconnected. It runs the same teardown as code 4 because
                // TmsService is gone.
                case MSG_SELF_UNBIND_NOTIFY:
                    Log.d(TAG, "Got the message self unbind");
                    disableDrabeFenUIConcepts();
                    disableDrabeFenBehaviors();
                    removeCallbacksAndMessages(null);
                    stopSelf();
                    break;
                // When the call ends, settings are muted again at once, but the black screen
                // returns only after 1000 ms.
                case MSG_SELF_SHOW_BLACK_SCREEN_DELAY_WHEN_IDLE:
                    disableNotification();
                    Message showMessage = Message.obtain(null, MSG_SELF_SHOW_BLACK_SCREEN, 0, 0);
                    sendMessageDelayed(showMessage,1000);
                    break;
                // For an incoming or active call, the saved settings are restored at once and the
                // black screen is dismissed 1000 ms later.
                case MSG_SELF_DISMISS_BLACK_SCREEN_WHEN_RINGING:
                case MSG_SELF_DISMISS_BLACK_SCREEN_WHEN_OFFHOOK:
                    restoreNotification();
                    Message dismissMessage = Message.obtain(null, MSG_SELF_DISMISS_BLACK_SCREEN, 0, 0);
                    sendMessageDelayed(dismissMessage,1000);
                    break;
                case MSG_SELF_NO_AVAILABLE_APPS:
                    Toast.makeText(getApplicationContext(),
                            getApplicationContext().getText(com.samsung.android.app.drabefen.R.string.connect_no_available_app_popup_msg),
                            Toast.LENGTH_LONG).show();
                    break;
                // Clears the field after unregistering, so a second request does nothing.
                case MSG_SELF_UNREGISTER_DISPLAY_LISTENER:
                    if(mDisplayListener != null) {
                        mDisplayManager.unregisterDisplayListener(mDisplayListener);
                        mDisplayListener = null;
                    }
                    break;
                // Same stop sequence as the disconnect branch of MSG_SELF_DISMISS_BLACK_SCREEN: it
                // asks TmsService to stop with code 2 and then posts code 4 to this handler.
                case MSG_DISCONNECT_CLICKED:
                    Message stopMessage = Message.obtain(null, 2, 1, -1);
                    stopMessage.replyTo = mMessenger;
                    if (mService != null) {
                        try {
                            mService.send(stopMessage);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    Message stubMsg = Message.obtain(this, 4, 0, 0);
                    sendMessage(stubMsg);
                    break;

                // Removes the black screen and restored settings but keeps the session, replacing
                // them with the notification that offers a disconnect button.
                case MSG_UNLOCK_OK_CLICKED:
                    Log.d(TAG, "MSG_UNLOCK_OK_CLICKED");
                    disableDrabeFenUIConcepts();
                    showNotification();
                    break;
                // car mode installation finished
                case 33:
                    // Clears the flag before enableDrabeFenUIConcepts, so the show checks inside
                    // it are no longer blocked.
                    Log.d(TAG, "carmodeInstalling installation finished");
                    carmodeInstalling = false;
                    enableDrabeFenUIConcepts();
                    break;
                // setup wizard started
                case 34:
                    Log.d(TAG, "setupwizard is just started, dismiss black screen");
                    disableDrabeFenUIConcepts();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
        /**
         * Divides the longer side by the shorter in double arithmetic. For example, 1080x2340
         * gives 2340/1080 = 2.1667, and the result is the same if the sides are swapped. A zero
         * side gives Infinity or NaN instead of an exception.
         */
        private double getInitialDisplayRatio(Point point){
            Log.d(TAG,"getInitialDisplayRatio x "+point.x+"  y "+point.y);
            return (double) (point.x > point.y ? point.x : point.y) / (point.y > point.x ? point.x : point.y);
        }
    }
    /**
     * This enables and disables Presentation animation and pop-ups
     */
    private void enableDrabeFenUIConcepts() {
        // Shows the presentation twice: once directly here and once when the posted
        // MSG_SELF_SHOW_BLACK_SCREEN is handled. It then disables the cover manager, mutes
        // settings and sends the car-mode broadcast.
        createPresentation();
        mIncomingHandler.sendMessage(Message.obtain(mIncomingHandler,MSG_SELF_SHOW_BLACK_SCREEN, 0, 0));
        showInternalBlackScreenWithRunningImage(true);
        mDisableCoverManager(true);
        disableNotification();
        setPhoneInCarMode(true);
    }

    /**
     * Create an instance of Presentation class and show the presentation banner
     */
    private void createPresentation() {
        // Builds a new presentation on the default display and hands it mIncomingHandler; any
        // earlier one is deinit'd first.
        AcsLog.d(TAG, "createPresentation - Enter");
        Context context = getApplicationContext();
        DisplayManager displayManager = (DisplayManager)context.getSystemService(DISPLAY_SERVICE);
        Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        // Each call replaces mPresentation, but the receivers below are registered only once,
        // while their fields are null. The replaced presentation releases its own receiver.
        if (mPresentation != null) {
            mPresentation.deinit();
        }
        mPresentation = new AcsInternalPresentation(context.getApplicationContext(), display, mIncomingHandler);
        mPresentation.mIsWifi = mIsWifi;
        Window window = mPresentation.getWindow();
        // requestFeature must run before the window's content is set, so it comes straight after
        // construction.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(android.R.color.black);
        WindowManager.LayoutParams lp = window.getAttributes();
        // FLAG_NOT_FOCUSABLE keeps key focus with the windows behind, and FLAG_KEEP_SCREEN_ON
        // keeps the display lit while the black window is up.
        lp.type = 2407;
        lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(lp);
        // One receiver object is registered twice: once with the permission for the custom actions
        // and once with no permission for system broadcasts. A single unregisterReceiver removes
        // both registrations.
        if (mGuiEventReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.samsung.android.drabefen.action.SHOW_BLACK_SCREEN");
            filter.addAction("com.samsung.android.drabefen.action.SHOW_BLACK_SCREEN_NOIMAGE");
            filter.addAction("com.samsung.android.drabefen.action.DISMISS_BLACK_SCREEN");
            IntentFilter systemFilter = new IntentFilter();
            systemFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            systemFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            systemFilter.addAction(Intent.ACTION_USER_PRESENT);
            mGuiEventReceiver = new GuiEventReceiver();
            this.registerReceiver(mGuiEventReceiver, filter, TMS_SERVICE_PERMISSION, null);
            this.registerReceiver(mGuiEventReceiver, systemFilter);
        }
        if (mScreenUnlockEventReceiver == null) {
            AcsLog.d(TAG, "mScreenUnlockEventReceiver");
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.samsung.android.drabefen.action.DISCONNECT_ML");
            IntentFilter batteryFilter = new IntentFilter();
            batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            mScreenUnlockEventReceiver = new ScreenUnlockEventReceiver();
            // ACTION_BATTERY_CHANGED is sticky, so the current battery intent is delivered soon
            // after registration. If the phone is already unplugged on a non-Wi-Fi session, that
            // first delivery posts MSG_DISCONNECT_CLICKED.
            this.registerReceiver(mScreenUnlockEventReceiver, filter, TMS_SERVICE_PERMISSION, null);
            this.registerReceiver(mScreenUnlockEventReceiver, batteryFilter);
        }
    }

    /**
     * Show the internal black screen or banner with given running image
     * @param isInstalled
     */
    private void showInternalBlackScreenWithRunningImage(boolean isInstalled) {

        // Shows the presentation only when CTS mode is off, no call is active and no secure
        // keyguard is up. A secure keyguard sets mIsKeyguardShowing, so USER_PRESENT retries the
        // show after unlock. A null presentation skips the show without error.
        AcsLog.d(TAG,"showInternalBlackScreen(" + isInstalled + ")");
        TelephonyManager phoneManager = (TelephonyManager)getApplicationContext().
                getSystemService(Context.TELEPHONY_SERVICE);
        int callState = phoneManager.getCallState();
        if (isCurrentRunningForCts()) {
            AcsLog.d(TAG,"internal black screen doesn't show because cts mode is enabled");
        }
        else if (TelephonyManager.CALL_STATE_IDLE == callState) {
            KeyguardManager km = (KeyguardManager)getApplicationContext().getSystemService(
                    Context.KEYGUARD_SERVICE);
            if (km.inKeyguardRestrictedInputMode() && km.isKeyguardSecure()) {
                mIsKeyguardShowing = true;
                Log.d(TAG,"SecureLocked & keyguardRestriced, showInternalBlackScreen() is ignored");
            } else {
                if(mPresentation != null) {
                    mPresentation.show(isInstalled);
                }
            }
        } else {
            AcsLog.d(TAG,"Call state is not IDLE. Skip black screen");
        }
    }

    /**
     * Dismiss the internal black screen or banner
     */
    private void dismissInternalBlackScreen() {
        // Skipped in CTS mode, which matches the show path, and skipped when the presentation is
        // not showing.
        AcsLog.d(TAG, "dismiss internalblackscreen" + " & isshowing : ");

        if (isCurrentRunningForCts()) {
            AcsLog.d(TAG,"internal black screen doesn't show because cts mode is enabled");
        }
        else if(mPresentation != null && mPresentation.isShowing()) {
            mPresentation.dismissFromML();
        }
    }

    /**
     * Each branch only posts a message through mMessenger to this service's handler, so the
     * presentation and settings work runs there rather than in onReceive. A RemoteException from
     * any send is logged and the broadcast is dropped.
     */
    private class GuiEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if ("com.samsung.android.drabefen.action.SHOW_BLACK_SCREEN".equals(action)) {
                    boolean isInstalled = intent.getBooleanExtra("IS_INSTALLED", false);
                    mMessenger.send(Message.obtain(null, MSG_SELF_SHOW_BLACK_SCREEN, isInstalled ? 1 : 0, 0));
                }
                else if ("com.samsung.android.drabefen.action.SHOW_BLACK_SCREEN_NOIMAGE".equals(action)) {
                    mMessenger.send(Message.obtain(null, MSG_SELF_SHOW_BLACK_SCREEN_NOIMAGE, 0, 0));
                }
                else if ("com.samsung.android.drabefen.action.DISMISS_BLACK_SCREEN".equals(action)) {
                    // IS_STUB wins over IS_DISCONNECT. For example, both true give arg1 2,
                    // disconnect alone gives 1, and neither gives 0.
                    boolean isDisconnect = intent.getBooleanExtra("IS_DISCONNECT", false);
                    boolean isStub = intent.getBooleanExtra("IS_STUB", false);
                    int usbDisconnect = isDisconnect ? 1 : 0;
                    if (isStub) {
                        usbDisconnect = 2;
                    }
                    mMessenger.send(Message.obtain(null, MSG_SELF_DISMISS_BLACK_SCREEN, usbDisconnect, 0));
                }
                else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                    // The ringer is adjusted here directly, before the posted message restores
                    // settings or dismisses the screen.
                    mPhoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

                    if (mPhoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                        AcsLog.d(TAG, "ACTION_PHONE_STATE_CHANGED TelephonyManager.EXTRA_STATE_IDLE");

                        onRingEvent(context, TelephonyManager.CALL_STATE_IDLE);
                        mMessenger.send(Message.obtain(null, MSG_SELF_SHOW_BLACK_SCREEN_DELAY_WHEN_IDLE, 0, 0));

                    } else if (mPhoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        AcsLog.d(TAG, "ACTION_PHONE_STATE_CHANGED TelephonyManager.EXTRA_STATE_RINGING");
                        onRingEvent(context, TelephonyManager.CALL_STATE_RINGING);
                        mMessenger.send(Message.obtain(null, MSG_SELF_DISMISS_BLACK_SCREEN_WHEN_RINGING, 0, 0));
                    } else if (mPhoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                        AcsLog.d(TAG, "ACTION_PHONE_STATE_CHANGED TelephonyManager.EXTRA_STATE_OFFHOOK");
                        onRingEvent(context, TelephonyManager.CALL_STATE_OFFHOOK);
                        mMessenger.send(Message.obtain(null, MSG_SELF_DISMISS_BLACK_SCREEN_WHEN_OFFHOOK, 0, 0));
                    }
                }
                else if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                    // While a call is ringing or off hook, the black screen stays dismissed, so
                    // configuration changes are ignored.
                    if (!mPhoneState.equals(TelephonyManager.EXTRA_STATE_IDLE))
                    return;
                    AcsLog.d(TAG, "CONFIGURATION_CHANGED intent Received.");
                    mMessenger.send(Message.obtain(null, MSG_SELF_SHOW_BLACK_SCREEN_NOIMAGE, 0, 0));
                }
                else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                    // Only retries a show that showInternalBlackScreenWithRunningImage skipped
                    // because of the secure keyguard; the flag is then cleared.
                    if (mIsKeyguardShowing) {
                        mMessenger.send(Message.obtain(null, MSG_SELF_SHOW_BLACK_SCREEN, 0, 0));
                        mIsKeyguardShowing = false;
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both accepted cases post MSG_DISCONNECT_CLICKED at the end. Any other action, and battery
     * changes on a Wi-Fi session, return early.
     */
    private class ScreenUnlockEventReceiver extends BroadcastReceiver {
        public static final String TAG = "ScreenUnlockEventReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            AcsLog.d(TAG, "onReceive() ML_Disconnect Enter");
            String action = intent.getAction();

            // The confirm broadcast goes out only on non-Wi-Fi sessions, but the branch still
            // falls through, so the handler runs the stop sequence in both cases.
            if ("com.samsung.android.drabefen.action.DISCONNECT_ML".equals(action)) {
                AcsLog.d(TAG, "Disconnect clicked");
                if (!mInterfaceWifi) {
                    Intent disconnectConfirmIntent = new Intent("com.samsung.android.drabefen.ML_DISCONNECT_CONFIRM");
                    getApplicationContext().sendBroadcast(disconnectConfirmIntent,"com.samsung.android.permission.TMS_SERVICE_PERMISSION");
                }
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(action) && !mInterfaceWifi) {
                // A missing extra defaults to -1 and counts as plugged. For example, plugged 1
                // returns here, while 0 falls through and ends the session.
                int plugged = intent.getIntExtra("plugged", -1);
                if (plugged != 0) { // 0 means running on battery
                    return;
                }
                AcsLog.d(TAG, "usb disconnect disable ML behavior");
            }
            else {
                return;
            }

            mIncomingHandler.obtainMessage(MSG_DISCONNECT_CLICKED).sendToTarget();
        }
    }

    /**
     * Disable the notification panel and screen lock
     */
    @SuppressLint("WrongConstant")
    private void disableNotification() {
        // Saves the current settings and then zeroes them: sound effects, haptic feedback and
        // "toolbox_onoff" when they are 1, and the vibration intensity when it is nonzero. For
        // example, intensity 3 is saved and set to 0, and restoreNotification writes 3 back, while
        // the on/off settings are written back as 1.
        ScoverManager coverManager = new ScoverManager(this);
        try {
            // SsdkUnsupportedException only gets a stack trace, and the remaining settings are
            // still changed.
            boolean ret = coverManager.disableLcdOffByCover(mScoverStateListener);
            Log.i(TAG, "disable lcdoff by cover - ret : " + ret);
        } catch (SsdkUnsupportedException e) {
            e.printStackTrace();
        }
        mDisableCoverManager(true);
        mSEFiled = Settings.System.getInt(getApplicationContext().getContentResolver(), Settings
                .System.SOUND_EFFECTS_ENABLED, 0);
         if (mSEFiled == 1) {
            AcsLog.d(TAG, "ML need to change sound_effects_enabled flag and should restore!");
            Settings.System.putInt(getApplicationContext().getContentResolver(), Settings.System
                    .SOUND_EFFECTS_ENABLED, 0);
        }
        mHapticFiled = Settings.System.getInt(getApplicationContext().getContentResolver(), Settings
                .System.HAPTIC_FEEDBACK_ENABLED, 0);
        if (mHapticFiled == 1) {
            Settings.System.putInt(getApplicationContext().getContentResolver(), Settings
                    .System.HAPTIC_FEEDBACK_ENABLED, 0);
        }

        mTBxField  = Settings.System.getInt(getApplicationContext().getContentResolver(), "toolbox_onoff", 0);
        if (mTBxField  == 1) {
            Settings.System.putInt(getApplicationContext().getContentResolver(), "toolbox_onoff", 0);
        }

        mVibrationField  = Settings.System.getInt(getApplicationContext().getContentResolver(),
                "SEM_VIBRATION_NOTIFICATION_INTENSITY", 0);

        if (mVibrationField != 0) {
            Settings.System.putInt(getApplicationContext().getContentResolver(),
                    "SEM_VIBRATION_NOTIFICATION_INTENSITY", 0);
        }

        // The reflected call's boolean result is kept, so restoreNotification calls it again only
        // if this call reported success.
        try {
            WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            //Find the setIsFmcNetwork() using Reflection and enable it
            Class<?> wifiManagerClass = Class.forName("android.net.wifi.WifiManager");
            Method setIsFmcNetwork = wifiManagerClass.getMethod("setIsFmcNetwork", boolean.class);
            mIsCaptivePortalSet = (boolean )setIsFmcNetwork.invoke(wifiManager, true);
            AcsLog.d(TAG, "captive portal set properly? " + mIsCaptivePortalSet);
        } catch (NullPointerException | IllegalArgumentException | IllegalAccessException
                | ClassNotFoundException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Enable the notification panel and screen lock
     */
    @SuppressLint("WrongConstant")
    private void restoreNotification() {
        // Reverses disableNotification: it re-enables lcd-off by cover, unsets the FMC network
        // flag if it was set, writes back the saved settings and clears the status-bar disable
        // flag.
        ScoverManager coverManager = new ScoverManager(this);
        try {
            boolean ret = coverManager.enableLcdOffByCover(mScoverStateListener);
            Log.i(TAG, "enable lcdoff by cover - ret : " + ret);
        } catch (SsdkUnsupportedException e) {
            e.printStackTrace();
        }

        if (mIsCaptivePortalSet) {
            try {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                //Find the setIsFmcNetwork() using Reflection and disable it
                Class<?> wifiManagerClass = Class.forName("android.net.wifi.WifiManager");
                Method setIsFmcNetwork = wifiManagerClass.getMethod("setIsFmcNetwork", boolean.class);
                boolean ret = (boolean) setIsFmcNetwork.invoke(wifiManager, false);
                AcsLog.d(TAG, "captive portal unset properly ? " + ret);
                // The flag is cleared only when the unset call reports true, so a failed unset is
                // tried again on the next restore.
                if (ret) {
                    mIsCaptivePortalSet = false;
                }
            } catch (NullPointerException | IllegalArgumentException | IllegalAccessException
                    | ClassNotFoundException | InvocationTargetException | NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

       // These restores trigger only on the exact saved values, and all saved fields end up 0
       // afterwards, so a second restore writes nothing.
       if (mSEFiled == 1) {
            Settings.System.putInt(getApplicationContext().getContentResolver(),
                    Settings.System.SOUND_EFFECTS_ENABLED, 1);
            AcsLog.d(TAG, "ML changed sound_effects_enabled flag so restore!");
        }
        if (mHapticFiled == 1) {
            Settings.System.putInt(getApplicationContext().getContentResolver(),
                    Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
            mHapticFiled = 0;
        }
        if (mTBxField  == 1) {
            Settings.System.putInt(getApplicationContext().getContentResolver(),
                    "toolbox_onoff", 1);
            mTBxField= 0;
        }
        if (mVibrationField != 0) {
            Settings.System.putInt(getApplicationContext().getContentResolver(),
                    "SEM_VIBRATION_NOTIFICATION_INTENSITY",
                    mVibrationField);
        }
        mSEFiled = 0;
        mTBxField =0;
        mVibrationField =0;

        SemStatusBarManager statusBarManager = (SemStatusBarManager)
                getApplicationContext().getSystemService("sem_statusbar");
        // Zero clears the status bar disable flags set in enableDrabeFenBehaviors.
        statusBarManager.disable(0);
    }

    /**
     * On ringing or off hook, a silent or vibrate ringer is switched to normal. The ring volume is
     * read after the switch and saved, then set to max minus 2, for example 13 when the max is 15.
     * The two checks run in sequence; after the first switches the mode to normal, the second does
     * not fire. A later event while the mode is normal leaves the saved values alone. Idle
     * restores the volume before the ringer mode.
     */
    private void onRingEvent(Context ctx, int state) {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
        }

        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                if (mRingerChanged) {
                    mRingerChanged = false;
                    mAudioManager.setStreamVolume(AudioManager.STREAM_RING,
                            mPreviousVolume, 0);
                    mAudioManager.setRingerMode(mPreviousRinger);
                }
            break;
            case TelephonyManager.CALL_STATE_RINGING:
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                    mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    mPreviousVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_RING,
                        mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING) - 2, 0);
                    mRingerChanged = true;
                    mPreviousRinger = AudioManager.RINGER_MODE_SILENT;
                }
                if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                    mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    mPreviousVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
                    mAudioManager.setStreamVolume(AudioManager.STREAM_RING,
                        mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING) - 2, 0);
                    mRingerChanged = true;
                    mPreviousRinger = AudioManager.RINGER_MODE_VIBRATE;
                }
            break;
            default:
            AcsLog.e(TAG, "TmsService:onRingEvent is came with wron argument");
            break;
        }
    }

    /**
     * Service Connection instance to handle bind and unbind
     */
    public final Messenger mMessenger = new Messenger(mIncomingHandler);
    /**
     * On connect, it registers with TmsService by sending code 1 with replyTo set to mMessenger;
     * without replyTo, TmsService would have no channel back to IncomingHandler.
     */
    public ServiceConnection mConnection = new ServiceConnection(){

        @Override
        public void onServiceConnected(ComponentName className, IBinder service){

            mService = new Messenger(service);
            Log.d(TAG, "Attached.");
            try {
                Message msg = Message.obtain(null, 1, 1, -1);
                msg.replyTo = mMessenger;
                mService.send(msg);
            }
            catch (RemoteException e) {
                // In this case the service has crashed before we could
                // even do anything with it; we can count on soon
                // being
                // disconnected (and then reconnected if it can be
                // restarted) so there is no need to do anything here.
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className){
            // This is called when the connection with the service
            // has been
            // unexpectedly disconnected -- that is, its process
            // crashed.
            Log.d(TAG, "Disconnected. So TMDisplayService will be unbinded");
            // Clears mService first so nothing else sends to the dead peer. It then unbinds and
            // posts MSG_SELF_UNBIND_NOTIFY so the handler runs the full teardown.
            mService = null;
            if (mIsBound) {
                try {
                    getApplicationContext().unbindService(this);
                    mIsBound = false;
                    mMessenger.send(Message.obtain(null, MSG_SELF_UNBIND_NOTIFY, 0, 0));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    // Acquire wakelock only if it has not been taken
    @SuppressWarnings("deprecation")
    @SuppressLint({"InvalidWakeLockTag","WakelockTimeout"})
    private void tmsWakeLockAcquire() {

        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken. The lock has no
        // timeout, so it stays held until tmsWakeLockRelease runs on a stop path.
        if (mWakeLock != null) {
            AcsLog.e(TAG, "mWakeLock is already. check!");
            return;
        }
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);

        if (mWakeLock != null) {
            mWakeLock.acquire();
            AcsLog.d(TAG, "mWakeLock is acquire!");
        }
    }

    // Release wakelock if it has been already taken
    private void tmsWakeLockRelease() {
        // The field is cleared only after a held lock is released.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
            AcsLog.d(TAG, "mWakeLock is release!");
        }
    }

    /**
     * Function used to Bind TM Display Service
     */
    private void doBindService(boolean isVncAppAvailable) {
        // Binds with flags 0, so without BIND_AUTO_CREATE the binding does not start TmsService
        // itself, and onServiceConnected fires only once that service is running. Without a VNC
        // app it posts the toast message and stops; the toast still shows later because it uses
        // the application context.
        Log.d(TAG, "Binding to TmsService:" + mIsBound);
        if (isVncAppAvailable) {
            Intent serviceIntent = new Intent(this, TmsService.class);
            serviceIntent.setAction(DRABEFEN_TM_SERVICE_INTENT);
            mIsBound = getApplicationContext().bindService(serviceIntent, mConnection, 0);
        } else {
            Log.d(TAG, "ML doesn't have app so don't to on TMDisplayService");
            try {
                mMessenger.send(Message.obtain(null, MSG_SELF_NO_AVAILABLE_APPS, 0, 0));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            stopSelf();
        }
    }

    /**
     * Sets the phone in Carmode. SO that DUT will enter into Carmode
     *
     * @param mode
     *            the mode
     */
    private void setPhoneInCarMode(boolean mode) {
        // Sends a dock event with state 104 on connect and EXTRA_DOCK_STATE_UNDOCKED on
        // disconnect, then publishes the same on/off state through sendMLStatusToOtherApps.
        AcsLog.d(TAG, "TmsService.setPhoneInCarMode - enter mode = " + mode);
        Intent intent = new Intent(Intent.ACTION_DOCK_EVENT);
        intent.putExtra(Intent.EXTRA_DOCK_STATE, mode ? 104
                : Intent.EXTRA_DOCK_STATE_UNDOCKED);
        getApplicationContext().sendBroadcast(intent);
        sendMLStatusToOtherApps(mode);
        AcsLog.d(TAG, "TmsService.setPhoneInCarMode - exit");
    }

    /*
     * Sets the ML state to over all platform. Any pag can get ML connection state by
     * querying "net.drabefen.on"
     *
     * @param mode
     */
    private void sendMLStatusToOtherApps(boolean mode) {
        // Publishes the state three ways: the system property, a broadcast of INTENT_ML_STATE with
        // 1 or 0, and the SIP broadcast. On connect it also enqueues the state intent to
        // AcmsJobIntentService under JOB_ID.
        AcsLog.d(TAG, "TmsService:sendMLStatusToOtherApps: enter : mlstatus = " + mode);
        String status = mode ? "1" : "0";
        // Writes "1" on connect and "0" on disconnect so other packages can read the DrabeFen
        // state.
        SemSystemProperties.set("net.drabefen.on", status);

        Intent intent = new Intent(INTENT_ML_STATE);
        // FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped packages get the state broadcast
        // too.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra(EXTRA_ML_STATE, mode ? 1 : 0);

        if (mode) {
            JobIntentService.enqueueWork(getApplicationContext(), AcmsJobIntentService.class, JOB_ID, intent);
        }
        getApplicationContext().sendBroadcast(intent);
        //Create SIP Intent
        Intent sipIntent = new Intent(DRABEFEN_ACTION_TO_SIP);
        sipIntent.putExtra("mlconnected", mode);
        sipIntent.setPackage("com.sec.android.inputmethod");
        getApplicationContext().sendBroadcast(sipIntent);
        sipIntent.setPackage("com.sec.android.inputmethod.beta");
        getApplicationContext().sendBroadcast(sipIntent);
        sipIntent.setPackage("android");
        getApplicationContext().sendBroadcast(sipIntent);
        sipIntent.setPackage("com.samsung.android.honeyboard");
        getApplicationContext().sendBroadcast(sipIntent);
        AcsLog.d(TAG, "TmsService:sendMLStatusToOtherApps:exit");
    }


     /**
      * Loads the cover manager by reflection, creates one instance on first use and caches it in
      * m_CoverManager, then passes the argument straight to disableCoverManager. The listed
      * exceptions are only logged, so callers continue even when the class is absent.
      */
     private void mDisableCoverManager(boolean isInstalled) {
        try {
            // call CoverManager class
            Class<?> coverManagerClass = Class.forName("com.samsung.android.cover.CoverManager");
            // create CoverManager instance
            if(m_CoverManager == null){
                Constructor<?> coverManagerConstructor = coverManagerClass.getConstructor(Context.class);
                m_CoverManager = coverManagerConstructor.newInstance(getApplicationContext());
            }
            Method disableCoverManager =  coverManagerClass.getMethod("disableCoverManager", boolean.class);
            disableCoverManager.invoke(m_CoverManager, isInstalled);
            Log.d(TAG, "call disableCoverManager with status : " + isInstalled);
        } catch (NullPointerException | InstantiationException | IllegalArgumentException
                | IllegalAccessException | ClassNotFoundException | InvocationTargetException
                | NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /** True if cts mode is enable on test mode
     *
     * @return true if cts mode is enabled, false otherwise.
     */
    private boolean isCurrentRunningForCts() {
        // Reads the property with default "0", so "1" gives true and any other number gives false.
        // A non-numeric value makes parseInt throw NumberFormatException, which this method does
        // not catch, so it reaches the caller.
        String val = SemSystemProperties.get("scmm.drabefen.ctsmode","0");
        Log.d(TAG,"ctsmode : " + val);
        int ctsmode = Integer.parseInt(val);

        return (ctsmode  == 1);
    }
    /**
     * Reflected cover manager instance; null until mDisableCoverManager first creates it, then
     * reused.
     */
    public Object m_CoverManager = null;
}
