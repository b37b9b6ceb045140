/*
 * Base class for a state machine whose states share static data: the engine, the connection and
 * init flags, the current state and a single timeout Handler. changeState makes a state current
 * and runs its stateEnter. Engine messages arrive through handleTmsEngineEvents, which updates the
 * shared flags. setStateParams must run with a non-null looper before startTimer or stopTimer,
 * because both post to or clear mHandler. A timeout posted by startTimer fires 13 s later on that
 * looper and calls timeOutOccured on whichever state is current at that moment.
 */
package com.samsung.android.drabefen.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.drabefen.util.AcsLog;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseState {

    /* message definitions */
    public static final int MSG_TIMEOUT = 1;

    /* timeout value 13 sec */
    public static final int WAIT_TIMEOUT = 13 * 1000;

    public static final String TAG = "BaseState";

    public static TmsEngine mEngine;

    public static boolean mAppsInitialized = false;

    public static boolean mIsBLEInitialized = false;

    public static boolean mConnected = false;

    public static Handler mHandler;

    public static AtomicBoolean mGoDown = new AtomicBoolean(true);

    public final String mStateName;

    public boolean mReceivedEvtFromNative = false;

    public static BaseState mCurrentState;

    public BaseState(String stateName) {
        mStateName = stateName;
    }

    /**
     * Resets the connection flags and the current state. A non-null looper gets a new timeout
     * handler bound to it. A null looper clears any queued messages on the old handler and drops
     * it.
     */
    public static void setStateParams(TmsEngine engine, Looper looper) {
        mEngine = engine;
        mConnected = false;
        mIsBLEInitialized = false;
        mCurrentState = null;

        if (looper != null) {
            mHandler = new Handler(looper) {
                @Override
                public void handleMessage(Message msgReceived) {
                    switch (msgReceived.what) {
                        case MSG_TIMEOUT: {

                            AcsLog.d(TAG, "TIMEOUT occred for :" + ((BaseState) msgReceived.obj).mStateName
                                    + " evt:" + msgReceived.arg1 + ", curState:" + mCurrentState.mStateName);
                            // A timeout clears the go-down flag before dispatch. The event goes to
                            // the state that is current now, which can differ from the state
                            // stored in msg.obj when the timer was started.
                            mGoDown.set(false);
                            mCurrentState.timeOutOccured(msgReceived.arg1);
                            break;
                        }
                        default: {
                            AcsLog.d(TAG, "ERROR in timer");
                            break;
                        }
                    }
                }
            };
        } else {
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);

            }
            mHandler = null;
        }
    }

    /**
     * Only the new state's stateEnter is called. The state being left gets no stateExit call here.
     */
    public void changeState(BaseState state) {
        AcsLog.d(TAG, "changing to:" + state.mStateName);
        mCurrentState = state;
        mCurrentState.stateEnter();
    }

    public abstract void stateEnter();

    public abstract void stateExit();

    public static void startTimer(int evt) {
        AcsLog.d(TAG, "Adding timer for :" + mCurrentState.mStateName + " evt:" + evt);
        Message msg = mHandler.obtainMessage(MSG_TIMEOUT);
        // The starting state travels in obj and the caller's event code in arg1, so the handler
        // can log both.
        msg.obj = mCurrentState;
        msg.arg1 = evt;
        mHandler.sendMessageDelayed(msg, WAIT_TIMEOUT);
    }

    public static void stopTimer() {

        AcsLog.d(TAG, "Stopping timer for :" + mCurrentState.mStateName);
        // Removes every pending timeout, whichever state or event started it.
        mHandler.removeMessages(MSG_TIMEOUT);
    }

    public abstract void handleNativeEvent(int event);

    public abstract void timeOutOccured(int event);

    public void handleTmsEngineEvents(Message m) {

        AcsLog.d(TAG, "mName:" + mStateName + " , got Msg:" + m.what);

        switch (m.what) {
            case 0: // BT connected
                mIsBLEInitialized = true;
                break;
            case 1: // network connectivity
                // arg2 of 1 means connected; obj carries the IP address string.
                mConnected = (m.arg2 == 1) ? true : false;
                if (mEngine != null)
                    mEngine.mIpAddr = (String) m.obj;
                break;
            case 15: // apps state set
                mAppsInitialized = true;

                break;

            case 3: // engine deinit
                // Deinit clears the go-down flag. INIT and START return without re-entering; any
                // other state runs its stateEnter again.
                mGoDown.set(false);
                if (mStateName.equals("INIT") || mStateName.equals("START")) {
                    AcsLog.d(TAG, "Basestate not handling TMS_ENG_DEINIT");
                    return;
                } else {
                    stateEnter();
                }

                break;

            case 2: // go down initiated
                // Event 2 sets the go-down flag back to true, its initial value.
                mGoDown.set(true);
                break;

            default:
                AcsLog.e(TAG, "BASE state ignoring event:" + m.what);
                break;
        }
    }
}
