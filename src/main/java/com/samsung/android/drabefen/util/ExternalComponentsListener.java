package com.samsung.android.drabefen.util;

import java.util.concurrent.CountDownLatch;

/**
 * Counts the registered latch down once both the display service reported that it is inited and
 * the aspect ratio is ready, in either order. release forgets the latch and both events.
 */
public class ExternalComponentsListener {

    public enum LATCHSTATE {
        MSG_NOTIFY_TMDISPLAY_INITED, MSG_NOTIFY_ASPECT_RATIO_READY
    }

    private static ExternalComponentsListener sInstance;

    private CountDownLatch mLatch;

    private boolean mDisplayInited;

    private boolean mAspectRatioReady;

    public static synchronized ExternalComponentsListener getInstance() {
        if (sInstance == null) {
            sInstance = new ExternalComponentsListener();
        }
        return sInstance;
    }

    public synchronized void registerLatch(CountDownLatch latch) {
        mLatch = latch;
        countDownIfReady();
    }

    public synchronized void event(LATCHSTATE state) {
        if (state == LATCHSTATE.MSG_NOTIFY_TMDISPLAY_INITED) {
            mDisplayInited = true;
        } else {
            mAspectRatioReady = true;
        }
        countDownIfReady();
    }

    public synchronized void release() {
        mLatch = null;
        mDisplayInited = false;
        mAspectRatioReady = false;
    }

    private void countDownIfReady() {
        if (mLatch != null && mDisplayInited && mAspectRatioReady) {
            mLatch.countDown();
        }
    }
}
