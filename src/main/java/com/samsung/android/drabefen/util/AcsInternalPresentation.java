/*
 * Shows a full-screen presentation window on the given display that switches between an inflated
 * "connected" layout and a plain black view, driven by messages posted to mHandler. show() posts
 * either the layout message or the black-screen message and shows the window once; the layout
 * falls back to black 3000 ms after the latest layout message. A qualifying fling on the layout
 * sends MSG_UNLOCK_OK_CLICKED to the caller's notify handler and records a usage event. The window
 * closes only after mDismiss is set, which dismissFromML does under mLock, reached from a
 * power-disconnect broadcast or onStop; deinit drops pending messages and the receiver.
 */
package com.samsung.android.drabefen.util;

import android.R;
import android.app.Presentation;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.feature.SemFloatingFeature;
import com.samsung.context.sdk.samsunganalytics.LogBuilders;
import com.samsung.context.sdk.samsunganalytics.SamsungAnalytics;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Implements the gesture listener itself so that mDetector, built with this instance, reports
 * fling and down callbacks straight back here.
 */
public class AcsInternalPresentation extends Presentation implements GestureDetector.OnGestureListener {

    public static final String TAG = "TMSIntPresent";

    /**
     * Codes handled by mHandler; MSG_SHOW_ANIMATION_SCREEN shows the layout and
     * MSG_SHOW_BLACK_SCREEN replaces it with the black view.
     */
    public static final int MSG_SHOW_BLACK_SCREEN = 1;
    public static final int MSG_SHOW_ANIMATION_SCREEN = 2;
    /**
     * Sent to mNotify rather than mHandler, so its value only needs to mean "unlock swipe
     * accepted" to the receiver of that handler.
     */
    public static final int MSG_UNLOCK_OK_CLICKED = 32;
    /**
     * Event strings passed to insertLog as the logged extra or event name; onFling sends
     * ML_CONFIRM.
     */
    public final String ML_DISCONNECT = "9951";

    public final String ML_CANCEL = "9952";
    public final String ML_CONFIRM = "9953";
    public final String ML_UNLOCK = "9954";
    /**
     * Gate read and cleared by dismiss() under mLock; while false, dismiss() does nothing.
     */
    public boolean mDismiss;

    public Context mContext = null;

    public View mMLRunningView = null;
    public View mBlackScreenView = null;

    public Handler mHandler = null;
    /**
     * True while the layout is content; it decides whether an animation message rebuilds the
     * layout or only restarts the black-screen timer.
     */
    public boolean isMLRunningViewShowing = false;

    /**
     * Receives unlock messages; set only by the constructor that takes it, and the theme
     * constructor leaves it null.
     */
    public Handler mNotify;
    public BroadcastReceiver mPowerDisconnectedReceiver = null;
    /**
     * When either this or mIsWifi is true, a power-disconnect broadcast leaves the window up.
     */
    public boolean isMLOverWFD = false;
    public boolean mIsWifi = false;
    /**
     * While false, a touch-down reaching onTouchEvent on display 0 posts an animation message; an
     * animation message with arg1 of 1 clears it again.
     */
    public boolean mIgnoreTouch = false;
    /**
     * Guards mDismiss so the set in dismissFromML and the check-and-clear in dismiss() cannot
     * interleave.
     */
    public final Object mLock = new Object();

    /**
     * Theme 0 lets the dialog fall back to its default theme.
     */
    public AcsInternalPresentation(Context outerContext, Display display, Handler notify) {
        this(outerContext, display, 0);
        this.mNotify = notify;
    }

