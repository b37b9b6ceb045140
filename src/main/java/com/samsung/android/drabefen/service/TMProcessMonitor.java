package com.samsung.android.drabefen.service;

import android.os.Process;

/**
 * Counts the program's live services in its main process (TmsService, CommonAPIService). When the
 * last of them has been destroyed, the process is ended, so that no engine state outlives them.
 */
public class TMProcessMonitor {
    private static int sCounter = 0;

    public static synchronized void incrementCounter() {
        sCounter++;
    }

    public static synchronized void decrementCounter() {
        sCounter--;
    }

    public static synchronized void killTMServiceProcess() {
        if (sCounter <= 0) {
            Process.killProcess(Process.myPid());
        }
    }
}
