/*
 * Each instance creates its own watcher and dap manager and registers that watcher at once. The
 * monitor methods only forward to the watcher, so this class keeps no monitor of its own.
 */
package com.samsung.android.drabefen.taskwatcher;

import android.content.Context;

import com.samsung.android.dapmanager.SemDrabeFenDapManager;
import com.samsung.android.drabefen.util.AcsLog;

/**
 * Registers an AcsTaskWatcher with the platform's dap manager, so that its task events reach the
 * registered ITaskMonitor, until unregisterMLTaskWatcher.
 */
public class AcsTaskWatcherManager {

    public static final String TAG = "AcsTaskWatcherManager";

    public Context mContext;

    public AcsTaskWatcher mTaskWatcher;

    public SemDrabeFenDapManager mDapManager;

    public AcsTaskWatcherManager(Context context) {
        mContext = context;
        mTaskWatcher = new AcsTaskWatcher();
        mDapManager = new SemDrabeFenDapManager();
        // Registration runs in the constructor, so a new instance is live immediately.
        // unregisterMLTaskWatcher passes back this same watcher object to detach it.
        mDapManager.registerMLTaskWatcher(mTaskWatcher);
        AcsLog.d(TAG, "task watcher registered");
    }

    public void registerTaskMonitor(ITaskMonitor monitor) {
        mTaskWatcher.registerTaskMonitor(monitor);
    }

    public void unregisterTaskMonitor() {
        mTaskWatcher.unregisterTaskMonitor();
    }

    public void unregisterMLTaskWatcher() {
        mDapManager.unregisterMLTaskWatcher(mTaskWatcher);
        AcsLog.d(TAG, "task watcher unregistered");
    }
}