    public AcsInternalPresentation(Context context, Display display, int theme) {
        // The window context of a presentation holds its window type, 2407 as set below.
        super(context, display, theme, 2407);
        Log.d(TAG, "AcsInternalPresentation Constuctor()");
        mContext = context;
        mDetector = new GestureDetector(mContext, this);
        // Window setup runs before any content is set, because requestFeature must precede
        // setContentView on Android.
        setWindowParams();
        setMLRunningScreenView();
        setBlackScreenView();

        // The receiver is registered here for every instance and unregisters itself when it
        // dismisses the window; deinit unregisters it otherwise.
        mPowerDisconnectedReceiver = new PowerDisconnectedReceiver();
        mContext.registerReceiver(mPowerDisconnectedReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));
        // The no-argument Handler binds to the looper of the constructing thread, so every view
        // change below runs on that thread.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_SHOW_BLACK_SCREEN:
                    // Clearing the flag makes the next animation message inflate a fresh layout
                    // instead of only extending the timer.
                    isMLRunningViewShowing = false;
                    showInternalBlackScreen();
                    break;
                case MSG_SHOW_ANIMATION_SCREEN:
                    if (!isMLRunningViewShowing) {
                        final Configuration conf = getResources().getConfiguration();
                        Log.d(TAG, "conf fontScale :" + conf.fontScale);
                        // Only an exact scale of 2 is lowered, to 1.70 by adjustFontScale, before
                        // the layout is inflated.
                        if (conf.fontScale == 2) {
                            adjustFontScale(getResources().getConfiguration());
                        }
                        isMLRunningViewShowing = true;
                        showDrabeFenRunningScreen();
                        if (msg.arg1 == 1) {
                            mIgnoreTouch = false;
                        }
                    } else {
                        // Already showing: the pending black-screen message is dropped so the
                        // deadline restarts; layout messages at 0 ms and 2000 ms give black at
                        // 5000 ms.
                        removeMessages(MSG_SHOW_BLACK_SCREEN);
                    }
                    // Reached from both branches, so each animation message schedules exactly one
                    // pending switch back to black.
                    sendMessageDelayed(Message.obtain(this, MSG_SHOW_BLACK_SCREEN, 0, 0), 3000);
                    break;
                default:
                    break;
                }
            }
        };
    }

    private class PowerDisconnectedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive() Enter");
            // Dismisses only while visible and with neither flag set; unregistering first means
            // each registration can dismiss at most once.
            if (isShowing() && (!isMLOverWFD) && (!mIsWifi)) {
                Log.d(TAG, "onReceive() Calling dismiss");
                mContext.unregisterReceiver(this);
                dismissFromML();
            }
        }

    }

    /**
     * Drops every pending message, including the delayed black-screen switch, so no content change
     * runs after teardown.
     */
    public void deinit() {
        Log.d(TAG, "Enter deinit");
        mHandler.removeCallbacksAndMessages(null);
        if (mPowerDisconnectedReceiver != null) {
            // The receiver may have already unregistered itself in onReceive, so the resulting
            // IllegalArgumentException is only logged.
            try {
                mContext.unregisterReceiver(mPowerDisconnectedReceiver);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "receiver already unregistered: " + e);
            }
        }
        mPowerDisconnectedReceiver = null;
    }

    @Override
    public void show() {
        show(true);
    }

    /**
     * The flag only chooses which message is posted (true gives the layout, false the black view);
     * mIgnoreTouch is not changed here.
     */
    public void show(boolean ignoreTouch) {
        mHandler.sendMessage(Message.obtain(null, ignoreTouch ? MSG_SHOW_ANIMATION_SCREEN : MSG_SHOW_BLACK_SCREEN, 0, 0));
        // The message is queued first; the window is shown only once, so repeated calls just
        // change content.
        if (!isShowing()) {
            super.show();
        }
    }

    public void dismissFromML() {
        synchronized (mLock) {
            Log.e(TAG, "dismiss acsInternalPresentation by ML");
            mDismiss = true;
        }
        dismiss();
    }

    /**
     * Any dismiss not preceded by dismissFromML is ignored; mDismiss is cleared afterwards so the
     * next plain dismiss is ignored again.
     */
    @Override
    public void dismiss() {
        synchronized (mLock) {
            Log.e(TAG, "acsInternalPresentation is dismissed");
            if (mDismiss) {
                super.dismiss();
                mDismiss = false;
            }
        }
    }

    private void setWindowParams() {
        Window window = this.getWindow();
        // Without a window none of the parameters below can be applied, so setup is skipped.
        if (window == null) {
            return;
        }
        window.requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        layoutParams.type = 2407;
        layoutParams.flags |= (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Looked up by reflection so builds lacking the method only log the failure and keep the
        // other settings.
        try {
            Method method = WindowManager.LayoutParams.class.getMethod("semAddExtensionFlags",
                    int.class);
            method.invoke(layoutParams, Integer.MIN_VALUE);
        } catch (Exception e) {
            Log.d(TAG, "semAddExtensionFlags: " + e);
        }

        // support mlp display at display cutout model with display cutout Attribute
        try {
            Class attributeClass = WindowManager.LayoutParams.class;
            // Reading the short-edges constant reflectively lets the layout extend into a cutout
            // where the field exists; otherwise the default mode stays.
            Field fieldDisplayCutoutAttr = attributeClass.getField("layoutInDisplayCutoutMode");
            Field fieldDisplayCutoutDefault = attributeClass.getField("LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES");
            int valDisplayCutoutDefault = fieldDisplayCutoutDefault.getInt(layoutParams);
            fieldDisplayCutoutAttr.setInt(layoutParams, valDisplayCutoutDefault);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // All attribute changes above take effect only once written back here.
        window.setAttributes(layoutParams);
        try {
            Method method = View.class.getMethod("semSetRoundedCorners", int.class);
            method.invoke(window.getDecorView(), 0);
        } catch (Exception e) {
            Log.d(TAG, "semSetRoundedCorners: " + e);
        }
        // Hides the navigation and status bars over the content.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                                    View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private void setMLRunningScreenView() {
        Log.d(TAG, "setMLRunningScreenView()");
        if (mMLRunningView == null) {
            mMLRunningView = new View(mContext);
        }
        // Looks up the "connected" layout by name at run time and inflates it without a parent, so
        // each call yields a new view tree.
        mMLRunningView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(getResourceId("connected", "layout"), null);
    }

    private void setBlackScreenView() {
        if (mBlackScreenView == null) {
            mBlackScreenView = new View(mContext);
        }
        // Fills its parent and uses the platform black color, so the whole display shows black.
        mBlackScreenView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        mBlackScreenView.setBackgroundResource(R.color.black);
    }

    /**
     * Resolves a resource by name in this package; returns 0 when the package lookup fails, and
     * getIdentifier also gives 0 for an unknown name.
     */
    private int getResourceId(String name, String defType) {
        int id = 0;
        try {
            id = mContext.getPackageManager().getResourcesForApplication(mContext.getPackageName())
                    .getIdentifier(name, defType, mContext.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Inflates a new layout, makes it content, attaches the pinch-like touch feedback, applies
     * fonts and starts the loading rotation.
     */
    private void showDrabeFenRunningScreen() {
        Log.d(TAG, "showDrabeFenRunningScreen() using new object");
        mMLRunningView = null;
        setMLRunningScreenView();
        setContentView(mMLRunningView);
        mMLRunningView.setOnTouchListener(new View.OnTouchListener() {
            // Per-listener state captured on ACTION_DOWN and read by later MOVE and UP events.
            float startScale, startR, startX, startY, centerX, centerY;

            public boolean onTouch(View v, MotionEvent event) {
                Log.d(TAG, "Add Guesture motion event : ");
                // Every event goes to the detector first so fling detection sees the whole stream;
                // its result is what this listener returns.
                boolean touchResult = mDetector.onTouchEvent(event);
                Log.d(TAG, "Add Guesture motion event :touchResult: " + touchResult);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d(TAG, "ACTION_DOWN motion event : ");
                    centerX = (mMLRunningView.getLeft() + mMLRunningView.getRight()) / 2.0f;
                    centerY = (mMLRunningView.getTop() + mMLRunningView.getBottom()) / 2.0f;
                    startX = event.getRawX() - mMLRunningView.getX() + centerX;
                    startY = event.getRawY() - mMLRunningView.getY() + centerY;
                    // Since rawX minus startX equals getX minus centerX, startR is the distance
                    // from the view's offset to its center; a 1080x1920 view at the origin gives
                    // hypot(540, 960), about 1101.
                    startR = (float) Math.hypot(event.getRawX() - startX, event.getRawY() - startY);
                    startScale = mMLRunningView.getScaleX();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    Log.d(TAG, "ACTION_MOVE motion event : ");
                    float deltaR = (float) Math.hypot(event.getRawX() - startX, event.getRawY() - startY);
                    float deltaS = deltaR / startR;
                    float scale = startScale;
                    // The scale is startScale times min(deltaS, 1/deltaS), so moving either nearer
                    // or farther shrinks it; deltaS 0.5 and 2 both halve it.
                    if (deltaS < 1.0f) {
                        scale *= deltaS;
                    } else {
                        scale /= deltaS;
                    }
                    mMLRunningView.setScaleX(scale);
                    mMLRunningView.setScaleY(scale);
                    mMLRunningView.setAlpha(scale / 1.1f);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.d(TAG, "ACTION_UP motion event : ");
                    // Lifting the finger restores scale and sets alpha to the starting scale
                    // value.
                    mMLRunningView.setScaleX(startScale);
                    mMLRunningView.setScaleY(startScale);
                    mMLRunningView.setAlpha(startScale);
                }
                return touchResult;
            }
        });
        //Applies text style with Roboto-Regular.ttf
        TextView textView = (TextView) findViewById(getResourceId("drabeFenStarted", "id"));
        if(textView != null) {
            try {
                // createFromFile throws a RuntimeException when the font file is absent, which the
                // catch turns into a built-in fallback.
                textView.setTypeface(Typeface.createFromFile("system/fonts/Roboto-Regular.ttf"));
            }
            catch (RuntimeException e) {
                Log.e(TAG, e.getMessage());
                Log.e(TAG, "There is no system font(SECRoboto-bold)");
                textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            }
        }

        
        //Applies text style with Roboto-Medium.ttf
        TextView lockMsg = (TextView) findViewById(getResourceId("lock_msg", "id"));
        if(lockMsg != null) {
            try {
                Log.d(TAG,"Apply Text Style for Lock Message");
                lockMsg.setTypeface(Typeface.createFromFile("system/fonts/Roboto-Medium.ttf"));
            }
            catch (RuntimeException e) {
                Log.e(TAG, e.getMessage());
                Log.e(TAG, "There is no system font(SECRoboto-Medium)");
                lockMsg.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            }
        }

        //Applies text style with Roboto-Medium.ttf
        TextView swipeMsg = (TextView) findViewById(getResourceId("swipe_msg", "id"));
        if(swipeMsg != null) {
            try {
                Log.d(TAG,"Apply Text Style for Swipe Message");
                swipeMsg.setTypeface(Typeface.createFromFile("system/fonts/Roboto-Medium.ttf"));
            }
            catch (RuntimeException e) {
                Log.e(TAG, e.getMessage());
                Log.e(TAG, "There is no system font(SECRoboto-Medium)");
                swipeMsg.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            }
        }
        if (swipeMsg != null) {
            // Drawn at half opacity once a typeface is set.
            swipeMsg.setAlpha(0.5f);
        }
        // Both ids are resolved by name; the rotation starts only when the image view exists.
        int wizard_loading_id = getResourceId("wizard_image_connected_loading","id");
		int anim_id = getResourceId("rotate", "anim");
        ImageView wizard_loading = (ImageView) findViewById(wizard_loading_id);
        Animation rotation = AnimationUtils.loadAnimation(mContext, anim_id);
        if(wizard_loading!=null){
            wizard_loading.startAnimation(rotation);
        }
    }

    public void showInternalBlackScreen() {
        // The existing black view is reused only while detached; if it still has a parent a new
        // one is built.
        if (mBlackScreenView.getParent() == null) {
            Log.d(TAG, "showInternalBlackScreen() using previous object");
        } else {
            Log.d(TAG, "showInternalBlackScreen() using new object");
            mBlackScreenView = null;
            setBlackScreenView();
        }
        setContentView(mBlackScreenView);
    }

    /**
     * Created in the constructor and fed by the layout's touch listener.
     */
    public GestureDetector mDetector;

    /**
     * Returning true lets the detector keep tracking the gesture, which it needs before it can
     * report onFling.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        Log.d(TAG, "onDown() Enter");
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        Log.d(TAG, "onShowPress() Enter");

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Log.d(TAG, "onSingleTapUp() Enter");
        return false;
    }

    // Constants for gesture detection
    public final int SWIPE_MIN_DISTANCE = 550;
    /**
     * Distances are in pixels from MotionEvent coordinates and the velocity in pixels per second
     * from the detector.
     */
    public final int SWIPE_MAX_DISTANCE = 2080;
    public final int SWIPE_MIN_VELOCITY = 100;

    /**
     * A fling counts when neither axis travels over 2080 px and one axis moves over 550 px faster
     * than 100 px/s; deltaX 600 at 200 px/s passes, deltaX 2100 fails.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        Log.d(TAG, "onFling() Enter:");

        float deltaX = Math.abs(e1.getX() - e2.getX());
        float deltaY = Math.abs(e1.getY() - e2.getY());
        boolean gestureStatus = false;

        if (deltaX > SWIPE_MAX_DISTANCE || deltaY > SWIPE_MAX_DISTANCE) {
            Log.d(TAG, "Not Properly Swiped");
        } else {
            float velocityXAbs = Math.abs(velocityX);
            float velocityYAbs = Math.abs(velocityY);
            gestureStatus =
                    (((velocityXAbs > SWIPE_MIN_VELOCITY) && (deltaX > SWIPE_MIN_DISTANCE)) || ((velocityYAbs > SWIPE_MIN_VELOCITY) && (deltaY > SWIPE_MIN_DISTANCE)));
            if (gestureStatus) {
                Log.d(TAG, "Properly Swiped");
            }
            if (gestureStatus) {
                Log.d(TAG, "Properly Swiped for Unlock");
                // The owner gets the unlock message before the usage event is recorded.
                mNotify.obtainMessage(MSG_UNLOCK_OK_CLICKED).sendToTarget();
                insertLog(ML_CONFIRM);
            }
        }
        return gestureStatus;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Log.d(TAG, "onLongPress() Enter");

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        Log.d(TAG, "onScroll() Enter");
        return false;
    }

    /**
     * Receives touches no view consumed, such as those on the black view.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        int displayId = Display.DEFAULT_DISPLAY;
        // Without the reflected method the id stays DEFAULT_DISPLAY (0), so every touch is treated
        // as coming from display 0.
        try {
            Method method = MotionEvent.class.getMethod("semGetDisplayId");
            displayId = (int) method.invoke(event);
        } catch (Exception e) {
            Log.d(TAG, "semGetDisplayId: " + e);
        }
        Log.d(TAG, "display id from motion event : " + displayId);
        if (displayId == 0) {
            // Only a touch-down consumes the event; it posts an animation message with arg1 0,
            // which also restarts the 3000 ms timer.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if(!mIgnoreTouch){
                    mHandler.sendMessage(Message.obtain(null, MSG_SHOW_ANIMATION_SCREEN, 0, 0));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rewrites the passed configuration to scale 1.70 and sets scaledDensity to 1.70 times
     * density, so density 3.0 gives 5.1, then applies both to mContext's resources.
     */
    public void adjustFontScale(Configuration configuration) {
        configuration.fontScale = (float) 1.70;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        mContext.getResources().updateConfiguration(configuration, metrics);
    }


    @Override
    public void onStop(){
        Log.e(TAG, "acsInternalPresentation is stopped");
        dismissFromML();
        super.onStop();
    }

    private void insertLog(String str){
        // Logs only when the survey-mode floating feature is on; otherwise nothing is sent.
        if(SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE")) {
            // Without a qualifying diagnostics agent the event goes as a broadcast limited to one
            // package; otherwise it goes to SamsungAnalytics named by str.
            if(!isSupportsDMA(mContext)){

                ContentValues prams = new ContentValues();
                prams.put("feature", "DISCONNECT");
                prams.put("extra", str);
                Intent intent = new Intent();
                intent.setAction("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY");
                intent.putExtra("data", prams);
                intent.setPackage("com.samsung.android.providers.context");
                mContext.sendBroadcast(intent);
            }else{
                SamsungAnalytics samsungAnalytics = SamsungAnalytics.getInstance();
                LogBuilders.EventBuilder eb = new LogBuilders.EventBuilder();
                eb.setEventName(str);
                samsungAnalytics.sendLog(eb.build());
            }
        }
    }

    /**
     * True only when the package is installed with versionCode at least 540000000; any exception,
     * including a missing package, yields false.
     */
    public static boolean isSupportsDMA(Context context){
        boolean isSupports = false;
        try{
            PackageInfo info = context.getPackageManager().getPackageInfo("com.sec.android.diagmonagent", 0);
            Log.d("Validation", "dma pkg:"+ info.versionCode);
            if(info.versionCode>=540000000){
                isSupports = true;
            }
        } catch (Exception e) {
        }
        return isSupports;
    }
}
