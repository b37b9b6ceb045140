/*
 * Stand-in for Samsung's status bar service (android.app.SemStatusBarManager, the "sem_statusbar"
 * system service): disabling status bar features, handed on to the host's StatusBarManager.
 */
package android.app;

import android.content.Context;

public class SemStatusBarManager {

    private final StatusBarManager mStatusBar;

    public SemStatusBarManager(Context context) {
        mStatusBar = context.getSystemService(StatusBarManager.class);
    }

    public void disable(int what) {
        mStatusBar.disable(what);
    }
}
