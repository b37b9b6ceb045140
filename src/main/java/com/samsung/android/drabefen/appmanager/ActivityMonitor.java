/*
 * Tracks task-move and top-activity callbacks from ITaskMonitor and turns them into handler
 * messages or stop requests. start() records the package expected to launch and the target
 * display. Top-activity changes on that display go through sendActivityStateChangedEvent, which
 * posts what=101 when the expected package reaches the top and what=100 for other changes, and
 * records the top package in mCurrTopApp. Apps on the default display, and tasks moved off the
 * target display, are handed to UserAppHolder to stop. Both callbacks are gated by the install
 * state from setCarmodeInstalling.
 */
package com.samsung.android.drabefen.appmanager;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SemSystemProperties;
import android.view.Display;

import com.samsung.android.drabefen.portinginterface.AcsDeviceMngr;
import com.samsung.android.drabefen.taskwatcher.ITaskMonitor;
import com.samsung.android.drabefen.util.AcsLog;
import com.samsung.android.drabefen.util.CarmodeInstallEventBus.CARMODE_INSTALL_EVENT;

public class ActivityMonitor implements ITaskMonitor {

    public UserAppHolder mUsrAppHolder = null;
    public String mStartPkgName = null;
    public String mCurrTopApp = null;
    public int mTargetDisplayId = -1;
    public boolean isFirstAppLaunch = true;
    public final Handler mActivityStateHandler;
    public CARMODE_INSTALL_EVENT carmodeInstalling = CARMODE_INSTALL_EVENT.SETUPWIZARD_FINISHED;

    public static final String LOG_TAG = "TMSActMonitor";

    public ActivityMonitor(Handler activityStateHandler, UserAppHolder userAppHolderObj) {
        AcsLog.d(LOG_TAG, "ActvityMonitor");
        mActivityStateHandler = activityStateHandler;
        mUsrAppHolder = userAppHolderObj;
        mCurrTopApp = "";
    }

    /**
     * True only for the pair INSTALL_MODE_STARTED (current state) and INSTALL_FINISHED (incoming
     * event).
     */
    private boolean isInstallFinishedInConnection(CARMODE_INSTALL_EVENT eventType) {
        if (carmodeInstalling == CARMODE_INSTALL_EVENT.INSTALL_MODE_STARTED
                && eventType == CARMODE_INSTALL_EVENT.INSTALL_FINISHED) {
            return true;
        }
        return false;
    }

    /**
     * An INSTALL_FINISHED arriving during install mode is dropped, so the state stays
     * INSTALL_MODE_STARTED and tasks keep being handled. Example: state INSTALL_MODE_STARTED plus
     * event INSTALL_FINISHED leaves the state unchanged, while event SETUPWIZARD_FINISHED replaces
     * it.
     */
    public void setCarmodeInstalling(CARMODE_INSTALL_EVENT eventType) {

        if (!isInstallFinishedInConnection(eventType))
            carmodeInstalling = eventType;
    }

    public void setFirstAppLaunchStatus() {
        isFirstAppLaunch = true;
    }

    /**
     * Removes any queued 101 message so a launch event for a previous package is not delivered.
     * mStartPkgName starts null and sendActivityStateChangedEvent calls equals on it, so start
     * must run before top-activity callbacks on the target display.
     */
    public void start(String pkgName, int displayID) {
        mStartPkgName = pkgName;
        mTargetDisplayId = displayID;
        mActivityStateHandler.removeMessages(101);
        AcsLog.d(LOG_TAG, "start enter with pack name : " + pkgName);
    }

    @Override
    public void onTaskMoved(int displayId, ComponentName componentName) {

        if (!isTaskHandlingRequired()) {
            AcsLog.d(LOG_TAG, "Taskhandling not reqd, return");
            return;
        }

        String pkgName = componentName.getPackageName();

        AcsLog.d(LOG_TAG, "onTaskMoved: curntTop App: " + mCurrTopApp);
        AcsLog.d(LOG_TAG, "onTaskMoved: packageName: " + pkgName + " & displayId: " + displayId);

        // The drabefen app's own task is never stopped.
        if (!pkgName.equals("com.samsung.android.app.drabefen")) {
            // A task moved to any display other than the target is stopped before relaunch; one
            // moved on the target display goes to stopMovedApp.
            if (displayId != mTargetDisplayId)
                mUsrAppHolder.stopAppBeforeRelaunch(pkgName, componentName);
            else
                mUsrAppHolder.stopMovedApp(pkgName, componentName);
        }
    }

