/*
 * Stand-in for the cover SDK's manager (com.samsung.android.sdk.cover.ScoverManager). The host has
 * no cover, so the SDK reports itself unsupported, as it does on devices without one.
 */
package com.samsung.android.sdk.cover;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class ScoverManager {

    public ScoverManager(Context context) {
    }

    public boolean disableLcdOffByCover(StateListener listener) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("This device has no cover");
    }

    public boolean enableLcdOffByCover(StateListener listener) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("This device has no cover");
    }

    public interface StateListener {
        void onCoverStateChanged(ScoverState state);
    }
}
