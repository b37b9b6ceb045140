/*
 * Receives task lifecycle callbacks through the IMlTaskWatcherCallback binder stub, each carrying
 * a Bundle whose "displayId" int and flattened "componentName" string are read with
 * AcsTaskWatcherUtil. Front-task events are first stored in the util singleton's per-display map
 * and then forwarded, along with moved-task events, to whichever ITaskMonitor was last registered.
 * Removed and to-back events are only logged. The monitor sits in one field that
 * registerTaskMonitor replaces and unregisterTaskMonitor clears, and each forwarding callback
 * checks it for null first.
 */
package com.samsung.android.drabefen.taskwatcher;

import android.content.ComponentName;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.dapmanager.IMlTaskWatcherCallback;

public class AcsTaskWatcher extends IMlTaskWatcherCallback.Stub {

    public static final String TAG = "AcsTaskWatcher";
    /**
     * Holds one monitor at a time; a second registration replaces the first.
     */
    public ITaskMonitor taskMonitor;

    @Override
    public void onTaskMoved(Bundle toFrontTask) {
        // -1 stands for a missing bundle or a missing displayId key, and it is still passed on to
        // the monitor.
        int dispId = -1;
        if (toFrontTask != null) {
            dispId = toFrontTask.getInt("displayId", -1);
        }

        // The returned instance is not used here; the call only creates the singleton if it is
        // needed, because the parse below is static.
        AcsTaskWatcherUtil.getInstance();
        ComponentName component = AcsTaskWatcherUtil.getComponentNameFromBundle(toFrontTask);

        // A bundle without a componentName string yields null and the event is dropped, even when
        // a monitor is registered.
        if (component != null) {
            Log.d(TAG, "onTaskMoved " + component.getPackageName() + " " + dispId);
            if (taskMonitor != null) {
                taskMonitor.onTaskMoved(dispId, component);
            }
        }
    }

    @Override
    public void onTaskRemoved(Bundle toFrontTask) {
        int dispId = -1;
        if (toFrontTask != null) {
            dispId = toFrontTask.getInt("displayId", -1);
        }
        Log.d(TAG, "onTaskRemoved " + AcsTaskWatcherUtil
                .getInstance().getPackagName(toFrontTask) + " " + dispId);

    }

    @Override
    public void onTaskToBack(Bundle toFrontTask) {
        int dispId = -1;
        if (toFrontTask != null) {
            dispId = toFrontTask.getInt("displayId", -1);
        }
        ComponentName comp = AcsTaskWatcherUtil
                .getComponentNameFromBundle(toFrontTask);

        Log.d(TAG, "onTaskToBack " + comp + " " + dispId);
    }

    @Override
    public void onTaskToFront(Bundle toFrontTask) {
        // Runs before the null check below, so a null bundle still clears the stored entries for
        // the util's current display and for display 0.
        AcsTaskWatcherUtil.getInstance().setComponent(toFrontTask);

        Log.d(TAG, "onTaskToFront "
                + AcsTaskWatcherUtil.getInstance().getPackagName(toFrontTask));

        if (toFrontTask == null) {
            return;
        }

        // Without a monitor the map above is still updated but nothing is forwarded.
        if (taskMonitor != null) {
            int frontTaskDispId = toFrontTask.getInt("displayId", -1);
            Log.d(TAG, "frontTaskDispId : " + frontTaskDispId + " mDisplayId : "
                    + AcsTaskWatcherUtil.getInstance().getDisplayId());
            ComponentName component = AcsTaskWatcherUtil
                    .getComponentNameFromBundle(toFrontTask);
            if (component != null) {
                Log.d(TAG, "onTaskToFront: onTopActivityChanged " + component.getClassName());
                taskMonitor.onTopActivityChanged(frontTaskDispId, component);
            }
        }

    }

    public void registerTaskMonitor(ITaskMonitor monitor) {
        Log.d(TAG, "registerTaskMonitor ");
        taskMonitor = monitor;
    }

    public void unregisterTaskMonitor() {
        taskMonitor = null;
    }
}
