/*
 * Binder interface for sending a knob shift value and asking the receiver to prepare a voice
 * engine. Stub receives calls, and LauncherEventListenerProxy sends them. The proxy writes the
 * interface token and arguments, transacts synchronously, then reads back the status header and,
 * for prepareVoiceEngine, a boolean result. asInterface returns the local Stub in the same process
 * and a proxy otherwise. A single process-wide default implementation can answer when the remote
 * binder does not handle a code.
 */
package com.drabefen.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILauncherEventListener extends IInterface {
    boolean prepareVoiceEngine() throws  RemoteException;

    void shiftKnobEvent(int shiftKey) throws RemoteException ;

    /**
     * Does nothing, reports false from prepareVoiceEngine, and has a null binder.
     */
    public static class Default implements ILauncherEventListener {
        public boolean prepareVoiceEngine(){
            return false;
        }
        public void shiftKnobEvent(int shiftKey){
        }
        public IBinder asBinder(){
            return null;
        }
    }

    public abstract static class Stub extends Binder implements ILauncherEventListener {
        private static final String DESCRIPTOR = "com.drabefen.android.service.ILauncherEventListener";

        private static class LauncherEventListenerProxy implements ILauncherEventListener {
            public static ILauncherEventListener defaultImpl;
            public IBinder binder;

            public LauncherEventListenerProxy(IBinder remote) {
                this.binder = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            public void shiftKnobEvent(int shiftKey) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(shiftKey);
                    // Code 1 maps to shiftKnobEvent, matching the code 1 branch of onTransact,
                    // which reads the same single int.
                    boolean _status = this.binder.transact(1, data, reply, 0);
                    if (!_status && ILauncherEventListener.Stub.getDefaultImpl() != null) {
                        ILauncherEventListener.Stub.getDefaultImpl().shiftKnobEvent(shiftKey);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean prepareVoiceEngine() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    boolean result = false;
                    // Code 2 carries no arguments; the receiver answers with the status header
                    // followed by one int.
                    boolean _status = this.binder.transact(2, data, reply, 0);
                    if (!_status && ILauncherEventListener.Stub.getDefaultImpl() != null) {
                        // When the remote side did not handle the code, the default
                        // implementation's answer is returned and the reply is not read.
                        return ILauncherEventListener.Stub.getDefaultImpl().prepareVoiceEngine();
                    }
                    reply.readException();
                    // Booleans travel as ints and any nonzero value reads as true, so 1 from the
                    // receiver gives true and 0 gives false.
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    boolean _result = result;
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILauncherEventListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof ILauncherEventListener)) {
                return new LauncherEventListenerProxy(obj);
            }
            return (ILauncherEventListener) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1598968902) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Nested checks: code 1 falls through to the bottom block, code 2 runs
            // prepareVoiceEngine, and any other code goes to Binder's own handling.
            if (code != 1) {
                if (code != 2) {
                    return super.onTransact(code, data, reply, flags);
                }
                data.enforceInterface(DESCRIPTOR);
                boolean result = prepareVoiceEngine();
                reply.writeNoException();
                // Written after the no-exception header, in the same order the proxy reads them.
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            int _arg0 = data.readInt();
            shiftKnobEvent(_arg0);
            reply.writeNoException();
            return true;
        }

        public static boolean setDefaultImpl(ILauncherEventListener impl) {
            // Only the first non-null implementation is stored; later calls return false and leave
            // it in place.
            if (LauncherEventListenerProxy.defaultImpl != null || impl == null) {
                return false;
            }
            LauncherEventListenerProxy.defaultImpl = impl;
            return true;
        }

        public static ILauncherEventListener getDefaultImpl() {
            return LauncherEventListenerProxy.defaultImpl;
        }
    }
}
