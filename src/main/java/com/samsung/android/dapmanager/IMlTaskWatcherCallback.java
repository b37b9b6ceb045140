/*
 * Binder callback interface that delivers four task events: removed, moved to back, moved to front
 * and moved. Each event carries an optional Bundle. MlTaskWatcherCallbackProxy sends every event
 * as a one-way transaction, so the caller does not wait and gets no reply or remote exception
 * back. Stub.onTransact checks the token, reads a presence flag and the Bundle, then calls the
 * matching method on the subclass. asInterface returns the local Stub in the same process and a
 * proxy otherwise. A process-wide default implementation takes a call only when transact reports
 * it unhandled.
 */
package com.samsung.android.dapmanager;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMlTaskWatcherCallback extends IInterface {
    void onTaskMoved(Bundle extras) throws RemoteException;

    void onTaskRemoved(Bundle extras) throws RemoteException;

    void onTaskToBack(Bundle extras) throws RemoteException;

    void onTaskToFront(Bundle extras)throws RemoteException;

    /**
     * No-op implementation with a null binder, usable where a callback object is required but its
     * events are ignored.
     */
    public static class Default implements IMlTaskWatcherCallback {
        public void onTaskRemoved(Bundle extras) {
        }
        public void onTaskToBack(Bundle extras){
        }
        public void onTaskToFront(Bundle extras) {
        }
        public void onTaskMoved(Bundle extras) {
        }
        public IBinder asBinder(){
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IMlTaskWatcherCallback {
        /**
         * Public, so code outside the Stub can use the same token. Every proxy call writes it and
         * every onTransact branch enforces it.
         */
        public static final String DESCRIPTOR = "com.samsung.android.dapmanager.IMlTaskWatcherCallback";
        /**
         * The codes run onTaskRemoved=1, onTaskToBack=2, onTaskToFront=3, onTaskMoved=4, which is
         * not the order the methods are declared in. The proxy and onTransact use these numbers as
         * literals, so they must change together with these constants.
         */
        public static final int TRANSACTION_onTaskMoved = 4;
        public static final int TRANSACTION_onTaskRemoved = 1;
        public static final int TRANSACTION_onTaskToBack = 2;
        public static final int TRANSACTION_onTaskToFront = 3;

        private static class MlTaskWatcherCallbackProxy implements IMlTaskWatcherCallback {
            /**
             * Process-wide fallback shared by every proxy, set at most once through
             * Stub.setDefaultImpl.
             */
            public static IMlTaskWatcherCallback defaultImpl;
            public IBinder binder;

            public MlTaskWatcherCallbackProxy(IBinder remote) {
                this.binder = remote;
            }

            public IBinder asBinder() {
                return this.binder;
            }

            public void onTaskRemoved(Bundle taskInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A leading int marks whether a Bundle follows: 1 followed by the Bundle's
                    // contents, or 0 alone for null. This lets the receiver rebuild null as null.
                    if (taskInfo != null) {
                        data.writeInt(1);
                        taskInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flag 1 makes the call one-way, so no reply Parcel is passed and the caller
                    // returns without waiting for the receiver.
                    boolean _status = this.binder.transact(1, data, null, 1);
                    // Only a false return from transact triggers the default implementation. No
                    // readException follows, so failures on the receiving side are not reported
                    // back.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onTaskRemoved(taskInfo);
                    }
                } finally {
                    // Only one Parcel is used, and it is recycled on every exit path.
                    data.recycle();
                }
            }

            public void onTaskToBack(Bundle taskInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (taskInfo != null) {
                        data.writeInt(1);
                        taskInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean _status = this.binder.transact(2, data, null, 1);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onTaskToBack(taskInfo);
                    }
                } finally {
                    data.recycle();
                }
            }

            public void onTaskToFront(Bundle taskInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (taskInfo != null) {
                        data.writeInt(1);
                        taskInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean _status = this.binder.transact(3, data, null, 1);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onTaskToFront(taskInfo);
                    }
                } finally {
                    data.recycle();
                }
            }

            public void onTaskMoved(Bundle taskInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (taskInfo != null) {
                        data.writeInt(1);
                        taskInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean _status = this.binder.transact(4, data, null, 1);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onTaskMoved(taskInfo);
                    }
                } finally {
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMlTaskWatcherCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IMlTaskWatcherCallback)) {
                return new MlTaskWatcherCallbackProxy(obj);
            }
            return (IMlTaskWatcherCallback) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // One local per branch; each holds the Bundle rebuilt for that branch's method.
            Bundle _arg0;
            Bundle _arg02;
            Bundle _arg03;
            Bundle _arg04;
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                // Mirrors the proxy's marker: nonzero means a Bundle follows and is read through
                // Bundle.CREATOR, and zero yields null.
                if (data.readInt() != 0) {
                    _arg04 = Bundle.CREATOR.createFromParcel(data);
                } else {
                    _arg04 = null;
                }
                onTaskRemoved(_arg04);
                // No writeNoException here: the sender of a one-way call reads no reply, so
                // nothing is written to it.
                return true;
            } else if (code == 2) {
                data.enforceInterface(DESCRIPTOR);
                if (data.readInt() != 0) {
                    _arg03 = Bundle.CREATOR.createFromParcel(data);
                } else {
                    _arg03 = null;
                }
                onTaskToBack(_arg03);
                return true;
            } else if (code == 3) {
                data.enforceInterface(DESCRIPTOR);
                if (data.readInt() != 0) {
                    _arg02 = Bundle.CREATOR.createFromParcel(data);
                } else {
                    _arg02 = null;
                }
                onTaskToFront(_arg02);
                return true;
            } else if (code != 4) {
                return super.onTransact(code, data, reply, flags);
            } else {
                data.enforceInterface(DESCRIPTOR);
                if (data.readInt() != 0) {
                    _arg0 = Bundle.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                onTaskMoved(_arg0);
                return true;
            }
        }

        public static boolean setDefaultImpl(IMlTaskWatcherCallback impl) {
            // Set-once rule: returns false and keeps the stored default when one is already set or
            // when impl is null.
            if (MlTaskWatcherCallbackProxy.defaultImpl != null || impl == null) {
                return false;
            }
            MlTaskWatcherCallbackProxy.defaultImpl = impl;
            return true;
        }

        public static IMlTaskWatcherCallback getDefaultImpl() {
            return MlTaskWatcherCallbackProxy.defaultImpl;
        }
    }
}
