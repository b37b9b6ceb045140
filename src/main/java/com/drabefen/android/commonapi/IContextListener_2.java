/*
 * Carries notifications to a listener over Binder: framebuffer data blocked and unblocked, audio
 * data blocked and unblocked, and audio or UI coming to the foreground. Stub.asInterface turns an
 * IBinder into this interface. It returns the local object when that object lives in the same
 * process, and otherwise a proxy. The proxy packs each call's arguments into a Parcel under a
 * transaction code and sends it one-way. Stub.onTransact on the receiving side reads the same
 * fields in the same order and calls the matching method. A process-wide fallback, set once
 * through setDefaultImpl, receives any call whose transaction returns false, and Default supplies
 * empty methods to extend.
 */
package com.drabefen.android.commonapi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for external listeners on one Context
 */
public interface IContextListener_2 extends IInterface {
    /**
     * Informs the listener that framebuffer data is blocked.
     * @param reasonCode information about reason
     * @param extras additional context information, may be null
     * @throws RemoteException in case of binder error
     */
    void onFramebufferBlocked(
            int reasonCode, Bundle extras) throws android.os.RemoteException;
    /**
     * Informs the listener that framebuffer data is no longer blocked.
     * @throws RemoteException in case of binder error
     */
    void onFramebufferUnblocked() throws android.os.RemoteException;
    /**
     * Informs the listener that audio data is blocked.
     * @param reasonCode information about reason
     * @throws RemoteException in case of binder error
     */
    void onAudioBlocked(
            int reasonCode) throws android.os.RemoteException;
    /**
     * Informs the listener that audio data is no longer blocked.
     * @throws RemoteException in case of binder error
     */
    void onAudioUnblocked() throws android.os.RemoteException;
    /**
     * Informs the listener that audio is in foreground.
     * @throws RemoteException in case of binder error
     */
    void onAudioInForeground() throws android.os.RemoteException;
    /**
     * Informs the listener that the UI is in foreground.
     * @throws RemoteException in case of binder error
     */
    void onUiInForeground() throws android.os.RemoteException;

