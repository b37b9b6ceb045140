/*
 * Defines a binder interface through which a single callback, notifyRevocationCheckResult, reaches
 * a listener that may live in another process. Stub is the receiving side: it unpacks incoming
 * transactions and calls the implementation. asInterface gives callers either the local object or
 * a Proxy that marshals the call into a Parcel. Proxy falls back to a process-wide default
 * implementation, registered once through setDefaultImpl, when the remote side does not handle the
 * transaction.
 */
package com.samsung.android.drabefen.acms.api;

import android.os.IBinder;
import android.os.RemoteException;

/** Acms listener interface */
public interface IAcmsListener extends android.os.IInterface {

    /**
     * Notify revocation check.
     *
     * @param userId the user id
     * @param result the revocation check result
     * @throws RemoteException the remote exception
     */
    void notifyRevocationCheckResult(String userId, int result) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements IAcmsListener {

        public static final String DESCRIPTOR =
                "com.samsung.android.drabefen.acms.api.IAcmsListener";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IAcmsListener interface,
         * generating a proxy if needed.
         */
        public static IAcmsListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }

            // A non-null local interface means the listener lives in this process, so calls go
            // straight to it without parcelling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IAcmsListener))) {
                return ((IAcmsListener) iin);
            }

            return new IAcmsListener.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                int flags) throws android.os.RemoteException {
            switch (code) {

                // Answers the framework's descriptor query so callers can check which interface
                // the binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_notifyRevocationCheckResult:
                    // Rejects parcels whose interface token does not match DESCRIPTOR; the string
                    // and then int reads must mirror the order in which the Proxy writes userId
                    // and result.
                    data.enforceInterface(DESCRIPTOR);
                    this.notifyRevocationCheckResult(data.readString(), data.readInt());
                    reply.writeNoException();

                    return true;

                default:
                    break;
            }

            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IAcmsListener {

            public android.os.IBinder mRemote;

            public Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void notifyRevocationCheckResult(String userId, int result)
                    throws android.os.RemoteException {

                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean status = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(userId);
                    data.writeInt(result);
                    // Flags 0 makes this a two-way call that waits for the reply parcel; transact
                    // returning false means the remote did not handle the code.
                    status = mRemote.transact(Stub.TRANSACTION_notifyRevocationCheckResult, data,
                            reply, 0);
                    if (!status && (getDefaultImpl() != null)) {
                        getDefaultImpl().notifyRevocationCheckResult(userId, result);
                        return;
                    }
                    // Rethrows on this side any exception the remote side recorded in the reply;
                    // after a normal return, it consumes the no-exception marker written by
                    // onTransact.
                    reply.readException();
                } finally {
                    // Both parcels come from a pool, so they are returned here even when transact
                    // or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public static IAcmsListener sDefaultImpl;
        }

        public static final int TRANSACTION_notifyRevocationCheckResult = (IBinder.FIRST_CALL_TRANSACTION);

        public static boolean setDefaultImpl(IAcmsListener impl) {
            // The default can be set only once and never to null; later calls return false and
            // keep the first implementation.
            if (IAcmsListener.Stub.Proxy.sDefaultImpl == null && impl != null) {
                IAcmsListener.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IAcmsListener getDefaultImpl() {
            return IAcmsListener.Stub.Proxy.sDefaultImpl;
        }
    }
    /**
     * No-op listener whose asBinder returns null, usable as a default implementation.
     */
    class Default implements IAcmsListener {
        @Override
        public void notifyRevocationCheckResult(String userId, int result) {
        }
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
