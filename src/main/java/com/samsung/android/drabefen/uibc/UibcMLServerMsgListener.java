package com.samsung.android.drabefen.uibc;

import java.nio.ByteBuffer;

/* Interface to send UIBC messages.*/
public interface UibcMLServerMsgListener {
    /**
     * UibcMLServer implements this by queuing the buffer for its connected client.
     */
    void sendMsg(ByteBuffer buf);
}