    /** Local-side IPC implementation stub class. */
    abstract class Stub extends Binder implements IContextListener_2 {
        /**
         * Interface token written first into every request and checked by enforceInterface on
         * receipt, so both ends must use the same string or every call fails that check. It is
         * also the key under which attachInterface registers the local object.
         */
        private static final String DESCRIPTOR =
                "com.drabefen.android.commonapi.IContextListener_2";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
            // asInterface in the same process returns this object itself and calls skip parceling
            // entirely.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IContextListener_2 interface,
         * generating a proxy if needed.
         */
        public static IContextListener_2 asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy, so callers must check the result
            // before use.
            if ((obj == null)) {
                return null;
            }
            // A non-null local interface means the binder object lives in this process; the
            // instanceof check keeps an object of another type registered under the same
            // descriptor from being cast.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IContextListener_2))) {
                return (IContextListener_2) iin;
            }
            // Any other binder is wrapped so that each method call becomes a transaction on it;
            // every call to asInterface in this case makes a new proxy.
            return new ContextListenerProxy(obj);
        }

        /** Returns the implementation used when a transaction fails. */
        public static IContextListener_2 getDefaultImpl() {
            // The fallback is kept in a static field of the proxy class, so one value serves every
            // proxy in the process; it stays null until setDefaultImpl succeeds.
            return ContextListenerProxy.sDefaultImpl;
        }

        /** Sets the implementation used when a transaction fails, only once. */
        public static boolean setDefaultImpl(IContextListener_2 impl) {
            // The first non-null value wins: once set, later calls return false and leave it
            // unchanged, and passing null never clears it.
            if ((ContextListenerProxy.sDefaultImpl == null) && (impl != null)) {
                ContextListenerProxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /** {@inheritDoc} */
        public IBinder asBinder() {
            return this;
        }

        /** {@inheritDoc} */
        @SuppressWarnings("checkstyle:MagicNumber")
        public boolean onTransact(
                int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            // Each case must read exactly the fields the matching proxy method writes, in the same
            // order; reading one int too many or too few shifts every later field. No method case
            // writes to reply, because the proxy sends these calls one-way with no reply parcel.
            switch (code) {
                // Answers the framework's descriptor query so the calling side can learn which
                // interface this binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onFramebufferBlocked:
                    // Throws if the leading token is not DESCRIPTOR, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int val1 = data.readInt();
                    Bundle param2 = null;
                    // An int flag comes before the optional Bundle: 0 means the sender passed
                    // null, nonzero means Bundle contents follow. For example,
                    // onFramebufferBlocked(7, null) arrives as token, 7, 0, and param2 stays null.
                    if ((data.readInt() != 0)) {
                        param2 = Bundle.CREATOR.createFromParcel(data);
                    }
                    this.onFramebufferBlocked(val1, param2);
                    return true;
                case TRANSACTION_onFramebufferUnblocked:
                    data.enforceInterface(DESCRIPTOR);
                    this.onFramebufferUnblocked();
                    return true;
                case TRANSACTION_onAudioBlocked:
                    data.enforceInterface(DESCRIPTOR);
                    int param1 = data.readInt();
                    this.onAudioBlocked(param1);
                    return true;
                case TRANSACTION_onAudioUnblocked:
                    data.enforceInterface(DESCRIPTOR);
                    this.onAudioUnblocked();
                    return true;
                case TRANSACTION_onAudioInForeground:
                    data.enforceInterface(DESCRIPTOR);
                    this.onAudioInForeground();
                    return true;
                case TRANSACTION_onUiInForeground:
                    data.enforceInterface(DESCRIPTOR);
                    this.onUiInForeground();
                    return true;
                // Codes not listed here go to Binder's own handling, which returns false for codes
                // it does not handle.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class ContextListenerProxy implements IContextListener_2 {
            /**
             * Shared by all proxies and read through Stub.getDefaultImpl; only Stub.setDefaultImpl
             * assigns it.
             */
            public static IContextListener_2 sDefaultImpl;
            /**
             * The remote binder every call is sent through; asBinder returns it rather than the
             * proxy.
             */
            public IBinder mRemote;

            public ContextListenerProxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            /** {@inheritDoc} */
            public void onFramebufferBlocked(
                    int reasonCode,
                    Bundle extras) throws RemoteException {
                // Parcels come from a pool and go back in the finally block even when transact
                // throws; a parcel must not be touched after recycle.
                Parcel data = Parcel.obtain();
                try {
                    // Token first, so the receiving Stub can check it before reading reasonCode.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(reasonCode);
                    // Writes the presence flag the Stub reads before the Bundle: 1 followed by the
                    // Bundle contents, or only 0 for null.
                    if ((extras != null)) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // FLAG_ONEWAY returns without waiting for the listener to run, so no reply
                    // parcel is passed and exceptions thrown by the remote implementation do not
                    // reach this caller.
                    boolean status = mRemote.transact(
                            TRANSACTION_onFramebufferBlocked, data, null, FLAG_ONEWAY);
                    // A false status means the transaction went unhandled; the same arguments then
                    // go to the fallback if one is set, and otherwise the notification is dropped.
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onFramebufferBlocked(reasonCode, extras);
                    }
                } finally {
                    data.recycle();
                }
            }

            /** {@inheritDoc} */
            public void onFramebufferUnblocked() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent, since this notification carries no arguments.
                    boolean status = mRemote.transact(
                            TRANSACTION_onFramebufferUnblocked, data, null, FLAG_ONEWAY);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onFramebufferUnblocked();
                    }
                } finally {
                    data.recycle();
                }
            }

            /** {@inheritDoc} */
            public void onAudioBlocked(
                    int reasonCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // reasonCode is the single int the Stub's onAudioBlocked case reads after the
                    // token.
                    data.writeInt(reasonCode);
                    boolean status = mRemote.transact(
                            TRANSACTION_onAudioBlocked, data, null, FLAG_ONEWAY);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onAudioBlocked(reasonCode);
                    }
                } finally {
                    data.recycle();
                }
            }

            /** {@inheritDoc} */
            public void onAudioUnblocked() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean status = mRemote.transact(
                            TRANSACTION_onAudioUnblocked, data, null, FLAG_ONEWAY);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onAudioUnblocked();
                    }
                } finally {
                    data.recycle();
                }
            }

            /** {@inheritDoc} */
            public void onAudioInForeground() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean status = mRemote.transact(
                            TRANSACTION_onAudioInForeground, data, null, FLAG_ONEWAY);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onAudioInForeground();
                    }
                } finally {
                    data.recycle();
                }
            }

            /** {@inheritDoc} */
            public void onUiInForeground() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean status = mRemote.transact(TRANSACTION_onUiInForeground, data,
                            null, FLAG_ONEWAY);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onUiInForeground();
                    }
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION, which is 1, so these run from 1 to 6.
         * onAudioBlocked is 2 and onFramebufferUnblocked is 3, which is not the declaration order
         * of the interface. A code reaches the right method only because the proxy and Stub share
         * these constants.
         */
        @SuppressWarnings("checkstyle:MagicNumber")
        protected static final int TRANSACTION_onFramebufferBlocked =
                IBinder.FIRST_CALL_TRANSACTION + 0;
        @SuppressWarnings("checkstyle:MagicNumber")
        protected static final int TRANSACTION_onAudioBlocked =
                IBinder.FIRST_CALL_TRANSACTION + 1;
        @SuppressWarnings("checkstyle:MagicNumber")
        protected static final int TRANSACTION_onFramebufferUnblocked =
                IBinder.FIRST_CALL_TRANSACTION + 2;
        @SuppressWarnings("checkstyle:MagicNumber")
        protected static final int TRANSACTION_onAudioUnblocked =
                IBinder.FIRST_CALL_TRANSACTION + 3;
        @SuppressWarnings("checkstyle:MagicNumber")
        protected static final int TRANSACTION_onAudioInForeground =
                IBinder.FIRST_CALL_TRANSACTION + 4;
        @SuppressWarnings("checkstyle:MagicNumber")
        protected static final int TRANSACTION_onUiInForeground =
                IBinder.FIRST_CALL_TRANSACTION + 5;
    }

    /**
     * No-op implementation that can be inherited if not all methods are needed.
     */
    class Default implements IContextListener_2 {
        /**
         * No binder backs a Default object, so asBinder gives null; the class can be extended or
         * passed to setDefaultImpl as the fallback.
         */
        public IBinder asBinder() {
            return null;
        }

        /**
         * Every callback here does nothing, so a subclass overrides only the ones it needs.
         */
        public void onAudioBlocked(int reasonCode) {
        }

        public void onAudioInForeground() {
        }

        public void onAudioUnblocked() {
        }

        public void onFramebufferBlocked(int reasonCode, Bundle extras) {
        }

        public void onFramebufferUnblocked() {
        }

        public void onUiInForeground() {
        }
    }
}
