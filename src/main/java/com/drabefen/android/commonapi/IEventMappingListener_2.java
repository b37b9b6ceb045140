/*
 * Delivers an event mapping configuration change, as a nullable Bundle, to a listener through a
 * one-way Binder call. asInterface yields a local listener as is or a proxy around a remote
 * binder; the proxy writes the token, a 1 or 0 presence marker and the Bundle, and the Stub's
 * onTransact checks the token and reads them in that order before calling the listener. Default
 * ignores each notification.
 */
package com.drabefen.android.commonapi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

@SuppressWarnings({"unused", "SpellCheckingInspection"})
public interface IEventMappingListener_2 extends IInterface {
	// Notifies of an event mapping configuration change.
	void onEventConfigurationChanged(Bundle bundle) throws RemoteException;

	public static abstract class Stub extends Binder implements IEventMappingListener_2 {
		private static final String DESCRIPTOR = "com.drabefen.android.commonapi.IEventMappingListener_2";
		private static final int TRANSACTION_onEventConfigurationChanged = 1;

		public static IEventMappingListener_2 getDefaultImpl() {
			return EventMappingListenerProxy.defaultImpl;
		}

		/**
		 * Stores the fallback only when none is set and the argument is non-null, returning
		 * whether it was stored.
		 */
		public static boolean setDefaultImpl(IEventMappingListener_2 impl) {
			if (EventMappingListenerProxy.defaultImpl == null && impl != null) {
				EventMappingListenerProxy.defaultImpl = impl;
				return true;
			}
			return false;
		}

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IEventMappingListener_2 asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IEventMappingListener_2) {
				return (IEventMappingListener_2) iin;
			}
			return new EventMappingListenerProxy(binder);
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
				case TRANSACTION_onEventConfigurationChanged: {
					// A token other than DESCRIPTOR is rejected before the Bundle is read.
					data.enforceInterface(DESCRIPTOR);
					// Marker 0 leaves configuration null, so a null sent by the caller arrives as
					// null.
					if (data.readInt() != 0) {
						configuration = Bundle.CREATOR.createFromParcel(data);
					}
					// Nothing goes into the reply: the proxy sends this code one-way without a
					// reply parcel.
					IEventMappingListener_2.Stub.this.onEventConfigurationChanged(configuration);
					return true;
				}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class EventMappingListenerProxy implements IEventMappingListener_2 {

			public static IEventMappingListener_2 defaultImpl;

			public IBinder binder;

			public EventMappingListenerProxy(IBinder remote) {
				binder = remote;
			}

			@Override
			public IBinder asBinder() {
				return binder;
			}

			@Override
			public void onEventConfigurationChanged(Bundle bundle) throws RemoteException {
				Parcel data = Parcel.obtain();
				try {
					data.writeInterfaceToken(Stub.DESCRIPTOR);
					if (bundle != null) {
						data.writeInt(1);
						bundle.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// Returns without waiting for the listener; when transact reports false and a
					// fallback exists, it receives the same Bundle.
					if (!binder.transact(Stub.TRANSACTION_onEventConfigurationChanged, data, null, IBinder.FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().onEventConfigurationChanged(bundle);
					}
				} finally {
					// The request parcel is recycled even if writing the Bundle or the transaction
					// throws.
					data.recycle();
				}
			}
		}
	}

	public static class Default implements IEventMappingListener_2 {
		@Override
		public void onEventConfigurationChanged(Bundle bundle) {
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}
}
