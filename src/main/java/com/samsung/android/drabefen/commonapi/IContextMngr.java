package com.samsung.android.drabefen.commonapi;

import android.os.Bundle;

/**
 * This interface provides the Context Information like remote display is
 * connected or not ,Drabefen connection established. screen blocking with
 * reason
 */

public interface IContextMngr {

    /**
     * Gets called when a screen is blocked.
     * 
     * @param blockingType
     *            Blocking type is check performed for.
     * @param blockingReason
     *            Bundle describing the blocking reason.
     * @param consumerPkgName
     *            Consumer application package name.
     */
    public void notifyFramebufferBlocked(int blockingType,
            Bundle blockingReason, String consumerPkgName);

    /**
     * Gets called when a screen is unblocked.
     * 
     * @param consumerPackageName
     *            Consumer application package name.
     */
    public void notifyOnFramebufferUnBlocked(String consumerPackageName);

    /**
     * Gets called when a display screen has turned to foreground.
     */
    public void notifyOnUiInForeground();

    /**
     * Gets called when an audio blocked.
     * 
     * @param blockingType
     *            Blocking type is check performed for.
     * @param consumerPakageName
     *            Consumer application package name.
     */
    public void notifyAudioBlocked(int blockingType, String consumerPakageName);

    /**
     * Gets called when an audio unblocked.
     * 
     * @param consumerPackageName
     *            Consumer application package name.
     */

    public void notifyOnAudioUnBlocked(String consumerPackageName);

    /**
     * Gets called when an audio is in foreground.
     * 
     * @param consumerPackageName
     *            Consumer application package name.
     */
    public void notifyOnAudioInForeground(String consumerPackageName);
}
