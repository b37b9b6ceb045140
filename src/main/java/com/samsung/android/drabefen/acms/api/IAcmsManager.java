package com.samsung.android.drabefen.acms.api;

import android.os.IBinder;
import android.os.RemoteException;

/** Acms manager interface: revocation checks, their listeners and the developer mode. */
public interface IAcmsManager extends android.os.IInterface {

    void performRevocation() throws RemoteException;

    void performRevocationCheck(String packageName) throws RemoteException;

    void registerListener(IAcmsListener listener) throws RemoteException;

    void unRegisterListener(IAcmsListener listener) throws RemoteException;

    void setDevMode(boolean mode) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements IAcmsManager {

        public static final String DESCRIPTOR =
                "com.samsung.android.drabefen.acms.api.IAcmsManager";

        public static final int TRANSACTION_performRevocation = IBinder.FIRST_CALL_TRANSACTION;
        public static final int TRANSACTION_performRevocationCheck = IBinder.FIRST_CALL_TRANSACTION + 1;
        public static final int TRANSACTION_registerListener = IBinder.FIRST_CALL_TRANSACTION + 2;
        public static final int TRANSACTION_unRegisterListener = IBinder.FIRST_CALL_TRANSACTION + 3;
        public static final int TRANSACTION_setDevMode = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IAcmsManager interface, generating a proxy if needed.
         */
        public static IAcmsManager asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAcmsManager) {
                return (IAcmsManager) iin;
            }
            return new IAcmsManager.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_performRevocation:
                    data.enforceInterface(DESCRIPTOR);
                    this.performRevocation();
                    break;
                case TRANSACTION_performRevocationCheck:
                    data.enforceInterface(DESCRIPTOR);
                    this.performRevocationCheck(data.readString());
                    break;
                case TRANSACTION_registerListener:
                    data.enforceInterface(DESCRIPTOR);
                    this.registerListener(IAcmsListener.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_unRegisterListener:
                    data.enforceInterface(DESCRIPTOR);
                    this.unRegisterListener(IAcmsListener.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_setDevMode:
                    data.enforceInterface(DESCRIPTOR);
                    this.setDevMode(data.readInt() != 0);
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IAcmsManager {

            public android.os.IBinder mRemote;

            public Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void performRevocation() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_performRevocation, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void performRevocationCheck(String packageName) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    mRemote.transact(Stub.TRANSACTION_performRevocationCheck, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerListener(IAcmsListener listener) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_registerListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unRegisterListener(IAcmsListener listener) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_unRegisterListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setDevMode(boolean mode) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(mode ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setDevMode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