    /**
     * Example: after start("p", 2), "p" reaching the top of display 2 posts 101, clears
     * mStartPkgName to "" and sets mCurrTopApp to "p". If the drabefen app then comes to the top,
     * the empty start name makes it post 100 with AppName "dummy".
     */
    private void sendActivityStateChangedEvent(String compName) {
        Message activityStateMesg = mActivityStateHandler.obtainMessage();
        Bundle activityStateData = new Bundle();
        activityStateData.putString("state", "dummy");
        activityStateData.putString("AppName", compName);

        AcsLog.d(LOG_TAG, "mStartPkgName : " + mStartPkgName);
        if (compName.equals("com.samsung.android.app.drabefen")) {

            // The drabefen app's own activity is reported only when no launch is pending or the
            // pending package is already on top; otherwise nothing is posted.
            if (mStartPkgName.equals("") || mStartPkgName.equals(mCurrTopApp)) {
                AcsLog.d(LOG_TAG, "its dummy activity on top switchToNative");
                // 100: activity state changed, 101: activity launched
                activityStateMesg.what = 100;
                activityStateData.putString("AppName", "dummy");
                activityStateMesg.setData(activityStateData);
                // Dropping queued launch messages keeps a stale 101 from arriving after this state
                // change.
                mActivityStateHandler.removeMessages(101);
                mActivityStateHandler.sendMessage(activityStateMesg);
            } else {
                AcsLog.d(LOG_TAG, "mStartPkgName not empty");
            }

        } else if (mStartPkgName.equals(compName)) {
            activityStateMesg.what = 101;
            AcsLog.d(LOG_TAG, "ACTIVITY_STATE_LAUNCHED_EVENT");
            // Clearing the expected package means the launch is reported once; later appearances
            // of the same package fall through to the other branches.
            mStartPkgName = "";
            activityStateMesg.setData(activityStateData);
            mActivityStateHandler.sendMessage(activityStateMesg);

        } else if (mCurrTopApp.equals(compName)) {
            // A repeated top event for the package already recorded as top posts nothing.
            AcsLog.i(LOG_TAG, "activity state changed event is ignored"
                    + "because it's waiting for launching event");
        } else {
            activityStateMesg.what = 100;
            AcsLog.d(LOG_TAG, "ACTIVITY_STATE_CHANGED_EVENT");
            activityStateMesg.setData(activityStateData);

            mActivityStateHandler.removeMessages(101);
            mActivityStateHandler.sendMessage(activityStateMesg);
        }
        // Updated on every path, including the ignored and suppressed cases, so later comparisons
        // use the latest top package.
        mCurrTopApp = compName;
    }

    /**
     * Tasks are skipped only in the SETUPWIZARD_FINISHED state when net.drabefen.on is not "1".
     * Any other install state always handles them.
     */
    private boolean isTaskHandlingRequired() {
        if (carmodeInstalling == CARMODE_INSTALL_EVENT.SETUPWIZARD_FINISHED) {
            String value = SemSystemProperties.get("net.drabefen.on");
            if (!value.equals("1")) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onTopActivityChanged(int displayId, ComponentName componentName) {

        if (!isTaskHandlingRequired()) {
            AcsLog.d(LOG_TAG, "Taskhandling not reqd, return");
            return;
        }

        String pkgName = componentName.getPackageName();

        AcsLog.d(LOG_TAG, "onTopActivityChanged enter with pack name : " + pkgName + " & Disp ID:"
                + displayId);
        AcsLog.d(LOG_TAG, "mCurrTopApp : " + mCurrTopApp);
        // Only the target display produces messages, and only the default display triggers stops;
        // other displays are ignored. If the target is the default display, this first branch
        // wins.
        if (displayId == mTargetDisplayId) {
            AcsLog.d(LOG_TAG, "mTargetDisplayId : " + mTargetDisplayId);
            sendActivityStateChangedEvent(pkgName);

            // appLaunched(0) is sent once, for the first non-drabefen app, until
            // setFirstAppLaunchStatus() re-arms it.
            if (isFirstAppLaunch && !"com.samsung.android.app.drabefen".equals(pkgName)) {
                ((AcsDeviceMngr) AcsDeviceMngr.getAcsDeviceMngr())
                        .appLaunched(0);
                isFirstAppLaunch = false;
            }

        } else if (displayId == Display.DEFAULT_DISPLAY) {
            AcsLog.d(LOG_TAG, "DEFAULT_DISPLAY ");
            mUsrAppHolder.stopAppBeforeRelaunch(pkgName, componentName);
        }
    }
}
