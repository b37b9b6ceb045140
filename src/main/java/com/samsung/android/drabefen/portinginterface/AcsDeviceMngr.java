/*
 * Links the Android device to a remote display session through one shared instance. setContext
 * must run first, because it stores the context and looper and looks up the window, input and
 * power services. registerEvents then installs a broadcast receiver. That receiver turns screen,
 * lock, configuration and presentation intents into Handler messages, which are passed to native
 * code through callNativeOnEvent. The inject methods turn remote key codes and touch reports into
 * KeyEvents and MotionEvents aimed at mDisplay, which is guarded by mDispSync. The class also
 * creates and releases virtual displays, shows black or lock-screen presentations on them, renders
 * status screens into raw pixel buffers, and answers get and set calls on device status.
 */
package com.samsung.android.drabefen.portinginterface;

import android.app.KeyguardManager;
import android.app.Presentation;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.hardware.input.InputManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabefen.android.service.ILauncherEventListener;
import com.samsung.android.app.drabefen.R;
import com.samsung.android.drabefen.taskwatcher.AcsTaskWatcherUtil;
import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.android.drabefen.util.CarmodeInstallEventBus;
import com.samsung.android.drabefen.util.TmParams;
import com.samsung.android.drabefen.util.TmReadSettings;

import io.reactivex.disposables.Disposable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

/**
 *  Device Manager manages the all devices related events.
 *  device events includes,
 *  device info like display, devices screen saver mode, night mode etc.
 *  device signals and input event injection.
 *  @hide
 */
public class AcsDeviceMngr {

    public static final String TAG = "TMSDevMngr";
    /**
     * Direction values passed to the car-mode listener's shiftKnobEvent when the knob is turned
     * left or right.
     */
    public final int KNOB_DIRECTION_LEFT = 0;
    public final int KNOB_DIRECTION_RIGHT = 1;

    /**
     * Result codes; ACS_SUCCESS (0) is also put in the unused argument slots of messages built
     * here.
     */
    public static final int ACS_SUCCESS = 0;
    public static final int ACS_FAILURE = -1;
    /**
     * Set as the flags of every KeyEvent that getKeyEventObj builds and of every MotionEvent that
     * injectMultiPointerEvent builds.
     */
    public static final int FLAG_FROM_EXTERNAL_DISPLAY = 0x08000000;

    public WindowManager mWindowManager = null;
    public InputManager mInputManager = null;
    public VirtualDisplay mVirtualDisplay = null;
    /**
     * Key codes of meta keys that are currently held, added on DOWN and removed on UP in
     * injectKeyEvent; callers check for a code before adding it, so each code appears at most
     * once.
     */
    public List<Integer> mKeyModifierList = new LinkedList<Integer>();
    public Display mDisplay = null;
    public KeyguardManager mKeyMngr = null;
    /**
     * Set by the lock broadcast and by getDeviceLockStatus; the unlock message is only sent when
     * this flag is already true.
     */
    public boolean mIsDeviceLock = false;
    /**
     * While true, injectEvent drops all input. showLockScreenOnDisplay sets it; the handler clears
     * it 1500 ms after an unlock, and setContext clears it as well.
     */
    public boolean mIsLockScreenShowing = false;
    /**
     * When true, night mode lives only in mNightModeValue and UiModeManager is never touched by
     * getNightMode or setNightMode.
     */
    public boolean mNightMode = true;
    public AcsVoiceCallRx mVoiceCallRx = null;
    /**
     * Night mode value that is stored and returned while mNightMode is true; it starts at 1.
     */
    public int mNightModeValue = 1;
    /**
     * Only read by injectKeyEvent: ENDCALL is injected only while this is not CALL_STATE_IDLE.
     */
    public int mCurrentCallState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * Action and extra keys of the broadcast built by preareRTPIntent.
     */
    public static final String AUDIO_TMS_ACTION = "com.sec.tms.audio.server";
    public static final String AUDIO_TMS_EXTRA_APP = "app";
    public static final String AUDIO_TMS_EXTRA_STATE = "state";

    /**
     * Values for the "app" extra, chosen by handleRTPClient and handleRTPServer.
     */
    public static final String AUDIO_TMS_APP_RTP_CLIENT = "client";
    public static final String AUDIO_TMS_APP_RTP_SERVER = "server";

    /**
     * Values for the "state" extra: 1 for action 1, 2 for any other action.
     */
    public static final int ACTION_TYPE_START = 1;
    public static final int ACTION_TYPE_STOP = 2;
    /* Begin - to disable orientation feature */
    public boolean ACS_VNC_DISABLE_ORIENTATION= false;

    /**
     * Orientation flags kept by setOrientation, which never leaves both true; resetOrientation
     * clears both.
     */
    public boolean isPortraitSet;
    public boolean isLandscapeSet;
    /**
     * Single listener told about unlock, Home and App-Switch keys; registerLockStatusListener
     * replaces it.
     */
    public ILockStatusListener mLockStatusListener = null;
    /**
     * Default values that setContext overwrites by reading the same-named PowerManager fields
     * through reflection.
     */
    public static int USER_ACTIVITY_EVENT_BUTTON = 1;
    public static int USER_ACTIVITY_EVENT_TOUCH = 2;
    public static int USER_ACTIVITY_FLAG_INDIRECT = 2;
    /**
     * Reflected PowerManager.userActivity(long, int, int). It stays null if the lookup in
     * setContext fails, and injectEvent then skips the user-activity call.
     */
    public static Method mMethodUserActivity;

    /** @hide */
    public static class TouchInputEvent {
        /**
         * One pointer report. injectTouchEvent treats a pressure of 0 as a lifted finger, and
         * injectMultiPointerEvent maps -1 or any value above 1 to a float pressure.
         */
        public int x;
        public int y;
        public int pressure;
        public int eventId;
        public String toString() {
            return " x=" + x + " y=" + y + " pres=" + pressure;
        }
    }
    /** @hide */
    static class Coordinates {
        /**
         * Pixel position returned by checkRotation, either unchanged or swapped for a rotated app.
         */
        public int mX;
        public int mY;

        public Coordinates(int x, int y) {
            AcsLog.i(TAG, " RotatedCoordinates Enter " + x + " " + y);
            mX = x;
            mY = y;
        }
    }

    /**
     * PowerManager from setContext, used for the reflected user-activity call. mPowerMngr below is
     * a separate, lazily filled field used by the screen-saver methods.
     */
    public PowerManager mPowerManager = null;

    // Event Handler
    public Handler mEvtHandler;
    // State to hold the registered events
    public int mEvts;
    /**
     * Constant true, so in injectKeyEvent a key that needs shift is sent as one event with
     * META_SHIFT_ON.
     */
    public final boolean INJECT_METAKEY_EVENT_KITKAT = true;
    public long mNativeContext;

    /**
     * Monitor guarding mDisplay across the receiver, setDisplay, unregisterEvents,
     * releaseVirtualDisplay and the presentation code; getDisplayLock exposes it so other classes
     * can lock the same object.
     */
    public final Object mDispSync = new Object();
    public PackageManager mPkgMngr;
    public Handler mAppHandler;
    public UiModeManager mUIModeMngr;
    public PowerManager mPowerMngr;
    /**
     * Black full-screen presentation shown by showPortraitNotice and removed by
     * dismissPortraitNotice.
     */
    public Presentation mPresentation;
    /**
     * Last orientation reported; a configuration change sends an orientation message only when
     * getOrientation differs from it.
     */
    public int mPrevOrientation;
    public LayoutInflater mInflater;
    public Context mCxt;
    /**
     * Set by DISMISS_BLACK_SCREEN with IS_DISCONNECT true, which stops the portrait notice from
     * being shown; unregisterEvents clears it.
     */
    public boolean mIsDisconnecting;
    public Looper mLooper;

    /**
     * Lock-screen presentation shown on mDisplay. USER_PRESENT and releaseVirtualDisplay dismiss
     * it and set it to null.
     */
    public Presentation lockPresentation;

    /**
     * Runs on the looper given to setContext. Message codes match the event bits in mEvts: 1 lock,
     * 2 screen saver, 8 night mode, 256 orientation, 512 display, plus 4096 and 2048 from
     * appLaunched and postCarmodeInstallingEvent.
     */
    private class AcsDeviceMngrHandler extends Handler {
        public AcsDeviceMngrHandler(Looper looper) {
            super(looper);
            AcsLog.d(TAG, "AcsDeviceMngrHandler() - Enter");
        }

        @Override
        public void handleMessage(Message msg) {
            AcsLog.d(TAG, "handleMessage()- what: " + msg.what + "arg1: " + msg.arg1);
            switch(msg.what) {
            case 1: // device lock event
                // arg1 0 means unlocked; the lock path in the receiver sends arg1 1.
                if (msg.arg1 == 0) {// unlock
                    // A new message is obtained because the Looper recycles msg once handleMessage
                    // returns, long before the 1500 ms callback runs; it carries code 1 with arg1
                    // 0.
                    final Message msgf =
                            obtainMessage(1, ACS_SUCCESS, 0);
                    AcsLog.d(TAG, "msgf what " + msgf.what + "  msgf arg1 " + msgf.arg1);
                    // The callback notifies the listener first, then native code, and only then
                    // lets injectEvent accept input again by clearing mIsLockScreenShowing.
                    postDelayed(new Runnable(){
                        public void run() {
                            if (mLockStatusListener != null) {
                                mLockStatusListener.onUnLocked();
                            }
                            callNativeOnEvent(msgf);
                            mIsLockScreenShowing = false;
                        }
                    }, 1500);
                } else {
                    AcsLog.d(TAG, "call back to TmDevicestatus");
                    // A lock message is forwarded at once with arg1 1.
                    callNativeOnEvent(msg);
                }
                break;
            case 2: // screen saver event
            case 8: // night mode event
            case 256: // orientation event
            case 512: // display event
            // These codes need no extra handling, so what and arg1 go straight to native code.
            case 4096: // stop drabefen app
                AcsLog.d(TAG, "call back to TmDevicestatus");
                callNativeOnEvent(msg);
                break;
            default:
                AcsLog.d(TAG, "handleMessage() - Unknown message type");
                break;
            }
            AcsLog.d(TAG, "handleMessage() - Exit");
        }
    }

