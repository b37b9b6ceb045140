/*
 * Sends a display configuration change, as a nullable Bundle, from a caller to a listener through
 * a one-way Binder call. asInterface hands back a local listener directly or wraps a remote binder
 * in a proxy; the proxy writes the token, a presence marker and the Bundle, and the receiving
 * Stub's onTransact reads them back in the same order before invoking the listener. Default
 * ignores every notification.
 */
package com.drabefen.android.commonapi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

@SuppressWarnings({"unused", "SpellCheckingInspection"})
public interface IDisplayListener_2 extends IInterface {
	// Notifies of a display configuration change.
	void onDisplayConfigurationChanged(Bundle displayBundle) throws RemoteException;

	public static abstract class Stub extends Binder implements IDisplayListener_2 {
		private static final String DESCRIPTOR = "com.drabefen.android.commonapi.IDisplayListener_2";
		private static final int TRANSACTION_onDisplayConfigurationChanged = 1;

		public static IDisplayListener_2 getDefaultImpl() {
			return DisplayListenerProxy.defaultImpl;
		}

		/**
		 * Only the first non-null fallback is stored; later or null arguments return false.
		 */
		public static boolean setDefaultImpl(IDisplayListener_2 impl) {
			if (DisplayListenerProxy.defaultImpl == null && impl != null) {
				DisplayListenerProxy.defaultImpl = impl;
				return true;
			}
			return false;
		}

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IDisplayListener_2 asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IDisplayListener_2) {
				return (IDisplayListener_2) iin;
			}
			return new DisplayListenerProxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			Bundle configuration = null;
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_onDisplayConfigurationChanged: {
					data.enforceInterface(DESCRIPTOR);
					// A 0 marker means the sender passed null, so configuration stays null and the
					// listener gets null.
					if (data.readInt() != 0) {
						configuration = Bundle.CREATOR.createFromParcel(data);
					}
					// No reply is written because the call arrives one-way.
					IDisplayListener_2.Stub.this.onDisplayConfigurationChanged(configuration);
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class DisplayListenerProxy implements IDisplayListener_2 {

			public static IDisplayListener_2 defaultImpl;

			public IBinder binder;

			public DisplayListenerProxy(IBinder remote) {
				binder = remote;
			}

			@Override
			public IBinder asBinder() {
				return binder;
			}

			@Override
			public void onDisplayConfigurationChanged(Bundle displayBundle) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					// The 1 or 0 marker lets onTransact tell a null Bundle from a present one
					// before unparceling.
					if (displayBundle != null) {
						data.writeInt(1);
						displayBundle.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// One-way, so this returns without waiting for the listener; if transact
					// reports false and a fallback exists, the same Bundle goes to it.
					if (!binder.transact(Stub.TRANSACTION_onDisplayConfigurationChanged, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().onDisplayConfigurationChanged(displayBundle);
					}
				} finally {
					data.recycle();
				}
			}
		}
	}

	public static class Default implements IDisplayListener_2 {
		@Override
		public void onDisplayConfigurationChanged(Bundle displayBundle) {
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}
}
