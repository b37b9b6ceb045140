/*
 * Defines a Binder IPC callback interface with two one-way notifications: certification status
 * changed, and the string list of certified applications changed. A caller holding a remote binder
 * gets a Proxy from Stub.asInterface, which writes the interface token and arguments into a Parcel
 * and sends a one-way transaction. On the receiving side, Stub.onTransact checks the token,
 * unpacks the arguments and calls the implementation. Default supplies no-op methods, and a single
 * process-wide default implementation can be registered to receive calls whose transact returns
 * false.
 */
package com.drabefen.android.commonapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ICertificationListener_2 extends IInterface {

    public static abstract class Stub extends Binder implements ICertificationListener_2 {
        /**
         * The descriptor is both the token each call carries and the key Stub registers itself
         * under; Proxy and onTransact must use the same string or enforceInterface rejects the
         * call.
         */
        private static final String DESCRIPTOR = "com.drabefen.android.commonapi.ICertificationListener_2";
        static final int TRANSACTION_onCertificationStatusChanged = 1;
        static final int TRANSACTION_onCertifiedApplicationListChanged = 2;

        private static class Proxy implements ICertificationListener_2 {
            public static ICertificationListener_2 sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onCertificationStatusChanged() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Flag 1 is FLAG_ONEWAY and the reply is null, so the call returns without
                    // waiting for the receiver; a false result falls back to the registered
                    // default implementation if there is one.
                    if (this.mRemote.transact(1, _data, null, 1)) {
                        return;
                    }
                    else if (Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onCertificationStatusChanged();
                    }
                } finally {
                    _data.recycle();
                }
            }

            public void onCertifiedApplicationListChanged(List<String> listIn) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeStringList(listIn);
                    if (this.mRemote.transact(2, _data, null, 1)) {
                        return;
                    }
                    else if (Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onCertifiedApplicationListChanged(listIn);
                    }
                } finally {
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICertificationListener_2 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder living in the same process yields the Stub itself, so its calls skip
            // parceling; anything else is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ICertificationListener_2)) {
                return new Proxy(obj);
            }
            return (ICertificationListener_2) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onCertificationStatusChanged /*1*/:
                    data.enforceInterface(DESCRIPTOR);
                    onCertificationStatusChanged();
                    return true;
                case TRANSACTION_onCertifiedApplicationListChanged /*2*/:
                    data.enforceInterface(DESCRIPTOR);
                    // createStringArrayList reads back what writeStringList wrote in the proxy, so
                    // both sides must keep the same argument order.
                    onCertifiedApplicationListChanged(data.createStringArrayList());
                    return true;
                // This code writes the descriptor into the reply instead of calling the
                // implementation.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static boolean setDefaultImpl(ICertificationListener_2 impl) {
            // The first non-null implementation wins; later calls, and any call with null, return
            // false without replacing it.
            if (Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        public static ICertificationListener_2 getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * A no-op implementation whose asBinder returns null, usable where a listener is required but
     * both callbacks should be ignored.
     */
    public static class Default implements ICertificationListener_2 {
        public IBinder asBinder() {
            return null;
        }

        public void onCertificationStatusChanged() {}

        public void onCertifiedApplicationListChanged(List<String> listOut) {
        }
    }

    void onCertificationStatusChanged() throws RemoteException;

    void onCertifiedApplicationListChanged(List<String> list) throws RemoteException;
}
