/*
 * Defines a one-way callback channel over Android Binder through which a remote side reports
 * notification enablement, configuration changes, user actions and failures. Stub is the receiving
 * end: asInterface wraps a remote IBinder in NotificationListenerProxy unless the binder lives in
 * the same process, and onTransact unpacks each incoming Parcel and calls the matching abstract
 * method. The proxy writes arguments in the same order the stub reads them and sends every call
 * with FLAG_ONEWAY, so no reply is read. It falls back to a process-wide default implementation
 * when transact reports the call was not handled. Default is a do-nothing implementation.
 */
package com.drabefen.android.commonapi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INotificationListener_2 extends IInterface {
	void onNotificationActionReceived(int i, int i2, Bundle bundle) throws RemoteException;

	void onNotificationConfigurationChanged(Bundle bundle) throws RemoteException;

	void onNotificationEnabledChanged(boolean z) throws RemoteException;

	void onNotificationFailed(int i) throws RemoteException;

	abstract class Stub extends Binder implements INotificationListener_2 {
		/**
		 * Every proxy call writes this string as the interface token and onTransact checks it with
		 * enforceInterface, so both ends must use the same value.
		 */
		private static final String DESCRIPTOR = "com.drabefen.android.commonapi.INotificationListener_2";
		/**
		 * These codes pair proxy methods with onTransact cases; changing one side without the
		 * other routes a call to the wrong method. The constant equal to 1 is also reused as the
		 * true/present flag inside parcels.
		 */
		static final int TRANSACTION_onNotificationActionReceived = 3;
		static final int TRANSACTION_onNotificationConfigurationChanged = 2;
		static final int TRANSACTION_onNotificationEnabledChanged = 1;
		static final int TRANSACTION_onNotificationFailed = 4;

		/**
		 * attachInterface registers this object so that queryLocalInterface in asInterface returns
		 * it directly to callers in the same process.
		 */
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, the local Stub itself when the binder belongs to this
		 * process, and otherwise a new proxy that marshals calls across the process boundary.
		 */
		public static INotificationListener_2 asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin == null || !(iin instanceof INotificationListener_2)) {
				return new NotificationListenerProxy(obj);
			}
			return (INotificationListener_2) iin;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// _arg2 starts null so that a Bundle whose presence flag reads 0 reaches the callback
			// as null.
			Bundle _arg2 = null;
			switch (code) {
				case TRANSACTION_onNotificationEnabledChanged:
					data.enforceInterface(DESCRIPTOR);
					// Any nonzero int decodes as true; the proxy writes 1 or 0.
					onNotificationEnabledChanged(data.readInt() != 0);
					return true;
				case TRANSACTION_onNotificationConfigurationChanged:
					data.enforceInterface(DESCRIPTOR);
					// A leading int flags whether a Bundle follows, and the Bundle is read only
					// when that int is nonzero. For example, a proxy call with a null config
					// writes just 0, and the listener receives null.
					if (data.readInt() != 0) {
						_arg2 = Bundle.CREATOR.createFromParcel(data);
					}
					onNotificationConfigurationChanged(_arg2);
					return true;
				case TRANSACTION_onNotificationActionReceived:
					data.enforceInterface(DESCRIPTOR);
					// Arguments are read in the exact order the proxy wrote them: notification id,
					// event type, then the optional Bundle.
					int _arg0 = data.readInt();
					int _arg1 = data.readInt();
					if (data.readInt() != 0) {
						_arg2 = Bundle.CREATOR.createFromParcel(data);
					}
					onNotificationActionReceived(_arg0, _arg1, _arg2);
					return true;
				case TRANSACTION_onNotificationFailed:
					data.enforceInterface(DESCRIPTOR);
					onNotificationFailed(data.readInt());
					return true;
				// This code is answered by writing the descriptor into the reply without
				// enforceInterface, so a caller can ask which interface the binder implements.
				case 1598968902:
					reply.writeString(DESCRIPTOR);
					return true;
				// Codes not listed here are passed to Binder's own handling.
				default:
					return super.onTransact(code, data, reply, flags);
			}
		}

		private static class NotificationListenerProxy implements INotificationListener_2 {
			public IBinder mRemote;
			/**
			 * Shared by all proxies of this interface; it is set once through setDefaultImpl and
			 * consulted only when transact returns false.
			 */
			public static INotificationListener_2 sDefaultImpl;

			public NotificationListenerProxy(IBinder remote) {
				this.mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return this.mRemote;
			}

			@Override
			public void onNotificationEnabledChanged(boolean enabled) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Booleans travel as an int: 1 for true and 0 for false.
					_data.writeInt(enabled ? TRANSACTION_onNotificationEnabledChanged : 0);
					// FLAG_ONEWAY makes the call asynchronous with no reply parcel. If transact
					// returns false and a default implementation is registered, the call is
					// delivered to that default locally instead.
					if (this.mRemote.transact(TRANSACTION_onNotificationEnabledChanged, _data, null, IBinder.FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
						return;
					} else {
						Stub.getDefaultImpl().onNotificationEnabledChanged(enabled);
					}
				} finally {
					// The parcel comes from a pool, so it is handed back in finally whether the
					// call succeeds or throws.
					_data.recycle();
				}
			}

			@Override
			public void onNotificationConfigurationChanged(Bundle config) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (config != null) {
						// Writes 1 before the Bundle so the stub knows to read one; a null config
						// is sent as a single 0.
						_data.writeInt(TRANSACTION_onNotificationEnabledChanged);
						config.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					if (this.mRemote.transact(TRANSACTION_onNotificationConfigurationChanged, _data, null, IBinder.FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
						return;
					} else {
						Stub.getDefaultImpl().onNotificationConfigurationChanged(config);
					}
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onNotificationActionReceived(int notificationId, int eventType, Bundle params) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(notificationId);
					_data.writeInt(eventType);
					if (params != null) {
						// Same presence flag as for the configuration: 1 followed by the Bundle,
						// or a single 0 when params is null.
						_data.writeInt(TRANSACTION_onNotificationEnabledChanged);
						params.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					if (this.mRemote.transact(TRANSACTION_onNotificationActionReceived, _data, null, IBinder.FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
						return;
					} else {
						Stub.getDefaultImpl().onNotificationActionReceived(notificationId, eventType, params);
					}
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void onNotificationFailed(int notificationId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(notificationId);
					if (this.mRemote.transact(TRANSACTION_onNotificationFailed, _data, null, IBinder.FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
						return;
					} else {
						Stub.getDefaultImpl().onNotificationFailed(notificationId);
					}
				} finally {
					_data.recycle();
				}
			}
		}

		public static INotificationListener_2 getDefaultImpl() {
			return Stub.NotificationListenerProxy.sDefaultImpl;
		}

		/**
		 * Only the first non-null implementation is kept. Later calls and null arguments leave the
		 * stored value unchanged and return false.
		 */
		public static boolean setDefaultImpl(INotificationListener_2 impl) {
			if (Stub.NotificationListenerProxy.sDefaultImpl == null && impl != null) {
				Stub.NotificationListenerProxy.sDefaultImpl = impl;
				return true;
			}
			return false;
		}
	}

	/**
	 * Ignores every callback and has no binder, so asBinder returns null.
	 */
	class Default implements INotificationListener_2 {
		@Override
		public void onNotificationEnabledChanged(boolean enabled) {
		}

		@Override
		public void onNotificationConfigurationChanged(Bundle config) {
		}

		@Override
		public void onNotificationActionReceived(int notificationId, int eventType, Bundle params) {
		}

		@Override
		public void onNotificationFailed(int notificationId) {
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}
}
