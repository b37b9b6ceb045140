package com.samsung.android.drabefen.commonapi;

/**
 * This interface handles the various events to be given as callback to 3rd party Application.
 */
public interface ICertificationMngr {

    /**
     * Notify the certification status to all consumer packages.
     */

    public void notifyCertStatusForAllPackage();

}
