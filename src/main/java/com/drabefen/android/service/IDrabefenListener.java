/*
 * Binder interface through which a service reports connection state, errors and revocation-check
 * results to a listener. Stub is the receiving side: onTransact unpacks each call by its
 * transaction code and dispatches it to the implementing subclass. DrabefenListenerProxy is the
 * sending side: it packs arguments into a Parcel with the same code and in the same order, then
 * sends them as a blocking call over the remote binder. asInterface chooses between the local
 * object and a proxy. A process-wide default implementation can take over calls that the remote
 * binder does not handle.
 */
package com.drabefen.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDrabefenListener extends IInterface {
    void onConnected() throws RemoteException;

    void onDisconnected() throws RemoteException;

    void onError(int i) throws RemoteException;

    void notifyRevocationCheckResult(String str, int i) throws RemoteException;

    /**
     * No-op implementation for callers that only care about some callbacks. asBinder returns null,
     * so this object has no binder to hand to another process.
     */
    public static class Default implements IDrabefenListener {
        public void onConnected(){
        }
        public void onDisconnected(){
        }
        public void onError(int code){
        }
        public void notifyRevocationCheckResult(String method, int ccc){
        }
        public IBinder asBinder(){
            return null;
        }
    }

    public abstract static class Stub extends Binder implements IDrabefenListener {
        /**
         * Every proxy call writes this token and every onTransact branch enforces it. Both sides
         * must use the identical string, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.drabefen.android.service.IDrabefenListener";

        private static class DrabefenListenerProxy implements IDrabefenListener {
            /**
             * Shared by every proxy in the process. It is set once through Stub.setDefaultImpl and
             * used only when transact returns false.
             */
            public static IDrabefenListener defaultImpl;
            public IBinder binder;

            public DrabefenListenerProxy(IBinder remote) {
                this.binder = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            public void notifyRevocationCheckResult(String apkPath, int cccCheckValue) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(apkPath);
                    data.writeInt(cccCheckValue);
                    // Code 1 and the string-then-int write order must match the code 1 branch of
                    // onTransact. Flag 0 makes this a blocking two-way call.
                    boolean _status = this.binder.transact(1, data, reply, 0);
                    // A false return means the remote side did not handle the code. The default
                    // implementation then takes the call, and the reply is never read.
                    if (!_status && IDrabefenListener.Stub.getDefaultImpl() != null) {
                        IDrabefenListener.Stub.getDefaultImpl().notifyRevocationCheckResult(apkPath, cccCheckValue);
                        return;
                    }
                    // Reads the status header the receiver wrote; if the remote method threw, the
                    // exception is rethrown here.
                    reply.readException();
                } finally {
                    // Both Parcels come from a pool, so they are recycled on every exit path,
                    // including the early return and thrown exceptions.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onConnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Codes 2, 3 and 4 are fixed per method. Renumbering only one side would route
                    // calls to the wrong method.
                    boolean _status = this.binder.transact(2, data, reply, 0);
                    if (!_status && IDrabefenListener.Stub.getDefaultImpl() != null) {
                        IDrabefenListener.Stub.getDefaultImpl().onConnected();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onDisconnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    boolean _status = this.binder.transact(3, data, reply, 0);
                    if (!_status && IDrabefenListener.Stub.getDefaultImpl() != null) {
                        IDrabefenListener.Stub.getDefaultImpl().onDisconnected();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onError(int errorCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(errorCode);
                    boolean _status = this.binder.transact(4, data, reply, 0);
                    if (!_status && IDrabefenListener.Stub.getDefaultImpl() != null) {
                        IDrabefenListener.Stub.getDefaultImpl().onError(errorCode);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it when the
            // binder is used in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDrabefenListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process this returns the Stub itself, and calls skip marshalling.
            // Otherwise, or when the local object is of another type, a proxy wraps the raw
            // binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IDrabefenListener)) {
                return new DrabefenListenerProxy(obj);
            }
            return (IDrabefenListener) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers an interface query with DESCRIPTOR without calling any listener method.
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                notifyRevocationCheckResult(data.readString(), data.readInt());
                // Marks the reply as successful, so the proxy's readException returns normally.
                reply.writeNoException();
                return true;
            } else if (code == 2) {
                data.enforceInterface(DESCRIPTOR);
                onConnected();
                reply.writeNoException();
                return true;
            } else if (code == 3) {
                data.enforceInterface(DESCRIPTOR);
                onDisconnected();
                reply.writeNoException();
                return true;
            } else if (code != 4) {
                return super.onTransact(code, data, reply, flags);
            } else {
                data.enforceInterface(DESCRIPTOR);
                onError(data.readInt());
                reply.writeNoException();
                return true;
            }
        }

        public static boolean setDefaultImpl(IDrabefenListener impl) {
            // The first non-null impl wins. For example, set(A) returns true, then set(B) returns
            // false and A stays; a null argument also returns false.
            if (DrabefenListenerProxy.defaultImpl != null || impl == null) {
                return false;
            }
            DrabefenListenerProxy.defaultImpl = impl;
            return true;
        }

        public static IDrabefenListener getDefaultImpl() {
            return DrabefenListenerProxy.defaultImpl;
        }
    }
}
