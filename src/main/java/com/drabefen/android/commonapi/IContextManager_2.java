/*
 * Lets a client report framebuffer and audio context information to a manager over Binder, ask
 * whether audio or the UI is in the foreground, and unregister. Stub.asInterface returns the local
 * object within one process and otherwise a proxy that parcels arguments under a transaction code.
 * The two setters and the two queries are synchronous: the proxy waits for a reply parcel holding
 * a no-exception marker and, for the queries, an int encoding the boolean result. unregister is
 * sent one-way with no reply. A process-wide fallback, set once through setDefaultImpl, handles
 * any call whose transaction returns false.
 */
package com.drabefen.android.commonapi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the Context Manager
 */
public interface IContextManager_2 extends IInterface {
    /**
     * Sets the context information associated with framebuffer.
     * @param contextInformation context information bundles
     * @param framebufferAllowed whether framebuffer data is allowed
     * @throws RemoteException in case of binder error
     */
    void setFramebufferContextInformation(
            java.util.List<Bundle> contextInformation,
            boolean framebufferAllowed) throws RemoteException;
    /**
     * Sets the context information associated with audio data.
     * @param foreground whether the audio is in foreground
     * @param contextInformation context information values
     * @param exclusive whether the audio is exclusive
     * @throws RemoteException in case of binder error
     */
    void setAudioContextInformation(
            boolean foreground,
            int[] contextInformation, boolean exclusive) throws RemoteException;
    /**
     * @return whether audio is in foreground
     * @throws RemoteException in case of binder error
     */
    boolean audioInForeground() throws RemoteException;
    /**
     * @return whether the UI is in foreground
     * @throws RemoteException in case of binder error
     */
    boolean uiInForeground() throws RemoteException;
    /**
     * Undo of the registration to context listener.
     * @throws RemoteException in case of binder error
     */
    void unregister() throws RemoteException;

    /** Local-side IPC implementation stub class. */

    @SuppressWarnings("checkstyle:MagicNumber")
    abstract class Stub extends Binder implements IContextManager_2 {
        /**
         * Public, so code outside the stub can read it; every request must begin with this token
         * or enforceInterface rejects the call.
         */
        public static final String DESCRIPTOR =
                "com.drabefen.android.commonapi.IContextManager_2";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registers this object under DESCRIPTOR so that asInterface in the same process finds
            // it and returns it directly, with no parceling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IContextManager_2 interface,
         * generating a proxy if needed.
         */
        public static IContextManager_2 asInterface(IBinder obj) {
            // Null in, null out; no proxy is built for a missing binder.
            if ((obj == null)) {
                return null;
            }
            // A local interface of the right type means the manager lives in this process and can
            // be called directly.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IContextManager_2))) {
                return (IContextManager_2) iin;
            }
            // Otherwise the binder is wrapped in a new proxy that turns each call into a
            // transaction.
            return new ContextManagerProxy(obj);
        }

        /** Returns the implementation used when a transaction fails. */
        public static IContextManager_2 getDefaultImpl() {
            // One static fallback serves every proxy in the process; it is null until
            // setDefaultImpl succeeds.
            return ContextManagerProxy.sDefaultImpl;
        }

