/*
 * Stand-in for Samsung's window manager extension (com.samsung.android.view.SemWindowManager):
 * the default display's initial and forced size and density, handed on to the host's window
 * manager service.
 */
package com.samsung.android.view;

import android.graphics.Point;
import android.os.RemoteException;
import android.os.UserHandle;
import android.view.Display;
import android.view.IWindowManager;
import android.view.WindowManagerGlobal;

/**
 * Each call goes to the window manager service from WindowManagerGlobal, for the default display
 * and the calling user, and a RemoteException is rethrown through rethrowFromSystemServer.
 */
public class SemWindowManager {

    private static final SemWindowManager sInstance = new SemWindowManager();

    public static SemWindowManager getInstance() {
        return sInstance;
    }

    private static IWindowManager service() {
        return WindowManagerGlobal.getWindowManagerService();
    }

    public void getInitialDisplaySize(Point size) {
        try {
            service().getInitialDisplaySize(Display.DEFAULT_DISPLAY, size);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public int getInitialDensity() {
        try {
            return service().getInitialDisplayDensity(Display.DEFAULT_DISPLAY);
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void setForcedDisplaySizeDensity(int width, int height, int density) {
        try {
            service().setForcedDisplaySize(Display.DEFAULT_DISPLAY, width, height);
            service().setForcedDisplayDensityForUser(Display.DEFAULT_DISPLAY, density,
                    UserHandle.myUserId());
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }

    public void clearForcedDisplaySizeDensity() {
        try {
            service().clearForcedDisplaySize(Display.DEFAULT_DISPLAY);
            service().clearForcedDisplayDensityForUser(Display.DEFAULT_DISPLAY,
                    UserHandle.myUserId());
        } catch (RemoteException e) {
            throw e.rethrowFromSystemServer();
        }
    }
}
