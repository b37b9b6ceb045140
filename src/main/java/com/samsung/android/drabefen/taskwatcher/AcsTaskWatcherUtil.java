/*
 * Keeps, in a lazily created process-wide singleton, the most recent front-task Bundle for each
 * display id, plus one selected display id whose entry getComponentName turns back into a
 * ComponentName. The static and instance helpers read the same two Bundle keys: an int "displayId"
 * and a flattened "componentName" string parsed with ComponentName.unflattenFromString.
 * setComponent fills the map from front-task events and setDisplayId picks which entry is read.
 * releaseInstance empties the map and drops the singleton, so the next getInstance starts with
 * display 0 and no entries.
 */
package com.samsung.android.drabefen.taskwatcher;

import android.content.ComponentName;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

public class AcsTaskWatcherUtil {

    public static String TAG = "AcsTaskWatcherUtil";
    /**
     * Selects the map entry that getComponentName reads; it is 0 until setDisplayId changes it.
     */
    public int mDisplayId = 0;
    /**
     * Keyed by display id; each put replaces the earlier bundle stored for that display.
     */
    public SparseArray<Bundle> activityMap = null;

    public static AcsTaskWatcherUtil mAcsTaskWatcherUtil;

    public AcsTaskWatcherUtil() {
        activityMap = new SparseArray<>();
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized AcsTaskWatcherUtil getInstance() {
        Log.d(TAG, "getInstance enter ");

        if (mAcsTaskWatcherUtil == null) {
            mAcsTaskWatcherUtil = new AcsTaskWatcherUtil();
        }
        return mAcsTaskWatcherUtil;
    }

    public static synchronized void releaseInstance() {
        Log.d(TAG, "releaseInstance enter ");

        if (null != mAcsTaskWatcherUtil) {
            mAcsTaskWatcherUtil.activityMap.clear();
        }
        mAcsTaskWatcherUtil = null;
    }

    public ComponentName getComponentName() {

        ComponentName mInitComponenetName = null;
        // Example: with mDisplayId 2 and no bundle stored for 2, the result is null even if other
        // displays have entries.
        Bundle taskBundle = activityMap.get(mDisplayId);

        String componentNameString = null;

        if (taskBundle != null) {
            componentNameString = taskBundle.getString("componentName");
        }

        if (componentNameString != null) {
            ComponentName mInitComponentNameFromString = ComponentName
                    .unflattenFromString(componentNameString);
            Log.d(TAG, "Package Name : " + mInitComponentNameFromString.getPackageName());
            mInitComponenetName = mInitComponentNameFromString;
        }

        return mInitComponenetName;

    }

    public int getDisplayId() {
        return mDisplayId;
    }

    /**
     * Returns null when the bundle or its componentName string is absent; the string is parsed
     * twice, once for the log and once for the result.
     */
    public String getPackagName(Bundle bundle) {
        String packageName = null;
        String componentNameString = null;

        if (bundle != null) {
            componentNameString = bundle.getString("componentName");
        }

        if (componentNameString != null) {
            Log.d(TAG,
                    "Package Name : " + ComponentName.unflattenFromString(componentNameString)
                            .getPackageName() + "displayId: "
                            + bundle.getInt("displayId", -1));

            packageName = ComponentName.unflattenFromString(componentNameString).getPackageName();
        }
        return packageName;
    }

    public static ComponentName getComponentNameFromBundle(Bundle bundle) {
        ComponentName component = null;
        String componentName = null;

        if (bundle != null) {
            componentName = bundle.getString("componentName");
        }

        if (componentName != null) {
            component = ComponentName.unflattenFromString(componentName);
        }

        return component;
    }

    public void setComponent(Bundle activity) {
        if (activity != null) {
            int disId = activity.getInt("displayId", -1);
            // Bundles without a displayId are ignored and leave the map unchanged.
            if (disId != -1) {
                activityMap.put(disId, activity);
            }
        } else {
            // A null bundle clears both the selected display and display 0; when mDisplayId is 0
            // these are the same key.
            activityMap.remove(mDisplayId);
            activityMap.remove(0);
        }
    }

    public void setDisplayId(int dispId) {
        mDisplayId = dispId;
    }
}
