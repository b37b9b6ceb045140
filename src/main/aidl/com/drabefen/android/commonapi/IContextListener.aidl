package com.drabefen.android.commonapi;

import android.os.Bundle;

// Level-1 framebuffer and audio blocking callbacks.
oneway interface IContextListener {
    void onFramebufferBlocked(int reason, in Bundle framebufferArea);
    void onAudioBlocked(int reason);
    void onFramebufferUnblocked();
    void onAudioUnblocked();
}
