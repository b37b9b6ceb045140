/*
 * Carries two boolean status queries and an unregister request across a Binder boundary.
 * Stub.asInterface turns an IBinder into this interface, returning the object itself when it lives
 * in the same process and otherwise a proxy that parcels each call. A Stub subclass supplies the
 * three methods, and its onTransact checks the interface token, runs the method the transaction
 * code names and writes the result back. Default answers false to both queries and ignores
 * unregister.
 */
package com.drabefen.android.commonapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

@SuppressWarnings({"unused", "SpellCheckingInspection"})
public interface IDeviceStatusManager_2 extends IInterface {
	// Drive mode status.
	boolean isInDriveMode() throws RemoteException;

	// Night mode status.
	boolean isInNightMode() throws RemoteException;

	// Unregister device status manager.
	void unregister() throws RemoteException;

	public static abstract class Stub extends Binder implements IDeviceStatusManager_2 {
		/**
		 * Token written at the head of every request and checked by enforceInterface on the
		 * receiving side, so both ends must use the same string.
		 */
		public static final String DESCRIPTOR = "com.drabefen.android.commonapi.IDeviceStatusManager_2";
		public static final int TRANSACTION_isInDriveMode = 1;
		public static final int TRANSACTION_isInNightMode = 2;
		public static final int TRANSACTION_unregister = 3;

		public static IDeviceStatusManager_2 getDefaultImpl() {
			return DeviceStatusManagerProxy.defaultImpl;
		}

		/**
		 * Fallback that proxies use when transact reports false; only the first non-null value is
		 * kept, and any later or null argument returns false without change.
		 */
		public static boolean setDefaultImpl(IDeviceStatusManager_2 impl) {
			if (DeviceStatusManagerProxy.defaultImpl == null && impl != null) {
				DeviceStatusManagerProxy.defaultImpl = impl;
				return true;
			}
			return false;
		}

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IDeviceStatusManager_2 asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
			// A local object is returned as is, skipping parceling; any other binder gets a new
			// proxy.
			if (iin != null && iin instanceof IDeviceStatusManager_2) {
				return (IDeviceStatusManager_2) iin;
			}
			return new DeviceStatusManagerProxy(binder);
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
				case TRANSACTION_isInDriveMode: {
					data.enforceInterface(DESCRIPTOR);
					boolean result = this.isInDriveMode();
					// The exception header comes first because the proxy calls readException
					// before readInt; the boolean travels as 1 or 0 and any non-zero int reads as
					// true.
					reply.writeNoException();
					reply.writeInt(result ? 1 : 0);
					return true;
				}
				case TRANSACTION_isInNightMode: {
					data.enforceInterface(DESCRIPTOR);
					boolean result = this.isInNightMode();
					reply.writeNoException();
					reply.writeInt(result ? 1 : 0);
					return true;
				}
				case TRANSACTION_unregister: {
					data.enforceInterface(DESCRIPTOR);
					// Nothing is written to the reply, since the proxy sends this code one-way
					// with no reply parcel.
					this.unregister();
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class DeviceStatusManagerProxy implements IDeviceStatusManager_2 {

			public static IDeviceStatusManager_2 defaultImpl;

			public IBinder binder;

			public DeviceStatusManagerProxy(IBinder remote) {
				binder = remote;
			}

			@Override
			public IBinder asBinder() {
				return binder;
			}

			@Override
			public boolean isInDriveMode() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					// When transact reports false and a fallback is installed, the call goes to it
					// instead; with no fallback the reply is read as usual.
					if (!binder.transact(Stub.TRANSACTION_isInDriveMode, data, reply, 0) && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().isInDriveMode();
					}
					reply.readException();
					result = reply.readInt() != 0;
				} finally {
					// Both parcels are recycled on every path, including the early return and an
					// exception from readException.
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			@Override
			public boolean isInNightMode() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				boolean result;
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					if (!binder.transact(Stub.TRANSACTION_isInNightMode, data, reply, 0) && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().isInNightMode();
					}
					reply.readException();
					result = reply.readInt() != 0;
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
					// FLAG_ONEWAY returns without waiting for the remote method, so no reply is
					// read and remote exceptions never reach this caller.
					if (!binder.transact(Stub.TRANSACTION_unregister, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().unregister();
					}
				} finally {
					data.recycle();
				}
			}
		}
	}

	public static class Default implements IDeviceStatusManager_2 {
		@Override
		public boolean isInDriveMode() {
			return false;
		}

		@Override
		public boolean isInNightMode() {
			return false;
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
