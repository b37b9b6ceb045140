package com.samsung.android.drabefen.portinginterface;

/**
 * ILockStatusListener.java
 * 
 */
public interface ILockStatusListener {
    /**
     * onUnLocked.
     */
    public void onUnLocked();
    /**
     * onHomeScreen.
     */
    public void onHomeScreen();
    /**
     * onAppSwitch.
     */
    public void onAppSwitch();
}
