package com.samsung.android.drabefen.acms.api;

import android.os.IBinder;
import android.os.RemoteException;

/** Acms db viewer interface: the developer id and the developer user setting. */
public interface IAcmsDbviewer extends android.os.IInterface {

    String getDevId() throws RemoteException;

    void setDevId(String devId) throws RemoteException;

    void setDevUserSetting(boolean setting) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements IAcmsDbviewer {

        public static final String DESCRIPTOR =
                "com.samsung.android.drabefen.acms.api.IAcmsDbviewer";

        public static final int TRANSACTION_getDevId = IBinder.FIRST_CALL_TRANSACTION;
        public static final int TRANSACTION_setDevId = IBinder.FIRST_CALL_TRANSACTION + 1;
        public static final int TRANSACTION_setDevUserSetting = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IAcmsDbviewer interface, generating a proxy if needed.
         */
        public static IAcmsDbviewer asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IAcmsDbviewer) {
                return (IAcmsDbviewer) iin;
            }
            return new IAcmsDbviewer.Stub.Proxy(obj);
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
                case TRANSACTION_getDevId: {
                    data.enforceInterface(DESCRIPTOR);
                    String devId = this.getDevId();
                    reply.writeNoException();
                    reply.writeString(devId);
                    return true;
                }
                case TRANSACTION_setDevId:
                    data.enforceInterface(DESCRIPTOR);
                    this.setDevId(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setDevUserSetting:
                    data.enforceInterface(DESCRIPTOR);
                    this.setDevUserSetting(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAcmsDbviewer {

            public android.os.IBinder mRemote;

            public Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getDevId() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDevId, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setDevId(String devId) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(devId);
                    mRemote.transact(Stub.TRANSACTION_setDevId, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setDevUserSetting(boolean setting) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(setting ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setDevUserSetting, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
