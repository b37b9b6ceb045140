package com.samsung.android.drabefen.taskwatcher;

import android.content.ComponentName;

/**
 * Receives task events forwarded by AcsTaskWatcher; displayId is -1 when the event bundle carried
 * none.
 */
public interface ITaskMonitor {
    /**
     * Called when the top activity changes.
     *
     * @param displayId the display id on which the activity is currently running
     * @param component ComponentName of the activity
     */
    void onTopActivityChanged(int displayId, ComponentName component);

    /**
     * Called when a task is moved.
     *
     * @param dispId the display id on which the activity is currently running
     * @param component ComponentName of the activity
     */
    void onTaskMoved(int dispId, ComponentName component);
}
