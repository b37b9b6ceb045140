/*
 * Defines a request/response Binder interface through which a client sends notifications, queries
 * notification state and configuration, cancels notifications, starts a voice interaction and
 * unregisters. Stub receives transactions: onTransact checks the interface token, reads the
 * arguments in the order the proxy wrote them and calls the abstract method. It then writes an
 * exception-free marker followed by the result into the reply. NotificationManagerProxy does the
 * reverse on the calling side and blocks on transact for a reply in every method except
 * unregister, which is one-way. When transact returns false, a process-wide default implementation
 * set once through setDefaultImpl handles the call locally. Default answers with no-op values of
 * false, 0 or null.
 */
package com.drabefen.android.commonapi;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface INotificationManager_2 extends IInterface {
	boolean cancelNotification(int i) throws RemoteException;

	Bundle getNotificationConfiguration() throws RemoteException;

	boolean getNotificationEnabled() throws RemoteException;

	int initiateVoiceInteraction(String str) throws RemoteException;

	int sendClientNotification(String str, String str2, Uri uri, List<Bundle> list) throws RemoteException;

	int sendVncNotification() throws RemoteException;

	int sendVoiceNotification(String str, String str2, List<Bundle> list) throws RemoteException;

	void setNotificationSupported(boolean z) throws RemoteException;

	void unregister() throws RemoteException;

	abstract class Stub extends Binder implements INotificationManager_2 {
		/**
		 * Both ends must agree on this token. Every proxy call writes it first, and every stub
		 * case except the descriptor query checks it.
		 */
		public static final String DESCRIPTOR = "com.drabefen.android.commonapi.INotificationManager_2";
		/**
		 * Each code ties a proxy method to its onTransact case.
		 * TRANSACTION_setNotificationSupported, which equals 1, is also reused throughout as the
		 * true/present flag and as the flags argument of writeToParcel.
		 */
		public static final int TRANSACTION_cancelNotification = 6;
		public static final int TRANSACTION_getNotificationConfiguration = 3;
		public static final int TRANSACTION_getNotificationEnabled = 2;
		public static final int TRANSACTION_initiateVoiceInteraction = 8;
		public static final int TRANSACTION_sendClientNotification = 4;
		public static final int TRANSACTION_sendVncNotification = 5;
		public static final int TRANSACTION_sendVoiceNotification = 7;
		public static final int TRANSACTION_setNotificationSupported = 1;
		public static final int TRANSACTION_unregister = 9;

		/**
		 * attachInterface registers this object so that asInterface hands same-process callers the
		 * Stub itself instead of a proxy.
		 */
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder, the local Stub when queryLocalInterface finds one of
		 * this type, and otherwise a proxy that forwards each call through transact.
		 */
		public static INotificationManager_2 asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin == null || !(iin instanceof INotificationManager_2)) {
				return new NotificationManagerProxy(obj);
			}
			return (INotificationManager_2) iin;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// _result starts false, so a zero flag from the caller decodes as false.
			boolean _result = false;
			switch (code) {
				case TRANSACTION_setNotificationSupported:
					data.enforceInterface(DESCRIPTOR);
					if (data.readInt() != 0) {
						_result = true;
					}
					setNotificationSupported(_result);
					// writeNoException must come before any result, because the proxy calls
					// readException before it reads a value.
					reply.writeNoException();
					return true;
				case TRANSACTION_getNotificationEnabled:
					data.enforceInterface(DESCRIPTOR);
					_result = getNotificationEnabled();
					reply.writeNoException();
					// A boolean reply is sent as an int: 1 for true and 0 for false.
					reply.writeInt(_result ? TRANSACTION_setNotificationSupported : 0);
					return true;
				case TRANSACTION_getNotificationConfiguration:
					data.enforceInterface(DESCRIPTOR);
					Bundle _result2 = getNotificationConfiguration();
					reply.writeNoException();
					// A null configuration is sent as a single 0; otherwise the reply holds 1
					// followed by the Bundle, and the proxy reads the Bundle only when it sees a
					// nonzero flag.
					if (_result2 != null) {
						reply.writeInt(TRANSACTION_setNotificationSupported);
						_result2.writeToParcel(reply, TRANSACTION_setNotificationSupported);
					} else {
						reply.writeInt(0);
					}
					return true;
				case TRANSACTION_sendClientNotification:
					Uri _arg2;
					data.enforceInterface(DESCRIPTOR);
					String _arg0 = data.readString();
					String _arg1 = data.readString();
					// The Uri is optional and is read only when the preceding int is nonzero, so a
					// null Uri on the calling side arrives here as null.
					if (data.readInt() != 0) {
						_arg2 = Uri.CREATOR.createFromParcel(data);
					} else {
						_arg2 = null;
					}
					// The typed Bundle list is read last because the proxy writes it after the Uri
					// flag.
					int _result3 = sendClientNotification(_arg0, _arg1, _arg2, data.createTypedArrayList(Bundle.CREATOR));
					reply.writeNoException();
					reply.writeInt(_result3);
					return true;
				case TRANSACTION_sendVncNotification:
					data.enforceInterface(DESCRIPTOR);
					int _result4 = sendVncNotification();
					reply.writeNoException();
					reply.writeInt(_result4);
					return true;
				case TRANSACTION_cancelNotification:
					data.enforceInterface(DESCRIPTOR);
					boolean _result5 = cancelNotification(data.readInt());
					reply.writeNoException();
					reply.writeInt(_result5 ? TRANSACTION_setNotificationSupported : 0);
					return true;
				case TRANSACTION_sendVoiceNotification:
					data.enforceInterface(DESCRIPTOR);
					// Java evaluates arguments left to right, so the strings and the list are read
					// in the order the proxy wrote them: title, body, then actions.
					int _result6 = sendVoiceNotification(data.readString(), data.readString(), data.createTypedArrayList(Bundle.CREATOR));
					reply.writeNoException();
					reply.writeInt(_result6);
					return true;
				case TRANSACTION_initiateVoiceInteraction:
					data.enforceInterface(DESCRIPTOR);
					int _result7 = initiateVoiceInteraction(data.readString());
					reply.writeNoException();
					reply.writeInt(_result7);
					return true;
				case TRANSACTION_unregister:
					data.enforceInterface(DESCRIPTOR);
					// No reply is written here, because the proxy sends this call one-way and does
					// not wait for a result.
					unregister();
					return true;
				// Answers a descriptor query by writing the interface name into the reply without
				// checking the token.
				case 1598968902:
					reply.writeString(DESCRIPTOR);
					return true;
				default:
					return super.onTransact(code, data, reply, flags);
			}
		}

		private static class NotificationManagerProxy implements INotificationManager_2 {
			public IBinder mRemote;
			/**
			 * Shared by all proxies of this interface and read through Stub.getDefaultImpl.
			 */
			public static INotificationManager_2 sDefaultImpl;

			public NotificationManagerProxy(IBinder remote) {
				this.mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return this.mRemote;
			}

			@Override
			public void setNotificationSupported(boolean disableSystemNotifications) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					// Writes 1 or 0; the stub treats any nonzero value as true.
					_data.writeInt(disableSystemNotifications ? Stub.TRANSACTION_setNotificationSupported : 0);
					// When transact returns true, or no default implementation exists,
					// readException rethrows any exception the remote side reported. The call goes
					// to the default locally only when transact returns false and a default is
					// set.
					if (this.mRemote.transact(Stub.TRANSACTION_setNotificationSupported, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
						_reply.readException();
					} else {
						Stub.getDefaultImpl().setNotificationSupported(disableSystemNotifications);
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean getNotificationEnabled() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				// z stays false unless the reply int is nonzero.
				boolean z = false;
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					if (this.mRemote.transact(Stub.TRANSACTION_getNotificationEnabled, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
						_reply.readException();
						if (_reply.readInt() != 0) {
							z = true;
						}
						return z;
					}
					z = Stub.getDefaultImpl().getNotificationEnabled();
					return z;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public Bundle getNotificationConfiguration() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					// The condition is inverted compared with the other methods, but the outcome
					// is the same: the default handles the call only when transact returns false
					// and a default is registered.
					if (!this.mRemote.transact(Stub.TRANSACTION_getNotificationConfiguration, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().getNotificationConfiguration();
					}
					_reply.readException();
					// Reads the presence flag the stub wrote. For example, a stub that returned
					// null sends 0, and this method returns null.
					Bundle _result = _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int sendClientNotification(String title, String body, Uri resourceUri, List<Bundle> notificationActions) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					_data.writeString(title);
					_data.writeString(body);
					// A null Uri is sent as a single 0; otherwise 1 comes before the flattened
					// Uri, matching the order in which the stub reads it.
					if (resourceUri != null) {
						_data.writeInt(Stub.TRANSACTION_setNotificationSupported);
						resourceUri.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// The action list goes last, after the Uri, because the stub reads it in that
					// position.
					_data.writeTypedList(notificationActions);
					if (this.mRemote.transact(Stub.TRANSACTION_sendClientNotification, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
						_reply.readException();
						int _result = _reply.readInt();
						return _result;
					}
					int sendClientNotification = Stub.getDefaultImpl().sendClientNotification(title, body, resourceUri, notificationActions);
					return sendClientNotification;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int sendVncNotification() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					if (this.mRemote.transact(Stub.TRANSACTION_sendVncNotification, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
						_reply.readException();
						int _result = _reply.readInt();
						return _result;
					}
					int sendVncNotification = Stub.getDefaultImpl().sendVncNotification();
					return sendVncNotification;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean cancelNotification(int notificationId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean z = false;
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					// The id is the only argument; the stub reads one int and replies with 1 or 0,
					// which becomes the returned boolean.
					_data.writeInt(notificationId);
					if (this.mRemote.transact(Stub.TRANSACTION_cancelNotification, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
						_reply.readException();
						if (_reply.readInt() != 0) {
							z = true;
						}
						return z;
					}
					z = Stub.getDefaultImpl().cancelNotification(notificationId);
					return z;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int sendVoiceNotification(String title, String body, List<Bundle> notificationActions) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					_data.writeString(title);
					_data.writeString(body);
					_data.writeTypedList(notificationActions);
					if (this.mRemote.transact(Stub.TRANSACTION_sendVoiceNotification, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
						_reply.readException();
						int _result = _reply.readInt();
						return _result;
					}
					int sendVoiceNotification = Stub.getDefaultImpl().sendVoiceNotification(title, body, notificationActions);
					return sendVoiceNotification;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int initiateVoiceInteraction(String commandId) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					_data.writeString(commandId);
					if (this.mRemote.transact(Stub.TRANSACTION_initiateVoiceInteraction, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
						_reply.readException();
						int _result = _reply.readInt();
						return _result;
					}
					int initiateVoiceInteraction = Stub.getDefaultImpl().initiateVoiceInteraction(commandId);
					return initiateVoiceInteraction;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void unregister() throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(Stub.DESCRIPTOR);
					// This call is one-way, so no reply parcel is obtained and the method returns
					// without waiting; exceptions on the remote side are not reported back.
					if (this.mRemote.transact(Stub.TRANSACTION_unregister, _data, null, IBinder.FLAG_ONEWAY) || Stub.getDefaultImpl() == null) {
						return;
					} else {
						Stub.getDefaultImpl().unregister();
					}
				} finally {
					_data.recycle();
				}
			}
		}

		public static INotificationManager_2 getDefaultImpl() {
			return Stub.NotificationManagerProxy.sDefaultImpl;
		}

		/**
		 * Accepts only the first non-null implementation. A second call or a null argument returns
		 * false and changes nothing.
		 */
		public static boolean setDefaultImpl(INotificationManager_2 impl) {
			if (Stub.NotificationManagerProxy.sDefaultImpl != null || impl == null) {
				return false;
			}
			Stub.NotificationManagerProxy.sDefaultImpl = impl;
			return true;
		}
	}

	/**
	 * Answers every query with false, 0 or null, ignores every command and has no binder.
	 */
	class Default implements INotificationManager_2 {
		@Override
		public void setNotificationSupported(boolean disableSystemNotifications) {
		}

		@Override
		public boolean getNotificationEnabled() {
			return false;
		}

		@Override
		public Bundle getNotificationConfiguration() {
			return null;
		}

		@Override
		public int sendClientNotification(String title, String body, Uri resourceUri, List<Bundle> notificationActions) {
			return 0;
		}

		@Override
		public int sendVncNotification() {
			return 0;
		}

		@Override
		public boolean cancelNotification(int notificationId) {
			return false;
		}

		@Override
		public int sendVoiceNotification(String title, String body, List<Bundle> notificationActions) {
			return 0;
		}

		@Override
		public int initiateVoiceInteraction(String commandId) {
			return 0;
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