    /**
     * Private so that the holder below creates the only instance.
     */
    private AcsDeviceMngr() {
        AcsLog.d(TAG, "AcsDeviceMngr.AcsDeviceMngr() - Enter");
        AcsLog.d(TAG, "AcsDeviceMngr.AcsDeviceMngr() - Exit");
    }

    private static class AcsDeviceMngrHolder {
        /**
         * Created once, when the holder class is first used, under the JVM's class-initialization
         * lock.
         */
        public static AcsDeviceMngr mAcsDeviceMngr = new AcsDeviceMngr();

        public AcsDeviceMngrHolder() {
        }
    }

    /**
     *  Returns the AcsDeviceMngr singleton instance.
     */
    public static Object getAcsDeviceMngr() {
        // Returns the same instance as getJAcsDeviceMngr, typed as Object.
        AcsLog.d(TAG, "AcsDeviceMngr.getAcsDeviceMngr() - Enter");
        return AcsDeviceMngrHolder.mAcsDeviceMngr;
    }

    public static AcsDeviceMngr getJAcsDeviceMngr() {
        AcsLog.d(TAG, "AcsDeviceMngr.getJAcsDeviceMngr() - Enter");
        return AcsDeviceMngrHolder.mAcsDeviceMngr;
    }

    /** @hide */
    public void setContext(Context context, Looper looper) {
        // Must run before registerEvents, the inject methods or any status call, since they all
        // use mCxt, mLooper or the services looked up here.
        AcsLog.d(TAG, "AcsDeviceMngr.setContext() - Enter");
        mCxt = context;
        mLooper = looper;
        mIsLockScreenShowing = false;
        mWindowManager = (WindowManager) mCxt.getSystemService(Context.WINDOW_SERVICE);
        mInputManager = (InputManager) mCxt.getSystemService(Context.INPUT_SERVICE);
        mPowerManager = (PowerManager) mCxt.getSystemService(Context.POWER_SERVICE);
        // getInt is given an instance, but these are static fields, so the instance is ignored. If
        // any lookup throws, the rest are skipped, leaving later constants at their defaults and
        // possibly mMethodUserActivity null.
        try {
            USER_ACTIVITY_EVENT_BUTTON = PowerManager.class
                    .getField("USER_ACTIVITY_EVENT_BUTTON").getInt(
                            mPowerManager);
            USER_ACTIVITY_EVENT_TOUCH = PowerManager.class
                    .getField("USER_ACTIVITY_EVENT_TOUCH").getInt(
                            mPowerManager);
            USER_ACTIVITY_FLAG_INDIRECT = PowerManager.class.getField(
                    "USER_ACTIVITY_FLAG_INDIRECT").getInt(mPowerManager);
        mMethodUserActivity = PowerManager.class.getMethod("userActivity",
                        long.class, int.class, int.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPkgMngr = mCxt.getPackageManager();
        Looper mainLooper = mCxt.getMainLooper();
        mInflater = (LayoutInflater) mCxt
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Ends any earlier subscription first, so calling setContext again does not leave two
        // subscribers that each call postCarmodeInstallingEvent.
        if (mDisposable != null)
            mDisposable.dispose();
        // Each install event is turned into an int and handled by postCarmodeInstallingEvent;
        // errors are only logged.
        mDisposable = CarmodeInstallEventBus.getInstance().getBusObservable()
                .subscribe(event -> postCarmodeInstallingEvent(event.convertInt()),
                        error -> AcsLog.e(TAG, "ERROR"));
        // Starts with "not installing", so showPortraitNotice is not blocked and
        // getDeviceStatus(2048) returns 0.
        mIsInstalling = 0;
        AcsLog.d(TAG, "AcsDeviceMngr.setContext() - Exit");
    }


    /** @hide */
    public void notifyContentRules(int flags) {
    }

    /**
     *  Register the requested device event by user of this class.
     */
    /** @hide */
    public void registerEvents(int evt) {
        // Only the first call, while mDvcEvtReceiver is null, creates the handler and registers
        // the receiver. Every call ORs evt into mEvts; for example registerEvents(1) then
        // registerEvents(256) leaves mEvts at 257.
        AcsLog.d(TAG, "AcsDeviceMngr.registerEvents() - Enter");
        if (mDvcEvtReceiver == null) {
            AcsLog.d(TAG, "registerEvents() - mDvcEvtReceiver is null");
            mEvtHandler = new AcsDeviceMngrHandler(mLooper);
            mDvcEvtReceiver =
                    new AcsDeviceEvtReceiver(mEvtHandler);
            // In CTS mode, queues a 4096 message with arg1 0, which reaches native code 500 ms
            // later.
            if (TmReadSettings.isCTSMode()){
                appLaunched(0);
            }
            IntentFilter filter = new IntentFilter();
            AcsLog.d(TAG, "AcsDeviceMngr.registerEvents() - ACS_SCREEN_SAVER_EVT");
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            AcsLog.d(TAG,
                    "registerEvents() - configuration event"
                            + mCxt.getResources().getConfiguration().orientation);
            // Baseline orientation, so the first configuration change only reports a real
            // difference.
            mPrevOrientation = getOrientation();
            AcsLog.d(TAG, "registerEvents() - configuration event" + mPrevOrientation);
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            AcsLog.d(TAG, "registerEvents() - ACS_DEVICE_LOCK_EVT");
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            filter.addAction("com.samsung.intent.action.SEC_PRESENTATION_START");
            filter.addAction("com.samsung.intent.action.SEC_PRESENTATION_STOP");
            filter.addAction("com.samsung.android.drabefen.action.DISMISS_BLACK_SCREEN");
            AcsLog.d(TAG, "registerEvents() - registering Receiver");
            // Registered without a handler, so onReceive runs on the main thread of the context's
            // process.
            mCxt.registerReceiver(mDvcEvtReceiver, filter);
        }

        // Bits may be ORed more than once; unregisterEvents clears them again.
        mEvts |= evt;
        AcsLog.d(TAG, "AcsDeviceMngr.registerEvents() - Exit");
    }


    /** @hide */
    public class AcsDeviceEvtReceiver extends BroadcastReceiver {
        /**
         * Handler that receives the translated messages; it is the mEvtHandler created in
         * registerEvents.
         */
        public Handler mHandler = null;

        public AcsDeviceEvtReceiver(Handler handler) {
            AcsLog.d(TAG, "AcsDeviceEvtReceiver.AcsDeviceEvtReceiver() - Enter");
            mHandler = handler;
        }

        /**
         * Maps one broadcast to at most one message. msgEvt stays -1 when the action is unknown or
         * its event bit is not registered, and nothing is sent.
         */
        public void onReceive(Context context, Intent intent) {
            AcsLog.d(TAG, "AcsDeviceEvtReceiver.onReceive() - Enter");
            String action = intent.getAction();
            int msgEvt = -1;
            int msgArg1 = 0;
            if (action == null) {
                AcsLog.w(TAG, "AcsDeviceEvtReceiver.onReceive(): action is Null!");
                return;
            }

            // With no registered bits, every action is ignored, including USER_PRESENT's
            // lock-presentation dismissal.
            if (mEvts == 0) {
                AcsLog.d(TAG, "ACS device Manager not registered for any events :( ");
                AcsLog.d(TAG, "AcsDeviceEvtReceiver.onReceive() - Exit");
                return;
            }

            // Screen off and on both need bit 2; off sends arg1 1 and on sends arg1 0.
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                if ((mEvts & 2) != 0) {
                    AcsLog.d(TAG, "onReceive(): Screen OFF event");
                    msgEvt = 2;
                    msgArg1 = 1;
                }
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                if ((mEvts & 2) != 0) {
                    AcsLog.d(TAG, "onReceive(): Screen ON event");
                    msgEvt = 2;
                }
            } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // Only a CLOSE_SYSTEM_DIALOGS intent whose "reason" is "lock" counts as a lock;
                // other reasons and a missing extra are ignored.
                if ((mEvts & 1) != 0) {
                    AcsLog.d(TAG, "onReceive(): CLOSE_SYSTEM_DIALOGS event");
                    String reason = intent.getStringExtra("reason");
                    if (reason != null) {
                        if (reason.equals("lock")) {
                            mIsDeviceLock = true;
                            msgEvt = 1;
                            msgArg1 =  1;
                            AcsLog.d(TAG, "AcsDeviceEvtReceiver.onReceive(): device is LOCked");
                        }
                    }
                }
            } else if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                AcsLog.d(TAG, "onReceive(): CONFIGURATION_CHANGED event");
                // The portrait notice is shown or hidden on every configuration change while bit
                // 256 is set, but a message is sent only when the orientation value changed.
                if ((mEvts & 256) != 0) {
                    int currentOrientation = getOrientation();
                    AcsLog.d(TAG, "mPrevConfiguration: " + mPrevOrientation + "currentOrientation: "
                            + currentOrientation);
                    if (currentOrientation == 1) {
                        // No portrait notice is shown while a disconnect is under way.
                        if(!mIsDisconnecting) {
                            AcsLog.d(TAG, "Show portrait notice");
                            showPortraitNotice(context); 
                        }
                    } else {
                        dismissPortraitNotice();
                    }
                    if (mPrevOrientation != currentOrientation) {
                        AcsLog.d(TAG,
                                "onReceive(): new oreintation oreintation" + currentOrientation);
                        mPrevOrientation = currentOrientation;
                        msgEvt = 256;
                        msgArg1 = currentOrientation;
                    }
                }

            } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                // The lock presentation is dismissed on any user-present broadcast, whatever the
                // mask holds.
                if (lockPresentation != null) {
                    lockPresentation.dismiss();
                    lockPresentation = null;
                }
                // An unlock is reported only when a lock was recorded earlier, so a lock is never
                // followed by two unlock messages.
                if ((mEvts & 1) != 0 && mIsDeviceLock) {
                    mIsDeviceLock = false;
                    AcsLog.d(TAG, "onReceive(): device is UN-LOCked");
                    msgEvt = 1;
                }
            } else if (action.equals("com.samsung.intent.action.SEC_PRESENTATION_START")) {
                // The intent identifies its display by the hashCode of the display name, sent as
                // the int extra "displayName". Only a match with mDisplay's name sends code 512
                // with arg1 1.
                synchronized (mDispSync) {
                    if (mDisplay != null && mDisplay.getName() != null) {
                        AcsLog.d(TAG,
                                "AcsDeviceEvtReceiver.onReceive(): PRESENTATION_START displayName : "
                                        + mDisplay.getName().hashCode() + " : "
                                        + intent.getIntExtra("displayName", -1));
                        if (mDisplay.getName().hashCode() == intent.getIntExtra("displayName", -1)) {
                            msgEvt = 512;
                            msgArg1 = 1;
                        }
                    }
                }
            } else if (action.equals("com.samsung.intent.action.SEC_PRESENTATION_STOP")) {
                synchronized (mDispSync) {
                    AcsLog.d(TAG, "AcsDeviceEvtReceiver.onReceive(): PRESENTATION_STOP event");
                    // A matching stop sends code 512 with arg1 0; any other display, or a missing
                    // mDisplay, is only logged.
                    if (mDisplay != null && mDisplay.getName() != null
                            && mDisplay.getName().hashCode() == intent.getIntExtra("displayName", -1)) {
                        msgEvt = 512;
                    } else {
                        AcsLog.d(TAG,
                                "AcsDeviceEvtReceiver.onReceive(): PRESENETATION_STOP is called in wrong situation");
                    }
                }
            } else if (action.equals("com.samsung.android.drabefen.action.DISMISS_BLACK_SCREEN")) {
                // Only updates mIsDisconnecting; no message is sent for this action.
                boolean isDiscon = intent.getBooleanExtra("IS_DISCONNECT", false);
                if (isDiscon) {
                    AcsLog.d(TAG, "AcsDeviceEvtReceiver.onReceive(): DISMISS_BLACK_SCREEN with disconnect is called");
                    mIsDisconnecting = true;
                }
            }
            // The message is queued to the handler, which decides whether it reaches native code
            // now or after a delay.
            if (msgEvt > 0) {
                Message msg = mHandler.obtainMessage(msgEvt, msgArg1, 0);
                AcsLog.d(TAG, "handleMessage() - ret value is " + mHandler.sendMessage(msg));
            }
            AcsLog.d(TAG, "AcsDeviceEvtReceiver.onReceive() - Exit");
        }
    }

    /**
     * Presentation with the keyguard dialog window type, so it can be shown on mDisplay while the
     * phone is locked.
     */
    private static final class LockScreenPresentation extends Presentation {

        /**
         * The last presentation created by getInstance; it is kept so the next call can dismiss
         * it.
         */
        public static LockScreenPresentation sLockScreenPresentationInstance;

        /** @hide */
        public LockScreenPresentation(Context outerContext, Display display, int theme) {
            super(outerContext,display,theme);
            getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
        }
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Uses the same lockedscreen layout that getFramebufferOf renders for screen 0.
            setContentView(R.layout.lockedscreen);
        }

        public static LockScreenPresentation
                getInstance(Context outerContext, Display display, int theme) {
            // Dismisses the previous instance before creating a new one, so this factory never
            // leaves two shown at once.
            if (sLockScreenPresentationInstance != null) {
                sLockScreenPresentationInstance.dismiss();
                sLockScreenPresentationInstance = null;
            }
            sLockScreenPresentationInstance =
                    new LockScreenPresentation(outerContext, display, theme);
            return sLockScreenPresentationInstance;
        }

    }

    /** @hide */
    public void unregisterEvents(int evt) {
        // Clears the given bits; the receiver is unregistered only when no bits remain. For
        // example, with mEvts 257, unregisterEvents(1) leaves 256 and keeps the receiver.
        AcsLog.d(TAG, "AcsDeviceMngr.unregisterEvents() - Enter");
        mEvts = mEvts & (~evt);
        if (mEvts != 0) {
            // do not unregister since device events are not unregistered
        } else if (mDvcEvtReceiver != null) {
            AcsLog.d(TAG, "AcsDeviceMngr.registerEvents() - unregistering Receiver");
            mCxt.unregisterReceiver(mDvcEvtReceiver);
            mDvcEvtReceiver = null;
        }
        synchronized (mDispSync)
        {
			// mDisplay is cleared on every call, even when bits remain, so injection and
			// presentations lose their target until a display is set again.
			mDisplay = null;
		}
        mIsDisconnecting = false;

        AcsLog.d(TAG, "AcsDeviceMngr.unregisterEvents() - Exit");
    }

    /** @hide */
    public void setDeviceStatus(int info, int val) {
        // Dispatches on the same codes as the events. Code 128 applies getOrientation's value (0,
        // landscape); unknown codes are only logged.
        AcsLog.d(TAG, "AcsDeviceMngr.setDeviceStatus - ENTER");
        switch (info) {
        case 2: // screen saver
            AcsLog.d(TAG, "AcsDeviceMngr.setDeviceStatus - call setScreenSaver");
            setScreenSaver(val);
            break;
        case 128: // rotation
            AcsLog.d(TAG, "AcsDeviceMngr.setDeviceStatus - call rotation");
            setOrientation(getOrientation());
            break;
        case 256: // orientation
            AcsLog.d(TAG, "AcsDeviceMngr.setDeviceStatus - call orientation");
            setOrientation(val);
            break;
        case 8: // night mode
            AcsLog.d(TAG, "AcsDeviceMngr.setDeviceStatus - call setNightMode");
            setNightMode(val);
            break;
        default:
            AcsLog.d(TAG, "AcsDeviceMngr.setDeviceStatus - Unknown feature");
            break;
        }
    }

    /** @hide */
    public int getDeviceStatus(int info) {
        // Unknown codes return -1. Code 1024 reads the "add_keys" int from the "CarMode_Added"
        // preferences, defaulting to 0. Code 2048 returns the last installing value.
        int status = -1;
        switch (info) {
        case 1: // device lock
            AcsLog.d(TAG, "getDeviceStatus - ACS_DEVICE_LOCK_EVT");
            status = getDeviceLockStatus();
            break;
        case 2: // screen saver
            AcsLog.d(TAG, "getDeviceStatus - call getScreenSaver");
            status = getScreenSaver();
            break;
        case 128: // rotation
            AcsLog.d(TAG, "getDeviceStatus - call getRotation");
            status = getRotation();
            break;
        case 256: // orientation
            AcsLog.d(TAG, "getDeviceStatus - call getOrientation");
            status = getOrientation();
            break;
        case 8: // night mode
            AcsLog.d(TAG, "getDeviceStatus - call getNightMode");
            status = getNightMode();
            break;
        case 1024: // car mode status
            AcsLog.d(TAG, "getDeviceStatus - ACS_CAR_MODE_STATUS");
            SharedPreferences CarModeAdded = mCxt.getSharedPreferences("CarMode_Added",
                    Context.MODE_PRIVATE);
            status = CarModeAdded.getInt("add_keys", 0);
            break;
        case 2048: // installing event
            AcsLog.d(TAG, "getDeviceStatus - ACS_INSTALLING_EVT : " + mIsInstalling);
            status = mIsInstalling;
            break;
        default:
            AcsLog.d(TAG, "AcsDeviceMngr.getDeviceStatus - Unknown feature");
            break;
        }
        return status;
    }

    /** @hide */
    public boolean mIsCarmodeWorking = false;
    /**
     * Nonzero while a car-mode install is reported; it blocks the portrait notice and is returned
     * for status code 2048.
     */
    public int mIsInstalling = 0;
    /**
     * Single listener; knob left and right are sent to it instead of being injected while
     * mIsCarmodeWorking is true.
     */
    public ILauncherEventListener mCarmodeListener = null;
    /**
     * Subscription to the car-mode install bus; setContext disposes it before subscribing again.
     */
    public Disposable mDisposable = null;

    public void appLaunched (int evt) {
        // Dropped when registerEvents has not yet created the handler. Otherwise a 4096 message
        // with arg1 evt reaches native code after 500 ms.
        if (mEvtHandler != null) {
            AcsLog.d(TAG,"appLaunched sendMsg:" +evt );
            Message msg = mEvtHandler.obtainMessage(4096, evt, ACS_SUCCESS);
            mEvtHandler.sendMessageDelayed(msg ,500 );
        }
    }
    public void postCarmodeInstallingEvent(int installing) {
        AcsLog.d(TAG,"set Installing Event "+installing);
        // Stored before the handler check, so getDeviceStatus(2048) sees the value even when no
        // message can be sent.
        mIsInstalling = installing;
        if (mEvtHandler != null) {
            AcsLog.d(TAG,"mEvtHandler != null: Installing: "+installing);
            final Message msg = mEvtHandler.obtainMessage(2048, installing, ACS_SUCCESS);
            // Zero (install finished) reaches native code 1000 ms later on the handler thread; any
            // other value is sent at once on the calling thread.
            if (installing==0)
                mEvtHandler.postDelayed(() -> callNativeOnEvent(msg), 1000);
            else
                callNativeOnEvent(msg);
        }
    }
    public void registerCarmodeListener (ILauncherEventListener listener) {
        AcsLog.d(TAG,"registerCarmodeListener");
        mCarmodeListener = listener;
    }
    public void unregisterCarmodeListener (ILauncherEventListener listener) {
        AcsLog.d(TAG,"unregisterCarmodeListener");
        // The argument is ignored; whatever listener is registered is cleared.
        mCarmodeListener = null;
    }

    public void setCarmodeWorking (boolean working) {
        AcsLog.d(TAG, "setCarmodeWorking : " + working);
        mIsCarmodeWorking = working;
    }
    /** @hide */
    public void callNativeOnEvent(Message msg) {
        // Only what and arg1 reach native code; arg2 is dropped and the package name is always
        // null.
        AcsLog.d(TAG, "AcsDeviceMngr.callNativeOnEvent() - Enter " + msg.what + "  arg :"
                + msg.arg1);
        native_AcsDeviceMngr_onEvent(msg.what, msg.arg1, null);
        AcsLog.d(TAG, "AcsDeviceMngr.callNativeOnEvent() - Exit");
    }

    private final native void native_AcsDeviceMngr_onEvent(int what, int arg1, String pkgName);
    
    /** @hide */
    public String getDisplayInfo() {
        // Returns null without a context or display. Otherwise it returns a flattened TmParams
        // holding Width, Height and PixelFormat, where PixelFormat is "RGB_565", "RGB_888" or
        // "None".
        String result = null;
        AcsLog.d(TAG, "AcsDeviceMngr.getDisplayInfo() - Enter");
        if (mCxt != null && mDisplay != null) {
            DisplayMetrics outMetrics = new DisplayMetrics();
            mDisplay.getMetrics(outMetrics);
            TmParams displayParam = new TmParams();
            displayParam.set("Width", outMetrics.widthPixels);
            displayParam.set("Height", outMetrics.heightPixels);
            int format = mDisplay.getPixelFormat();
            displayParam.set("PixelFormat", getPixelFormatString(format));
            result = displayParam.flatten();
            AcsLog.d(TAG, "AcsDeviceMngr.getDisplayInfo() - Exit");
        } else {
            AcsLog.e(TAG, "AcsDeviceMngr.getDisplayInfo() - mCxt or mDisplay is NULL");
        }
        return result;
    }
    /** @hide */
    public void injectKeyEvent(int action, int tmcode) {
        // Any exception, including a failed remote call to the listener, is caught below and only
        // logged, so no error reaches the caller.
        try {
            AcsLog.i(TAG, "injectKeyEvent tmcode " + tmcode + " action " + action);
            // knob key codes
            if (0x30000000 <= tmcode
                    && 0x300000FF >= tmcode) {
                // Codes from 0x30000000 through 0x300000FF, both ends included, are knob events
                // and skip the key mapping below.
                handleKnobEvent(action, tmcode);
                return;
            }

            // action 0 means DOWN; every other value means UP.
            int androidKeyAction = action == 0 ? KeyEvent.ACTION_DOWN
                    : KeyEvent.ACTION_UP;
            KeyEvent androidEvent = null;
            AcsTmKeyConverter.AndroidKeyEvent androidKey = new AcsTmKeyConverter.AndroidKeyEvent();
            // The converter fills androidKey; a key code of -1 means the remote code has no
            // mapping, and the key is dropped.
            AcsTmKeyConverter.getAndroidKeyEvent(androidKey, tmcode);
            if (androidKey.mAndKeyCode == -1) {
                AcsLog.i(TAG, "injectKeyEvent (andKey == AND_KEY_CODE_INVALID)");
                return;
            }
            boolean capsEnable = androidKey.mCapsOn;
            AcsLog.i(TAG, "injectKeyEvent andCode " + androidKey.mAndKeyCode + " capsEnable "
                    + capsEnable);
            // A key that needs caps, or whose fake modifier is left shift, is sent as one event
            // with shift set in its meta state.
            if (AcsDeviceMngr.this.INJECT_METAKEY_EVENT_KITKAT
                    && (capsEnable || androidKey.mfakeModifierCode == KeyEvent.KEYCODE_SHIFT_LEFT)) {
                AcsLog.i(TAG, "injectKeyEvent capsEnable true" + capsEnable);
                androidEvent = getKeyEventObj(
                        androidKeyAction, androidKey.mAndKeyCode, KeyEvent.META_SHIFT_ON, false);
            } else {
                AcsLog.i(TAG, "injectKeyEvent capsEnable false " + capsEnable);
                androidEvent = getKeyEventObj(
                        androidKeyAction, androidKey.mAndKeyCode, 0, false);
            }

            // Nothing is injected until setContext has filled mWindowManager; until then keys are
            // silently dropped.
            if (mWindowManager != null) {
                // The "CTSTool" preference is read on every key, so changing it takes effect at
                // once.
                boolean ctsMode = PreferenceManager.getDefaultSharedPreferences(mCxt)
                        .getBoolean("CTSTool", false);
                if (ctsMode && androidKey.mLineEndKeyPressed) {
                    AcsLog.i(TAG, "Line End JAMBIT IS ENALED " + ctsMode);
                    // In CTS mode a line-end key is replaced by five press-and-release pairs, and
                    // no other special case applies.
                    handleJambitLineEnd(androidKey);
                } else {
                    AcsLog.i(TAG, " mfakeModifierCode "
                            + androidKey.mfakeModifierCode + "keycode" + androidKey.mAndKeyCode
                            + "androidKeyAction" + androidKeyAction);
                    AcsLog.i(TAG, " capsEnable " + capsEnable + "keycode"
                            + androidKey.mAndKeyCode + "androidKeyAction" + androidKeyAction);

                    if (!AcsDeviceMngr.this.INJECT_METAKEY_EVENT_KITKAT
                            && capsEnable == true
                            && androidKeyAction == KeyEvent.ACTION_DOWN) {
                        KeyEvent shiftEvent = getKeyEventObj(
                                androidKeyAction, KeyEvent.KEYCODE_SHIFT_LEFT, 0, false);
                        injectEvent(shiftEvent, false);
                    } else if (!AcsDeviceMngr.this.INJECT_METAKEY_EVENT_KITKAT
                            && capsEnable == true && androidKeyAction == KeyEvent.ACTION_UP) {
                        KeyEvent shiftEvent = getKeyEventObj(
                                androidKeyAction, KeyEvent.KEYCODE_SHIFT_LEFT, 0, false);
                        injectEvent(androidEvent, false);
                        injectEvent(shiftEvent, false);
                        return;
                    } else if (androidKey.mfakeModifierCode != -1) {
                        // When the user is not holding the fake modifier, the key is wrapped in a
                        // press and release of that modifier. If the modifier is already held, the
                        // plain event is injected.
                        if (!iskeyModifierPressed(androidKey.mfakeModifierCode)) {
                            AcsLog.d(TAG, "injectKeyEvent:modifier key is not present in list");
                            handleFakeKeyEvent(androidKeyAction, androidKey.mfakeModifierCode, androidEvent);
                            return;
                        } else {
                            AcsLog.d(TAG, " injectKeyEvent ;modifier key is present in list");
                        }
                    } else if (androidKey.mMetaState != 0) {
                        AcsLog.d(TAG, " injectKeyEvent mMetaState " + androidKey.mMetaState);
                        // A meta key is recorded on its first DOWN; a repeated DOWN for a key
                        // already in the list returns without injecting.
                        if (androidKeyAction == KeyEvent.ACTION_DOWN) {
                            if (iskeyModifierPressed(androidKey.mAndKeyCode)) {
                                return;
                            } else {
                                AcsLog.d(TAG, " injectKeyEvent meta key is pressed and not present in the list "
                                        + androidKey.mMetaState);
                                keyModifierPressed(androidKey.mAndKeyCode);
                            }
                        } else {
                            AcsLog.d(TAG, " injectKeyEvent meta key is released " + androidKey.mMetaState);
                            // UP removes the first matching entry and is then injected; an UP with
                            // no matching DOWN is still injected.
                            keyModifierReleased(androidKey.mAndKeyCode);
                        }
                    } else if (androidEvent.getKeyCode() == KeyEvent.KEYCODE_CALL) {
                        // CALL is never injected. When the secure setting "carmode_home" is 1, a
                        // CALL broadcast is sent instead; otherwise the key is dropped.
                        int desktop = Settings.Secure.getInt(mCxt.getContentResolver(),
                                "carmode_home", 0);
                        if (desktop == 1) {
                            AcsLog.d(TAG, "carmode is running so sending broadcast");
                            Intent in = new Intent("com.sec.android.automotive.drivelink.CALL");
                            mCxt.sendBroadcast(in);
                        }
                        return;
                    } else if (androidEvent.getKeyCode() == KeyEvent.KEYCODE_ENDCALL) {
                        // ENDCALL is injected only during a call; while idle it is dropped.
                        if (mCurrentCallState != TelephonyManager.CALL_STATE_IDLE) {
                            AcsLog.d(TAG, "KEYCODE_ENDCALL and call state is not IDLE");
                        } else {
                            return;
                        }
                    } else if (androidEvent.getKeyCode() == KeyEvent.KEYCODE_HOME) {
                        // HOME and APP_SWITCH are never injected; they go to the lock-status
                        // listener, or are dropped when none is registered.
                        if (mLockStatusListener != null) {
                            AcsLog.d(TAG, "KEYCODE_HOME and go to homescreen app");
                            mLockStatusListener.onHomeScreen();
                        }
                        return;
                    } else if (androidEvent.getKeyCode() == KeyEvent.KEYCODE_APP_SWITCH) {
                        if (mLockStatusListener != null) {
                            AcsLog.d(TAG, "KEYCODE_APP_SWITCH!");
                            mLockStatusListener.onAppSwitch();
                        }
                        return;
                    }
                    // Every remaining key is injected without waiting for the result.
                    injectEvent(androidEvent, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AcsLog.i(TAG, " injectKeyEvent Exception");
        }
    }

    private KeyEvent getKeyEventObj(int androidKeyAction, int dAndKey, int metaState,
            boolean isKnob) {
        // Down time and event time are both now, with repeat count, device id and scan code 0.
        long eventTime = SystemClock.uptimeMillis();
        int source = 0;
        if (isKnob) {
            // input source used for knob key events
            source = 0x40000000;
        }
        AcsLog.d(TAG, "source :Key event isKnob : " + isKnob + " So using source : " + source);
        KeyEvent androidEvent = new KeyEvent(eventTime, eventTime, androidKeyAction, dAndKey, 0,
                metaState, 0, 0,
                FLAG_FROM_EXTERNAL_DISPLAY, source);
        try {
            // The display id is set through a reflected method, falling back to the default
            // display in CTS mode. If the method is missing or mDisplay is null, the exception is
            // logged and the event keeps its default display id.
            Method method = KeyEvent.class.getMethod("semSetDisplayId", int.class);
            if (TmReadSettings.isCTSMode()) {
                method.invoke(androidEvent, Display.DEFAULT_DISPLAY);
            } else {
                method.invoke(androidEvent, mDisplay.getDisplayId());
            }
        } catch (Exception e) {
            AcsLog.d(TAG, "semSetDisplayId: " + e);
        }
        return androidEvent;

    }

    /**
     * Turns a knob code into a base code through the converter; M and N are only logged. Left and
     * right go to the car-mode listener when it is active, and everything else is injected with
     * the knob source and the converter's meta state.
     */
    private void handleKnobEvent(int action, int tmcode) {
        int androidKeyAction = action == 0 ? KeyEvent.ACTION_DOWN
                : KeyEvent.ACTION_UP;
        int knobValue = AcsTmKeyConverter.getKnobBaseValue(tmcode);
        String knobInfo = "handleKnobEvent base[" + knobValue + "] M["
                + AcsTmKeyConverter.getKnobMvalue(tmcode) + "] N["
                + AcsTmKeyConverter.getKnobNvalue(tmcode) + "]";
        AcsLog.i(TAG, knobInfo);

        AcsTmKeyConverter.AndroidKeyEvent androidKey = new AcsTmKeyConverter.AndroidKeyEvent();
        AcsTmKeyConverter.getAndroidKeyEvent(androidKey, knobValue);
        if (androidKey.mAndKeyCode == -1) {
            AcsLog.i(TAG, "handleKnobEvent (andKey == AND_KEY_CODE_INVALID) ");
            return;
        } else {
            AcsLog.i(TAG, "handleKnobEvent mAndKeyCode = " + androidKey.mAndKeyCode);
        }
        try {
            if (mCarmodeListener != null && mIsCarmodeWorking) {
                if (androidKey.mAndKeyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    AcsLog.i(TAG, "knob shift left to carmode");
                    // For car mode only the release is forwarded, so each press and release pair
                    // gives one shift; the DOWN is used up without injecting.
                    if (androidKeyAction == KeyEvent.ACTION_UP) {
                        mCarmodeListener.shiftKnobEvent(KNOB_DIRECTION_LEFT);
                    }
                    return;
                } else if (androidKey.mAndKeyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    AcsLog.i(TAG, "knob shift right to carmode");
                    if (androidKeyAction == KeyEvent.ACTION_UP) {
                        mCarmodeListener.shiftKnobEvent(KNOB_DIRECTION_RIGHT);
                    }
                    return;
                }
            }
        } catch (RemoteException e) {
            // After a failed remote call the method goes on and injects the key locally.
            e.printStackTrace();
        }
        if (mWindowManager != null) {
            try {
                AcsLog.i(TAG, "handleKnobEvent injecting now= " + SystemClock.uptimeMillis());
                KeyEvent androidEvent = getKeyEventObj(androidKeyAction,
                        androidKey.mAndKeyCode, androidKey.mMetaState, true);
                injectEvent(androidEvent, false);
            } catch (Exception e) {
                AcsLog.i(TAG, " handleKnobEvent Exception");
            }

        }
        AcsLog.i(TAG, "handleKnobEvent mAndKeyCode = " + androidKey.mAndKeyCode);
    }

    /**
     * Wraps a key in its modifier in press order. For a DOWN the modifier goes first and then the
     * key; for an UP the key goes first and then the modifier.
     */
    private void handleFakeKeyEvent(int androidKeyAction, int fakeModifier, KeyEvent androidEvent) {
        AcsLog.i(TAG, "handleFakeKeyEvent: androidKeyAction" + androidKeyAction
                + " fakeModifier " + fakeModifier + " androidEvent " + androidEvent);
        if (mWindowManager != null) {
            try {
                // The modifier event has meta state 0, and its action matches the wrapped key's.
                KeyEvent modifierEvent = getKeyEventObj(
                        androidKeyAction, fakeModifier, 0, false);
                if (androidKeyAction == KeyEvent.ACTION_DOWN) {
                    injectEvent(modifierEvent, false);
                    injectEvent(androidEvent, false);
                } else if (androidKeyAction == KeyEvent.ACTION_UP) {
                    injectEvent(androidEvent, false);
                    injectEvent(modifierEvent, false);
                }

            } catch (Exception e) {
                AcsLog.i(TAG, " handleFakeKeyEvent Exception");
            }
        }
    }

    /**
     * Sends five down and up pairs of the same key. Each pair has its own try, so a failure in one
     * pair does not stop the later pairs.
     */
    private void handleJambitLineEnd(AcsTmKeyConverter.AndroidKeyEvent andKey) {
        if (mWindowManager != null) {
            for (int count = 0; count < 5; count++) {
                try {
                    KeyEvent keyDownEvent = getKeyEventObj(
                            KeyEvent.ACTION_DOWN, andKey.mAndKeyCode, 0, false);
                    injectEvent(keyDownEvent, false);
                    KeyEvent keyUpEvent = getKeyEventObj(
                            KeyEvent.ACTION_UP, andKey.mAndKeyCode, 0, false);
                    injectEvent(keyUpEvent, false);
                } catch (Exception e) {
                    AcsLog.i(TAG, " handleJambitLineEnd Exception");
                }

            }
        }
    }

    /**
     * Every injection path ends here. Input is dropped while the lock screen is showing; otherwise
     * power manager user activity is reported before injecting, and every caller here passes sync
     * false.
     */
    private void injectEvent(InputEvent event, boolean sync) {
        if (mIsLockScreenShowing) {
            AcsLog.i(TAG,
                    " AcsDeviceMngr.injectEvent lockscreen message is showing now so ignore inject input");
            return;
        }
        if (mInputManager != null) {
            /* Set User Activity to the Power Manager for actual state */
            if (mMethodUserActivity != null) {
                try {
                    int eventType = 0;

                    // Keys count as button activity, motion events as touch activity, and anything
                    // else as type 0.
                    if (event instanceof KeyEvent) {
                        eventType = USER_ACTIVITY_EVENT_BUTTON;
                    }
                    if (event instanceof MotionEvent && eventType == 0) {
                        eventType = USER_ACTIVITY_EVENT_TOUCH;
                    }
                    // Only IllegalAccessException and InvocationTargetException are caught here;
                    // other exceptions from invoke go up to the caller's catch.
                    mMethodUserActivity.invoke(mPowerManager, SystemClock.uptimeMillis(),
                            eventType, USER_ACTIVITY_FLAG_INDIRECT);

                } catch (IllegalAccessException | InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
            // injection mode: 1 waits for the result, 0 is asynchronous
            try {
                // The hidden method is looked up on every call. If the lookup or the call fails,
                // the event is logged and not injected.
                Method method = InputManager.class.getMethod("semInjectInputEvent",
                        InputEvent.class, int.class);
                method.invoke(mInputManager, event, sync ? 1 : 0);
            } catch (Exception e) {
                AcsLog.d(TAG, "semInjectInputEvent: " + e);
            }
        }
    }

    /**
     * Linear search through the held-modifier list; it returns false when the list is empty.
     */
    private boolean iskeyModifierPressed(int androidKeyCode) {
        AcsLog.d(TAG, "iskeyModifierPressed: " + androidKeyCode + " size "
                + mKeyModifierList.size());
        for (int i = 0; i < mKeyModifierList.size(); i++) {
            if (androidKeyCode == mKeyModifierList.get(i)) {
                AcsLog.d(TAG, "iskeyModifierPressed : true" + i);
                return true;
            }
        }
        AcsLog.d(TAG, "iskeyModifierPressed : false");

        return false;
    }

    /**
     * Appends without checking, which is why callers test with iskeyModifierPressed first.
     */
    private void keyModifierPressed(int androidKeyCode) {
        AcsLog.d(TAG, "keyModifierPressed : " + androidKeyCode);
        mKeyModifierList.add(androidKeyCode);
    }

    /**
     * Removes only the first matching entry; a code that is not in the list leaves it unchanged.
     */
    private void keyModifierReleased(int androidKeyCode) {
        AcsLog.d(TAG, "Enter :keyModifierReleased ");
        for (int i = 0; i < mKeyModifierList.size(); i++) {
            if (androidKeyCode == mKeyModifierList.get(i)) {
                AcsLog.d(TAG, "keyModifierReleased : true" + i);
                mKeyModifierList.remove(i);
                return;
            }
        }
        AcsLog.d(TAG, "keyModifierReleased : modifier" + androidKeyCode);
    }

    /**
     * Touch state across calls: 3 means up and 2 means moving. mPrevTouchEvent is the pointer
     * count of the last accepted report.
     */
    public int mPrevTouchEventState = 3;
    public int mPrevTouchEvent = 1;

    /** @hide */
    public void injectTouchEvent(int count, Object[] object) {
        // Turns a full pointer snapshot into MotionEvent actions using the previous state. The
        // object must be a TouchInputEvent array with at least count entries; any other array type
        // makes the cast throw.
        AcsLog.d(TAG, "injectTouchEvent : Enter Count" + count);
        if (object == null || count == 0) {
            AcsLog.e(TAG, "injectTouchEvent : Wrong Input");
            return;
        }
        TouchInputEvent[] tEvent = (TouchInputEvent[]) object;
        int evtCount = 0;
        int evtDown = 0;
        // Counts the lifted pointers (pressure 0); evtDown becomes 1 if any pointer was lifted.
        for (int i = 0; i < count; i++) {
            if (tEvent[i].pressure == 0) {
                evtDown = 1;
                evtCount++;
            }
        }
        // Defaults to moving. Both down paths below keep this value, so the report after a press
        // is handled as a move.
        int presentState = 2;
        if (evtDown == 1) {
            // A lift is accepted only after a move; otherwise the report is dropped and the stored
            // state is kept.
            if (mPrevTouchEventState != 2) {
                AcsLog.e(TAG, "injectTouchEvent : Not Moving and Up Prev " + mPrevTouchEventState
                        + " return by wrong input");
                return;
            }
            // One pointer lifted sends ACTION_UP and ends the gesture in the up state.
            if (count == 1) {
                injectMultiPointerEvent(count, tEvent, MotionEvent.ACTION_UP);
                presentState = 3; // #define event_state_up = 3
            } else if (evtCount == 2) {
                presentState = 2;
            } else {
                injectMultiPointerEvent(count, tEvent, MotionEvent.ACTION_MOVE);
                presentState = 2; // #define event_state_move = 2
            }
            // For 2 or more pointers a pointer-up is sent with no index bits, so it names pointer
            // index 0. When every pointer is lifted, ACTION_UP follows; for example, 2 pointers
            // both lifted gives POINTER_UP then UP and state 3.
            if (count >= 2) {
                injectMultiPointerEvent(count, tEvent, MotionEvent.ACTION_POINTER_UP);
                if (evtCount >= count) {
                    injectMultiPointerEvent(count, tEvent, MotionEvent.ACTION_UP);
                    presentState = 3;
                }
            }
        } else {
            // A change in pointer count restarts the gesture as a fresh press.
            if (count != mPrevTouchEvent) {
                mPrevTouchEventState = 3;
            }
            if (mPrevTouchEventState == 2) {
                injectMultiPointerEvent(count, tEvent, MotionEvent.ACTION_MOVE);// #define event_state_move
                                                                               // = 2
            } else if (mPrevTouchEventState == 3) {
                // A multi-touch press is sent as ACTION_DOWN for the first pointer only, then
                // POINTER_DOWN for pointer index 1 carrying all count pointers. For example, count
                // 3 gives DOWN with 1 pointer, then POINTER_DOWN(index 1) with 3 pointers.
                if (count >= 2) {
                    injectMultiPointerEvent(1, tEvent, MotionEvent.ACTION_DOWN);
                    injectMultiPointerEvent(count, tEvent, MotionEvent.ACTION_POINTER_DOWN
                            | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                } else {
                    injectMultiPointerEvent(count, tEvent, MotionEvent.ACTION_DOWN);
                }
            } else {
                AcsLog.e(TAG, "injectTouchEvent : Not Moving and Down Prev " + mPrevTouchEventState
                        + " return by wrong input");
                return;
            }
        }
        // Saved only for accepted reports, since the error paths return earlier.
        mPrevTouchEventState = presentState;
        mPrevTouchEvent = count;
    }

    /**
     * Inject multi touch event into touch server
     * 
     * @param count - no of touch inputs
     * @param tpEvent - actual TouchInputEvent input co ordinates and other details.
     * @param action - action where to put entire pointer of touch event
     */
    private void injectMultiPointerEvent(int count, TouchInputEvent[] tpEvent, int action) {
        // Pointer ids are 0 to count-1 in array order. A pressure of -1 or above 1 becomes 1.0, or
        // 0.0 for ACTION_UP; other pressures leave the field unchanged.
        MotionEvent.PointerProperties[] pointerProps =
                new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            pointerProps[i] = new MotionEvent.PointerProperties();
            pointerProps[i].id = i;
            pointerCoords[i] = new MotionEvent.PointerCoords();

            pointerCoords[i].x = tpEvent[i].x;
            pointerCoords[i].y = tpEvent[i].y;
            if (tpEvent[i].pressure == -1 || tpEvent[i].pressure > 1) {
                pointerCoords[i].pressure = ((action == MotionEvent.ACTION_UP) ? 0.0f : 1.0f);
            }
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = null;

        try {
            // Built through a reflected factory that takes a display id: the default display in
            // CTS mode, otherwise mDisplay. If the factory is missing or mDisplay is null, the
            // error is logged and nothing is injected.
            Method method = MotionEvent.class.getMethod("semObtain", long.class, long.class,
                    int.class, int.class, MotionEvent.PointerProperties[].class,
                    MotionEvent.PointerCoords[].class, int.class, int.class, int.class,
                    float.class, float.class, int.class, int.class, int.class, int.class);
            if (TmReadSettings.isCTSMode()) {
                ev = (MotionEvent) method.invoke(null, now, now, action, count, pointerProps,
                        pointerCoords, 0, // metaState
                        0, // buttonState
                        Display.DEFAULT_DISPLAY, // displayId
                        0.0f, // xPrecision
                        0.0f, // yPrecision
                        0, // deviceId
                        0, // edgeFlags
                        InputDevice.SOURCE_TOUCHSCREEN, // source
                        FLAG_FROM_EXTERNAL_DISPLAY);
            } else {
                ev = (MotionEvent) method.invoke(null, now, now, action, count, pointerProps,
                        pointerCoords,
                        0, // metaState
                        0, // buttonState
                        mDisplay.getDisplayId(), // displayId
                        0.0f, // xPrecision
                        0.0f, // yPrecision
                        0, // deviceId
                        0, // edgeFlags
                        InputDevice.SOURCE_TOUCHSCREEN, // source
                        FLAG_FROM_EXTERNAL_DISPLAY);
            }
        } catch (Exception e) {
            AcsLog.e(TAG, "semObtain: " + e);
            return;
        }
        // The event is recycled right after the asynchronous inject call returns.
        injectMotionEvent(ev);
        ev.recycle();

    }

    /**
     * Single-pointer state: the last DOWN or UP action and where it happened.
     */
    public int mPrevMotionEventAction = MotionEvent.ACTION_UP;
    public int mPrevMotionEventX = -1;
    public int mPrevMotionEventY = -1;

    /** @hide */
    public void injectPointerEvent(int x, int y, int action, int pressure) {
        // Fills in a missing action from the pressure, or a missing pressure from the action, then
        // reduces them to UP or DOWN and pressure 0 or 1. For example, action -1 with pressure 128
        // becomes DOWN with pressure 1, and action -1 with pressure 0 becomes UP with pressure 0.
        try {
            long now = SystemClock.uptimeMillis();
            int mEvtAction = action;
            int mEvtPressure = pressure;

            if (mEvtAction == -1) {
                mEvtAction = (mEvtPressure == 0) ? MotionEvent.ACTION_UP : MotionEvent.ACTION_DOWN;
            }
            if (mEvtPressure == -1) {
                mEvtPressure = (mEvtAction == MotionEvent.ACTION_UP) ? 0 : 255;
            }
            mEvtAction = (mEvtAction == MotionEvent.ACTION_UP) ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_DOWN;
            mEvtPressure = (mEvtPressure == 0) ? 0 : 1;
            // A DOWN after a DOWN becomes MOVE if the point changed, and is dropped if it did not.
            // The point is compared with the last DOWN or UP position, which MOVE does not update.
            if ((mEvtAction == MotionEvent.ACTION_DOWN)
                    && (mPrevMotionEventAction == MotionEvent.ACTION_DOWN)) {
                if ((mPrevMotionEventX != x) || (mPrevMotionEventY != y)) {
                    AcsLog.i(TAG, "injectPointerEvent This is Move only");
                    mEvtAction = MotionEvent.ACTION_MOVE;
                } else {
                    AcsLog.i(TAG,
                            "injectPointerEvent This down  already send  refrain  from sending again alex");
                    return;
                }
            } else {
                mPrevMotionEventAction = mEvtAction;
                mPrevMotionEventX = x;
                mPrevMotionEventY = y;
            }

            Integer xval = x;
            Integer yval = y;
            // Remapping happens only when ACS_VNC_DISABLE_ORIENTATION is true; it starts false.
            if (ACS_VNC_DISABLE_ORIENTATION) {
                Coordinates coor = checkRotation(x, y);
                xval = coor.mX;
                yval = coor.mY;
                AcsLog.i(TAG, "injectPointerEvent x " + xval + " y " + yval + " now " + now
                        + " action " + mEvtAction + " pressure " + mEvtPressure);
            }

            // Sent as a one-pointer snapshot with pointer id 0 through the same path as
            // multi-touch.
            TouchInputEvent[] tEvent = { new TouchInputEvent() };
            tEvent[0].x = xval;
            tEvent[0].y = yval;
            tEvent[0].pressure = mEvtPressure;
            tEvent[0].eventId = 0;
            injectMultiPointerEvent(1, tEvent, mEvtAction);
        } catch (Exception e) {
            AcsLog.i(TAG, " injectPointerEvent Exception");
        }
    }

    /**
     * Remaps a point when the foreground activity's fixed orientation differs from the device's.
     * Activities whose orientation is unspecified or anything other than plain landscape (0) or
     * portrait (1) get the point unchanged, and so does a failed activity lookup.
     */
    private Coordinates checkRotation(int tm_x, int tm_y) {
        AcsLog.i(TAG, " checkRotation Enter x: " + tm_x + " y: " + tm_y);
        Coordinates coordinates = new Coordinates(tm_x, tm_y);
        boolean isAppOreintationPortrait = false;
        ComponentName componentName = AcsTaskWatcherUtil.getInstance().getComponentName();

        AcsLog.d(TAG, "checkRotation : class " + componentName.getClassName() + " package "
                + componentName.getPackageName());
        ActivityInfo info;
        try {
            info = mPkgMngr.getActivityInfo(componentName, PackageManager.GET_META_DATA);
        } catch (Exception e) {
            AcsLog.e(TAG, "checkRotation : getActivityInfo failed");
            return coordinates;
        }

        AcsLog.i(TAG, " checkRotation Enter orientation " + info.screenOrientation);

        switch (info.screenOrientation) {
            case -1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                AcsLog.d(TAG, "checkRotation : Sending what VNC provided");
                return coordinates;
            case 0:
                break;
            case 1:
                isAppOreintationPortrait = true;
                break;
            default:
                AcsLog.i(TAG, " This code will never come here ");
                break;
        }

        boolean isDevOreintationPortrait = false;
        SharedPreferences mScreenMode = PreferenceManager.getDefaultSharedPreferences(mCxt);
        // The device counts as landscape when "screen_mode_key" is "1", which is also the default,
        // and as portrait for any other value.
        if (!"1".equals(mScreenMode.getString("screen_mode_key", "1"))) {
            isDevOreintationPortrait = true;
        }
        AcsLog.d(TAG, "checkRotation - Adjust isDevOreintationPortrait" + isDevOreintationPortrait
                + " isAppOreintationPortrait " + isAppOreintationPortrait);

        Display display = mDisplay;
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        AcsLog.d(TAG, "checkRotation - " + height + " " + width);

        // Device landscape with a portrait app maps (x, y) to (width - y, x); with width 800,
        // (100, 50) becomes (750, 100).
        if ((!isDevOreintationPortrait) && isAppOreintationPortrait) {
            return new Coordinates(width - tm_y, tm_x);
        }
        // Device portrait with a landscape app maps (x, y) to (y, height - x); with height 480,
        // (100, 50) becomes (50, 380).
        if ((isDevOreintationPortrait) && !isAppOreintationPortrait) {
            return new Coordinates(tm_y, height - tm_x);
        }
        AcsLog.d(TAG, "checkRotation - Dont Rotate at all");
        return coordinates;
    }

    /** @hide */
    public int[] getNativeDimension() {
        // Uses the default display's real size and puts the smaller side first; for example,
        // 2220x1080 is returned as {1080, 2220}.
        Point outSize = new Point();
        mWindowManager.getDefaultDisplay().getRealSize(outSize);
        AcsLog.d(TAG, "AcsDeviceMngr.getNativeDimension() - x : " + outSize.x + "  y : "
                + outSize.y);
        if (outSize.x > outSize.y) {
            return new int[] { outSize.y, outSize.x };
        }
        return new int[] { outSize.x, outSize.y };
    }

    /** @hide */
    public void registerLockStatusListener(ILockStatusListener listener) {
        // Replaces any earlier listener; passing null stops the unlock, Home and App-Switch
        // callbacks.
        mLockStatusListener = listener;
    }

    private void injectMotionEvent(MotionEvent ev) {
        // Drops the event until setContext has filled mWindowManager, and only logs exceptions.
        if (mWindowManager != null) {
            try {
                injectEvent(ev, false);
            } catch (Exception e) {
                AcsLog.e(TAG, "injectMotionEvent : Exception Occured " + e);
            }
        }
    }

    /**
     * Builds the event through the public factory with no display id and a pointer source, then
     * recycles it after the asynchronous inject call.
     */
    private void injectSinglePointerEvent(TouchInputEvent tpEvent, int eventType) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, eventType, tpEvent.x, tpEvent.y,
                tpEvent.pressure, 0.0f, // size
                0, // meta State
                0.0f, 0.0f, 0, 0);
        ev.setSource(InputDevice.SOURCE_CLASS_POINTER);
        injectMotionEvent(ev);
        AcsLog.d(TAG, "injectSinglePointerEvent " + ev);
        ev.recycle();
    }

    /*
     * This API is used to dismiss the black screen presentation
     */
    private void dismissPortraitNotice() {
        // Safe to call when nothing is shown; it clears the reference so the next notice starts
        // fresh.
        if (mPresentation != null) {
            mPresentation.dismiss();
            mPresentation = null;
        }
    }

    /*
     * This API is used to show a black screen presentation if it is in portrait mode
     */

    private void showPortraitNotice(Context context) {
        // Skipped while the phone is securely locked or an install is reported. Any earlier notice
        // is dismissed, and a black full-screen view is shown on mDisplay while holding mDispSync.
        if (getDeviceLockStatus() != 1 && mIsInstalling == 0) {
            if (mPresentation != null) {
                mPresentation.dismiss();
                mPresentation = null;
            }

            synchronized (mDispSync)
            {
                if (mDisplay != null) {
                    mPresentation = new Presentation(context, mDisplay);
                View ll = new View(context);
                ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                ll.setBackgroundResource(android.R.color.black);

                // The window type is changed before the content is set and the presentation is
                // shown.
                mPresentation.getWindow().getAttributes().type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                mPresentation.setContentView(ll);
                mPresentation.show();
                }
            }
        }
    }

    /** @hide */
    public int getDeviceLockStatus() {
        // Returns 1 only when the keyguard restricts input and is secure, and then sets
        // mIsDeviceLock. A restricted but insecure keyguard returns 0 and clears the flag; with no
        // restriction the flag is left as it was.
        int isLock = 0;
        mKeyMngr = (KeyguardManager) mCxt.getSystemService(Context.KEYGUARD_SERVICE);
        if (mKeyMngr.inKeyguardRestrictedInputMode() && mKeyMngr.isKeyguardSecure()) {
            AcsLog.e(TAG, "getDeviceLockStatus: device is in locked state");
            isLock = 1;
            mIsDeviceLock = true;
        } else if (mKeyMngr.inKeyguardRestrictedInputMode()) {
            AcsLog.e(TAG,
                    "getDeviceLockStatus: device is in locked state but will be disabled");
            mIsDeviceLock = false;
        }
        return isLock;
    }

    /**
     * With mNightMode true it returns the stored value. Otherwise it returns 1 only when uiMode
     * equals exactly night-yes combined with the car type, 0 for any other value, and -1 when no
     * UiModeManager is available.
     */
    private int getNightMode() {
        AcsLog.d(TAG, "getNightMode ");
        int retVal = -1;
        if (mNightMode) {
            retVal = mNightModeValue;
        } else {
            if (mUIModeMngr == null) {
                initUIModeManagerService();
            }
            if (mUIModeMngr != null) {
                Configuration config = mCxt.getResources().getConfiguration();
                AcsLog.d(TAG, "getNightMode() - config.uiMode = " + config.uiMode);
                if (config.uiMode == (Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_CAR)) {
                    retVal = 1;
                } else {
                    retVal = 0;
                }
            }
        }
        return retVal;
    }

    /**
     * With mNightMode true the value is only stored. Otherwise 1 enables car mode and night mode,
     * 0 turns night mode off, and any other value changes nothing.
     */
    private void setNightMode(int value) {
        AcsLog.d(TAG, "setNightMode ");
        if (mNightMode) {
            mNightModeValue = value;
        } else {
            if (mUIModeMngr == null) {
                initUIModeManagerService();
            }
            if (mUIModeMngr != null) {
                if (value == 1) {
                    AcsLog.d(TAG, "UiModeManager now set night mode... ");
                    mUIModeMngr.enableCarMode(UiModeManager.ENABLE_CAR_MODE_GO_CAR_HOME);
                    mUIModeMngr.setNightMode(UiModeManager.MODE_NIGHT_YES);
                } else if (value == 0) {
                    AcsLog.d(TAG, "UiModeManager now re-set night mode... ");
                    mUIModeMngr.setNightMode(UiModeManager.MODE_NIGHT_NO);
                }
            }
        }
    }

    /**
     * Always reports 1 without asking the display.
     */
    private int getRotation() {
        AcsLog.d(TAG, "AcsDeviceMngr::return rotation_90 manually");
        return 1;
    }

    /** @hide */
    public void resetOrientation() {
        // Clears both flags so the next setOrientation call applies even if it repeats the last
        // value.
        AcsLog.d(TAG, "AcsDeviceMngr.resetOrientation isLandscapeSet " + isLandscapeSet
                + " isPortraitSet "
                + isPortraitSet);
        isPortraitSet = false;
        isLandscapeSet = false;
    }

    /**
     * 1 selects portrait and 0 selects landscape, clearing the other flag. Repeating the current
     * value, or passing any other value, changes nothing.
     */
    private void setOrientation(int value) {
        AcsLog.d(TAG, "AcsDeviceMngr.setOrientation - Enter ");
        if ((value == 1) && (!isPortraitSet)) {
            isPortraitSet = true;
            if (isLandscapeSet) {
                isLandscapeSet = false;
            }
            AcsLog.d(TAG, "AcsDeviceMngr.setPortraitOrientation - Setting" + isPortraitSet);
        } else if ((value == 0) && (!isLandscapeSet)) {
            isLandscapeSet = true;
            if (isPortraitSet) {
                isPortraitSet = false;
            }
            AcsLog.d(TAG, "AcsDeviceMngr.setLandscapeOrientation - Setting" + isLandscapeSet);
        }
        AcsLog.d(TAG, "AcsDeviceMngr.setOrientation - Exit");
    }

    /**
     * Always returns 0, so registerEvents, onReceive, setDeviceStatus and createVirtualDisplay all
     * see this value.
     */
    public int getOrientation() {
        AcsLog.d(TAG, "AcsDeviceMngr::getOrientation ");
        return 0;
    }

    /**
     * Returns 1 when the screen is off, 0 when it is on, and -1 when no PowerManager could be
     * obtained.
     */
    private int getScreenSaver() {
        AcsLog.d(TAG, "getScreenSaver ");
        int ret = -1;
        if (mPowerMngr == null) {
            initPowerManagerService();
        }
        if (mPowerMngr != null) {
            boolean b = mPowerMngr.isScreenOn();
            if (!b) {
                ret = 1;
            } else {
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * Only 1 has an effect: it puts the device to sleep through a reflected method and only logs
     * failures. 0 does not wake the screen.
     */
    private void setScreenSaver(int value) {
        AcsLog.d(TAG, "setScreenSaver ");
        if (mPowerMngr == null) {
            initPowerManagerService();
        }
        if (mPowerMngr != null) {
            if (value == 1) {
                AcsLog.d(TAG, "PowerManager now  gotosleep... ");
                try {
                    Method method = PowerManager.class.getMethod("semGoToSleep", long.class);
                    method.invoke(mPowerMngr, SystemClock.uptimeMillis());
                } catch (Exception e) {
                    AcsLog.d(TAG, "semGoToSleep: " + e);
                }
            }
        }
    }

    /**
     * Filled lazily on first use and kept afterwards.
     */
    private void initPowerManagerService() {
        AcsLog.d(TAG, "initPowerManagerService enter");
        if (mPowerMngr == null)
            mPowerMngr = (PowerManager) mCxt.getSystemService(Context.POWER_SERVICE);
    }

    private void initUIModeManagerService() {
        AcsLog.d(TAG, "initUIModeManagerService enter");
        if (mUIModeMngr == null)
            mUIModeMngr = (UiModeManager) mCxt.getSystemService(Context.UI_MODE_SERVICE);
    }

    /**
     * Only RGB_565 and RGB_888 have names; any other format is reported as "None".
     */
    private String getPixelFormatString(int pixelFormat) {
        String result = "None";

        if (pixelFormat == PixelFormat.RGB_565)
            result = "RGB_565";

        if (result.equals("None") && (pixelFormat == PixelFormat.RGB_888))
            result = "RGB_888";

        return result;
    }

    /** @hide */
    public void createVirtualDisplay(int width, int height, Surface surface) {
        // Releases any earlier virtual display before creating a new one. Outside CTS mode the
        // density is width / 800 * 200, so width 1280 gives 320 and width 800 gives 200; CTS mode
        // uses 160 with presentation and auto-mirror flags.
        AcsLog.d(TAG, "AcsDeviceMngr.createVirtualDisplay() - Enter");
        DisplayManager displayManager = (DisplayManager) mCxt.getSystemService(Context.DISPLAY_SERVICE);
        int density = 0;
        int flag = 0;
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
            mDisplay = null;
        }

        float density1 = ((float) width) / 800;
        if (TmReadSettings.isCTSMode())
        {
            density = 160;
            flag = DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION | DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR;
        }
        else
        {
            density = (int)(density1 * 200);
            flag = DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION;
        }

        mVirtualDisplay = displayManager.createVirtualDisplay("DrabeFenDisplay", width, height,
                density,
                surface, flag);
        if (mVirtualDisplay != null) {
            AcsLog.d(TAG, "AcsDeviceMngr.createVirtualDisplay() - success");

            // mDisplay now points at the new virtual display, which getDisplayInfo, the inject
            // methods and the presentations use.
            mDisplay = mVirtualDisplay.getDisplay();
            if (mDisplay != null && getOrientation() == 1)
            	showPortraitNotice(mCxt);
        }
        AcsLog.d(TAG, "AcsDeviceMngr.createVirtualDisplay() - Exit");
    }

    /** @hide */
    public void releaseVirtualDisplay() {
        AcsLog.d(TAG, "AcsDeviceMngr.releaseVirtualDisplay() - Enter");
        // All teardown steps run only when a virtual display exists. mAppHandler must have been
        // set by setAppHandler, since message 103 is sent to it here.
        synchronized (mDispSync)
        {
	        if (mVirtualDisplay != null)
	        {
	            dismissPortraitNotice();
	            mVirtualDisplay.release();
	            mVirtualDisplay = null;
	            mDisplay = null;
	            if (lockPresentation != null) {
	                AcsLog.d(TAG,
	                        "Virtual Display has been released,so dismiss lock presentation");
	                lockPresentation.dismiss();
	                lockPresentation = null;
	            }
	            // stop the current app
	            Message msgStop = mAppHandler.obtainMessage(103);
	            mAppHandler.sendMessage(msgStop);
	        }
	    }
        AcsLog.d(TAG, "AcsDeviceMngr.releaseVirtualDisplay() - Exit");
    }


    /** @hide */
    public Object getDisplayLock() {
        // Returns the monitor that guards mDisplay, so outside code can lock the same object.
        return mDispSync;
    }

    /**
     * Shows the lock screen on the head unit's display while the phone is locked; the user-present
     * broadcast dismisses it.
     */
    public void showLockScreenOnDisplay() {
        synchronized (mDispSync) {
            // Shown only with a display and a secure lock. It sets mIsLockScreenShowing, so input
            // is dropped until the unlock path clears it.
            if (mDisplay != null && getDeviceLockStatus() == 1) {
                lockPresentation = LockScreenPresentation.getInstance(mCxt, mDisplay, 0);
                lockPresentation.show();
                mIsLockScreenShowing = true;
            }
        }
    }

    // The Wi-Fi display (WFD) session: its display manager, the phone's screen size and the UIBC
    // listener that gets the screen sizes.
    public DisplayManager mWfdDisplayManager;
    /**
     * Stored by setWFDVideoBitRate; nothing in this class reads it.
     */
    public int mWfdVideoBitRate;
    public DeviceStatusListener mUibcStatusLstnr;

    public void setDisplayManager(DisplayManager displayManager, int width, int height) {
        // Passes the phone's screen size to the UIBC listener, if one is registered.
        mWfdDisplayManager = displayManager;
        if (mUibcStatusLstnr != null) {
            mUibcStatusLstnr.setScreenResolution(width, height);
        }
    }

    /** The Wi-Fi display the head unit shows; its size is the head unit's screen size. */
    public void setDisplay(Display display) {
        // mDisplay is written while holding mDispSync. A null display clears it and sends no size
        // report.
        synchronized (mDispSync) {
            mDisplay = display;
        }
        if (display != null && mUibcStatusLstnr != null) {
            Point size = new Point();
            display.getRealSize(size);
            mUibcStatusLstnr.setHUScreenResolution(size.x, size.y);
        }
    }

    public void setWFDVideoBitRate(int bitRate) {
        AcsLog.d(TAG, "setWFDVideoBitRate " + bitRate);
        // Only stores and logs the rate.
        mWfdVideoBitRate = bitRate;
    }

    public void registerUIBCStatusLstnr(DeviceStatusListener listener) {
        // Replaces any earlier listener; setDisplayManager and setDisplay report screen sizes to
        // it.
        mUibcStatusLstnr = listener;
    }

    public void pauseWFD(boolean fromClient) {
        // fromClient is only logged; the call goes to the stored display manager, or does nothing
        // without one.
        AcsLog.d(TAG, "pauseWFD " + fromClient);
        if (mWfdDisplayManager != null) {
            mWfdDisplayManager.pauseWifiDisplay();
        }
    }

    public void resumeWFD(boolean fromClient) {
        // Counterpart of pauseWFD with the same null check.
        AcsLog.d(TAG, "resumeWFD " + fromClient);
        if (mWfdDisplayManager != null) {
            mWfdDisplayManager.resumeWifiDisplay();
        }
    }

    /** @hide */
    public byte[] getFramebufferOf(int screen, int width, int height) {
        // Renders one of three layouts off-screen at width x height and returns the raw ARGB_8888
        // pixels, 4 bytes each; for example, 800x480 gives 1,536,000 bytes. Text and margins scale
        // by width / 800, so width 1600 doubles them. Any other screen value leaves device_view
        // null, and drawing it then throws.
        float density = ((float) width) / 800;
        View device_view = null;
        switch (screen) {
            case 0: // lock screen
                device_view = mInflater.inflate(R.layout.lockedscreen, null);
                TextView message = (TextView) device_view.findViewById(R.id.Message);
                message.setText(R.string.app_launching);
                // Any RuntimeException while measuring or styling is logged and the message falls
                // back to the default typeface.
                try {
                    device_view.measure(View.MeasureSpec.makeMeasureSpec(width,View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height,View.MeasureSpec.EXACTLY));
                    device_view.layout(0,0,width,height);
                    float textSize = message.getTextSize() * density;
					// For example, width 1200 gives density 1.5 and a padding of 150 px on each
					// side.
					int paddingLR = (int)(density * 100);
					message.setPadding(paddingLR, 0, paddingLR, 0);
					message.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					message.setLineSpacing(0, 1.4f);
                } catch (RuntimeException e) {
                    AcsLog.e(TAG, e.getMessage());
                    AcsLog.e(TAG,"There is no system font(Roboto-Medium)");
					message.setTypeface(Typeface.DEFAULT);
                } 
                break;
            case 1: // car mode downloading
                device_view = mInflater.inflate(R.layout.installingscreen, null);
            
                device_view.measure(View.MeasureSpec.makeMeasureSpec(width,View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height,View.MeasureSpec.EXACTLY));
                device_view.layout(0,0,width,height);
                TextView text1 = (TextView)device_view.findViewById(R.id.download_car_mode);
                float textSize1 = text1.getTextSize() * density;
                text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1);
                text1 = (TextView)device_view.findViewById(R.id.download_carmode_description);
                textSize1 = text1.getTextSize() * density;
                text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1);
                setFlexibleLayout(text1,density);
                break;
            case 2: // car mode installed
                device_view = mInflater.inflate(R.layout.installedscreen, null);
            
                device_view.measure(View.MeasureSpec.makeMeasureSpec(width,View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height,View.MeasureSpec.EXACTLY));
                device_view.layout(0,0,width,height);
                
                TextView text2 = (TextView)device_view.findViewById(R.id.complete_car_mode);
                float textSize2 = text2.getTextSize() * density;
                text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
                text2 = (TextView)device_view.findViewById(R.id.complete_carmode_description);
                textSize2 = text2.getTextSize() * density;
                text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
                setFlexibleLayout(text2,density);
                break;
            default:
                break;
        }

        AcsLog.d(TAG, "AcsDeviceMngr.getFramebufferOf + " + screen + " + !! with size - " + width
                + " x " + height);
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        device_view.draw(new Canvas(image));
        // The buffer is sized from the bitmap's byte count, so it holds every pixel in the
        // bitmap's own layout.
        ByteBuffer buffer = ByteBuffer.allocate(image.getByteCount());
        image.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    /**
     * Scales the start and top margins by density, uses the start margin on both sides and sets
     * the bottom margin to 0. For example, start 20 and top 10 at density 1.6 become 32, 16, 32,
     * 0.
     */
    private void setFlexibleLayout(TextView text, float density) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) text
                .getLayoutParams();
        int marginleftRight = (int) (layoutParams.getMarginStart() * density);
        int marginTop = (int) (layoutParams.topMargin * density);
        layoutParams.setMargins(marginleftRight, marginTop, marginleftRight, 0);
        text.setLayoutParams(layoutParams);
    }
    
    

    /** @hide */
    public void sendCallAudioData(byte[] data, int size) {
        // Passes the bytes and size straight to native code; the native result is ignored.
        AcsLog.d(TAG, "sendCallAudioData: Enter " + size);
        native_call_audio_write(data, size);
        AcsLog.d(TAG, "sendCallAudioData: Exit");
    }

    /** @hide */
    public void setAppHandler(Handler handler) {
        // Must be set before releaseVirtualDisplay runs with an active display, since that method
        // sends message 103 here.
        mAppHandler = handler;
    }

    private void deInitCallAudio() {
        AcsLog.d(TAG, "deInitCallAudio: Enter");
        // Stops and drops the receiver, and does nothing if none exists.
        if (mVoiceCallRx != null) {
            mVoiceCallRx.stop();
            mVoiceCallRx = null;
        }
        AcsLog.d(TAG, "deInitCallAudio: Exit");
    }

    private void initCallAudio() {
        AcsLog.d(TAG, "initCallAudio: Enter");
        // Creates a new receiver bound to the stored context.
        mVoiceCallRx = new AcsVoiceCallRx(mCxt);
        AcsLog.d(TAG, "initCallAudio: Exit");
    }

    private final native int native_call_audio_write(byte[] data, int size);

    private final native int native_call_audio_evt(int event);

    private void handleRTPClient(int action) {
        AcsLog.d(TAG, "handleRTPClient: Enter << " + action);
        // Sends the audio broadcast for the RTP client role.
        preareRTPIntent(AUDIO_TMS_APP_RTP_CLIENT, action);
    }

    private void handleRTPServer(int action) {
        AcsLog.d(TAG, "handleRTPServer: Enter << " + action);
        // Sends the audio broadcast for the RTP server role.
        preareRTPIntent(AUDIO_TMS_APP_RTP_SERVER, action);
    }

    public void preareRTPIntent(String appName, int action) {
        Intent audioIntent = new Intent(AUDIO_TMS_ACTION);
        // FLAG_RECEIVER_REGISTERED_ONLY limits delivery to receivers registered at runtime, so
        // manifest receivers do not get this broadcast.
        audioIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
        audioIntent.putExtra(AUDIO_TMS_EXTRA_APP, appName);
        // Action 1 sends state 1 (start); every other action sends state 2 (stop).
        if (action == 1) {
            audioIntent.putExtra(AUDIO_TMS_EXTRA_STATE, ACTION_TYPE_START);
        } else {
            audioIntent.putExtra(AUDIO_TMS_EXTRA_STATE, ACTION_TYPE_STOP);
        }
        mCxt.sendBroadcast(audioIntent);
    }

    // Reference to the Device Event Receiver
    public AcsDeviceEvtReceiver mDvcEvtReceiver;
}
