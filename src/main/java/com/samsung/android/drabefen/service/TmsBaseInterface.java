/*
 * Base for a transport back end that the service drives through init, connect and deinit; it
 * reports back only by posting messages to the mNotify handler given at construction.
 */
package com.samsung.android.drabefen.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public abstract class TmsBaseInterface {
    protected Context mCtx;
    protected Handler mNotify;

    public TmsBaseInterface(Context ctx, Handler notify) {
        mCtx = ctx;
        mNotify = notify;
    }

    protected abstract void init(int mode);

    protected abstract void deinit();

    protected abstract void connect();

    /**
     * The status travels as arg1 of ML_ERROR; sendMessage delivers it to mNotify's handler.
     */
    public void notifyErrorToTms(int status) {
        mNotify.sendMessage(Message.obtain(null, JobIntentTmsService.ML_ERROR,
                status, 0));
    }

    /**
     * Posts only the message code, with no replyTo messenger attached.
     */
    protected void startTMServerService() {
        mNotify.sendMessage(Message.obtain(null,
                JobIntentTmsService.MSG_REGISTER_CLIENT));
    }

    protected void stopTMServerService() {
        mNotify.sendMessage(Message.obtain(null,
                JobIntentTmsService.MSG_UNREGISTER_CLIENT));
    }
}