        /** Sets the implementation used when a transaction fails, only once. */
        public static boolean setDefaultImpl(IContextManager_2 impl) {
            // Only the first non-null value is accepted; later calls return false and null never
            // clears it.
            if (ContextManagerProxy.sDefaultImpl == null && impl != null) {
                ContextManagerProxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /** {@inheritDoc} */
        public IBinder asBinder() {
            return this;
        }

        /** {@inheritDoc} */
        @Override
        public boolean onTransact(
                int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            // Each case reads fields in the exact order the proxy writes them. Synchronous cases
            // call writeNoException before any result, because the proxy calls readException first
            // and only then reads the value.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setFramebufferContextInformation:
                    data.enforceInterface(DESCRIPTOR);
                    // createTypedArrayList rebuilds the list written by writeTypedList and gives
                    // null when the sender passed a null list.
                    java.util.List<Bundle> param0 = data.createTypedArrayList(Bundle.CREATOR);
                    // Booleans travel as ints: any nonzero value reads as true, so 1 and 2 both
                    // give true.
                    boolean param1 = (0 != data.readInt());
                    this.setFramebufferContextInformation(param0, param1);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setAudioContextInformation:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads in the proxy's write order: foreground flag, then the int array (null
                    // if a null array was sent), then exclusive.
                    boolean flag = (data.readInt() != 0);
                    int[] contextInformation = data.createIntArray();
                    boolean exclusive = (0 != data.readInt());
                    this.setAudioContextInformation(flag, contextInformation, exclusive);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_audioInForeground:
                    data.enforceInterface(DESCRIPTOR);
                    // The marker goes before the result, so a true answer travels as the
                    // no-exception marker followed by 1.
                    boolean result2 = this.audioInForeground();
                    reply.writeNoException();
                    reply.writeInt((result2 ? 1 : 0));
                    return true;
                case TRANSACTION_uiInForeground:
                    data.enforceInterface(DESCRIPTOR);
                    boolean result3 = this.uiInForeground();
                    reply.writeNoException();
                    reply.writeInt((result3 ? 1 : 0));
                    return true;
                // Nothing goes into reply, because the proxy sends unregister one-way and passes
                // no reply parcel.
                case TRANSACTION_unregister:
                    data.enforceInterface(DESCRIPTOR);
                    this.unregister();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /** Proxy forwarding calls to a remote IContextManager_2. */
        private static class ContextManagerProxy implements IContextManager_2 {
            /**
             * Static, so shared by every proxy; assigned only through Stub.setDefaultImpl.
             */
            public static IContextManager_2 sDefaultImpl;
            /**
             * Binder that all transactions go through, and what asBinder hands out.
             */
            public IBinder mRemote;

            /** Creates a proxy for the given remote binder. */
            public ContextManagerProxy(IBinder remote) {
                mRemote = remote;
            }

            /** {@inheritDoc} */
            public IBinder asBinder() {
                return mRemote;
            }

            /** {@inheritDoc} */
            public void setFramebufferContextInformation(
                    java.util.List<Bundle> contextInformation,
                    boolean framebufferAllowed) throws RemoteException {
                // Two pooled parcels, request and reply, are both recycled in finally whatever
                // happens.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(contextInformation);
                    data.writeInt((framebufferAllowed ? 1 : 0));
                    // Flag 0 makes this a blocking call that returns after the remote side has
                    // filled reply.
                    boolean status = mRemote.transact(TRANSACTION_setFramebufferContextInformation,
                            data, reply, 0);
                    // On an unhandled transaction the call goes to the fallback and returns at
                    // once, skipping readException because nothing was written to reply.
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().setFramebufferContextInformation(contextInformation,
                                framebufferAllowed);
                        return;
                    }
                    // Rethrows an exception the remote side recorded in reply; after
                    // writeNoException it simply returns.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /** {@inheritDoc} */
            public void setAudioContextInformation(
                    boolean foreground,
                    int[] contextInformation, boolean exclusive) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt((foreground ? 1 : 0));
                    // writeIntArray writes the length and then the elements; a null array is
                    // written so that createIntArray on the other side returns null.
                    data.writeIntArray(contextInformation);
                    data.writeInt((exclusive ? 1 : 0));
                    boolean status = mRemote.transact(TRANSACTION_setAudioContextInformation,
                            data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().setAudioContextInformation(
                                foreground, contextInformation, exclusive);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /** {@inheritDoc} */
            public boolean audioInForeground() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean status = mRemote.transact(TRANSACTION_audioInForeground,
                            data, reply, 0);
                    // The fallback's answer is returned directly, and finally still recycles both
                    // parcels.
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().audioInForeground();
                    }
                    reply.readException();
                    // Read inside try because reply is recycled in finally; nonzero means true,
                    // matching the Stub writing 1 or 0.
                    result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /** {@inheritDoc} */
            public boolean uiInForeground() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean status = mRemote.transact(TRANSACTION_uiInForeground,
                            data, reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        // The fallback's answer replaces the remote one when the transaction went
                        // unhandled.
                        return getDefaultImpl().uiInForeground();
                    }
                    reply.readException();
                    result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /** {@inheritDoc} */
            public void unregister() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // One-way send with a null reply, matching the Stub case that writes nothing
                    // back; a remote exception does not reach this caller.
                    boolean status = mRemote.transact(TRANSACTION_unregister, data, null, FLAG_ONEWAY);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().unregister();
                    }
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * Codes run from FIRST_CALL_TRANSACTION, which is 1, so setFramebufferContextInformation
         * is 1 and unregister is 5. Proxy and Stub must share these values for each code to reach
         * its method.
         */
        public static final int TRANSACTION_setFramebufferContextInformation =
                (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_setAudioContextInformation =
                (IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_audioInForeground =
                (IBinder.FIRST_CALL_TRANSACTION + 2);
        public static final int TRANSACTION_uiInForeground =
                (IBinder.FIRST_CALL_TRANSACTION + 3);
        public static final int TRANSACTION_unregister =
                (IBinder.FIRST_CALL_TRANSACTION + 4);
    }

    /**
     * No-op implementation that can be inherited if not all methods are needed.
     */
    class Default implements IContextManager_2 {
        /**
         * No binder backs a Default object, so asBinder returns null.
         */
        public IBinder asBinder() {
            return null;
        }

        /**
         * Both queries answer false and every other method does nothing, so a subclass overrides
         * only what it needs.
         */
        public boolean audioInForeground() {
            return false;
        }

        public void setAudioContextInformation(boolean foreground,
                int[] contextInformation, boolean exclusive) {
        }

        public void setFramebufferContextInformation(java.util.List<Bundle> contextInformation,
                boolean framebufferAllowed) {
        }

        public boolean uiInForeground() {
            return false;
        }

        public void unregister() {
        }
    }

}
