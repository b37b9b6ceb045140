/*
 * Lets a caller fetch the current display configuration as a nullable Bundle and send a one-way
 * unregister request across Binder. asInterface returns a local implementation directly or a proxy
 * around a remote binder. The proxy's getDisplayConfiguration waits for the reply, rethrows any
 * remote exception and rebuilds the Bundle, while onTransact on the Stub side runs the method and
 * writes the exception header, a presence marker and the Bundle in that order. Default returns
 * null and ignores unregister.
 */
package com.drabefen.android.commonapi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

@SuppressWarnings({"unused", "SpellCheckingInspection"})
public interface IDisplayManager_2 extends IInterface {
	// Provide information about the display configuration.
	Bundle getDisplayConfiguration() throws RemoteException;

	// Unregister display manager.
	void unregister() throws RemoteException;

	public static abstract class Stub extends Binder implements IDisplayManager_2 {
		public static final String DESCRIPTOR = "com.drabefen.android.commonapi.IDisplayManager_2";
		/**
		 * Codes must match between the proxy and onTransact; a mismatch would run the wrong method
		 * on the other side.
		 */
		public static final int TRANSACTION_getDisplayConfiguration = 1;
		public static final int TRANSACTION_unregister = 2;

		public static IDisplayManager_2 getDefaultImpl() {
			return DisplayManagerProxy.defaultImpl;
		}

		/**
		 * Keeps only the first non-null fallback; later or null arguments return false.
		 */
		public static boolean setDefaultImpl(IDisplayManager_2 impl) {
			if (DisplayManagerProxy.defaultImpl == null && impl != null) {
				DisplayManagerProxy.defaultImpl = impl;
				return true;
			}
			return false;
		}

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IDisplayManager_2 asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IDisplayManager_2) {
				return (IDisplayManager_2) iin;
			}
			return new DisplayManagerProxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_getDisplayConfiguration: {
					data.enforceInterface(DESCRIPTOR);
					Bundle result = this.getDisplayConfiguration();
					reply.writeNoException();
					// A 1 or 0 marker precedes the Bundle so a null result survives the trip; the
					// proxy reads the marker after readException.
					if (result != null) {
						reply.writeInt(1);
						// PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that the object is
						// being written as a return value.
						result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}
					return true;
				}
				case TRANSACTION_unregister: {
					data.enforceInterface(DESCRIPTOR);
					this.unregister();
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class DisplayManagerProxy implements IDisplayManager_2 {

			public static IDisplayManager_2 defaultImpl;

			public IBinder binder;

			public DisplayManagerProxy(IBinder remote) {
				binder = remote;
			}

			@Override
			public IBinder asBinder() {
				return binder;
			}

			@Override
			public Bundle getDisplayConfiguration() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				Bundle result;
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					// transact reporting false with a fallback installed sends the call to it,
					// still recycling both parcels in finally.
					if (!binder.transact(Stub.TRANSACTION_getDisplayConfiguration, data, reply, 0) && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().getDisplayConfiguration();
					}
					reply.readException();
					// A 0 marker yields null, matching a null returned on the remote side.
					if (reply.readInt() != 0) {
						result = Bundle.CREATOR.createFromParcel(reply);
					} else {
						result = null;
					}
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public void unregister() throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					// One-way, so the remote unregister may still be running when this returns.
					if (!binder.transact(Stub.TRANSACTION_unregister, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().unregister();
					}
				} finally {
					data.recycle();
				}
			}
		}
	}

	public static class Default implements IDisplayManager_2 {
		@Override
		public Bundle getDisplayConfiguration() {
			return null;
		}

		@Override
		public void unregister() {
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}
}
