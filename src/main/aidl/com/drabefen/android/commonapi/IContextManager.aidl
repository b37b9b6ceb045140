package com.drabefen.android.commonapi;

import android.os.Bundle;

// Level-1 framebuffer and audio context of the calling application (ContextManager).
interface IContextManager {
    void setFramebufferContextInformation(in List<Bundle> content, boolean handleBlocking);
    void setAudioContextInformation(boolean started, in int[] audioContext, boolean handleBlocking);
    oneway void unregister();
}
