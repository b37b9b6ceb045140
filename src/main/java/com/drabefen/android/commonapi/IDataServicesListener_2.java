/*
 * Delivers data-service events to a listener over Binder: changes in the list of available
 * services, subscribe and set-object responses, results of registering for a service, update
 * requests and received data objects. Every notification is one-way, so a sender never waits for
 * the listener and gets no reply. Stub.asInterface returns the local listener within one process
 * and otherwise a proxy. The proxy writes the token and arguments into a Parcel under the method's
 * transaction code, and Stub.onTransact reads them back in the same order and calls the method. A
 * fallback, set once through setDefaultImpl and shared by all proxies, receives any call whose
 * transaction returns false.
 */
package com.drabefen.android.commonapi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * This callback can be used in handling of data services from application
 * framework and components.
 */
public interface IDataServicesListener_2 extends IInterface {

    /**
     * Called when the list of available data services has changed.
     *
     * @param carMediaAppList list of dataservices related bundles
     * @throws RemoteException if binder call fails
     */
    void onAvailableServicesChanged(java.util.List<Bundle> carMediaAppList)
            throws android.os.RemoteException;

    /**
     * Called with the response to a subscription request.
     *
     * @param appId client ID of data service
     * @param serviceId service ID which client belongs to
     * @param dataType flag sent with the response
     * @param subscriptionId subscription ID related to data object
     * @param errorCode result of subscription
     * @throws RemoteException if binder call fails
     */
    void onSubscribeResponse(int appId, int serviceId, boolean dataType,
            int subscriptionId, int errorCode) throws android.os.RemoteException;

    /**
     * Called with the result of registering for a service.
     *
     * @param applicationId the id of the client application
     * @param serviceId flag sent with the result
     * @throws RemoteException if binder call fails
     */
    void onRegisterForService(int applicationId, boolean serviceId)
            throws android.os.RemoteException;

    /**
     * Called to inform that data object needs to be updated.
     *
     * @param clientId client ID who is using this data object
     * @param serviceId service ID which client belongs to
     * @param dataObject flag sent with the request
     * @throws RemoteException if binder call fails
     */
    void onDataObjectUpdateRequest(int clientId, int serviceId, boolean dataObject)
            throws android.os.RemoteException;

    /**
     * Called when a data object has been received.
     *
     * @param clientId client ID who is using this data object
     * @param serviceId service ID which client belongs to
     * @param objectId flag sent with the data object
     * @param objectList data object values, may be null
     * @throws RemoteException if binder call fails
     */
    void onReceivedDataObject(int clientId, int serviceId, boolean objectId,
            Bundle objectList) throws android.os.RemoteException;

    /**
     * Called with the response to a setDataObject request.
     *
     * @param clientId client ID who is using this data object
     * @param serviceId service ID which client belongs to
     * @param objectId flag sent with the response
     * @throws RemoteException if binder call fails
     */
    void onSetDataObjectResponse(int clientId, int serviceId, boolean objectId)
            throws android.os.RemoteException;

    /**
     * This class can be inherited by the caller if not all methods are needed.
     */
    class Default implements IDataServicesListener_2 {
        /**
         * Every callback in Default is empty, so a subclass overrides only those it needs; only
         * parameter positions matter, not the names used here.
         */
        public void onAvailableServicesChanged(java.util.List<Bundle>
                carMediaAppList) {
        }

        public void onSubscribeResponse(int appId,
                                    int serviceId,
                                    boolean dataObjectId,
                                    int subscriptionId,
                                    int errorCode) {
        }

        public void onRegisterForService(int applicationId, boolean serviceId) {
        }

        public void onDataObjectUpdateRequest(int clientId,
                                    int serviceId,
                                    boolean dataObject) {
        }

        public void onReceivedDataObject(int clientId,
                                    int serviceId,
                                    boolean objectId,
                                    Bundle objectList) {
        }

        public void onSetDataObjectResponse(int clientId,
                                    int serviceId,
                                    boolean objectId) {
        }

        /**
         * No binder backs a Default object, so null is returned; an instance can serve as the
         * fallback passed to setDefaultImpl.
         */
        public IBinder asBinder() {
            return null;
        }
    }

    /** Local-side IPC implementation stub class. */
    @SuppressWarnings("checkstyle:MagicNumber")
    abstract class Stub extends Binder implements IDataServicesListener_2 {
        /**
         * Private, yet visible to the nested proxy, which writes it as the first item of every
         * request; the Stub checks it with enforceInterface before reading any argument.
         */
        private static final String DESCRIPTOR =
                "com.drabefen.android.commonapi.IDataServicesListener_2";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this object, so
            // same-process callers get it back directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IDataServicesListener_2 interface,
         * generating a proxy if needed.
         */
        public static IDataServicesListener_2 asInterface(IBinder obj) {
            // Returns null for a null binder instead of building a proxy.
            if ((obj == null)) {
                return null;
            }
            // A local object of the right type is returned as is, so its methods run directly with
            // no Parcel.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDataServicesListener_2))) {
                return (IDataServicesListener_2) iin;
            }
            // Any other binder gets a new proxy that turns each call into a one-way transaction.
            return new DataServicesListenerProxy(obj);
        }

        public static IDataServicesListener_2 getDefaultImpl() {
            // Reads the static fallback kept on the proxy class; null until setDefaultImpl
            // succeeds.
            return DataServicesListenerProxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IDataServicesListener_2 impl) {
            // Accepts only the first non-null value; after that every call returns false and the
            // fallback stays as it is.
            if (DataServicesListenerProxy.sDefaultImpl == null && impl != null) {
                DataServicesListenerProxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }


        /** {@inheritDoc} */
        public IBinder asBinder() {
            return this;
        }

        /** {@inheritDoc} */
        public boolean onTransact(
                int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            // Each case reads fields in exactly the order the matching proxy method writes them;
            // because every call is one-way, no method case writes to reply.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onAvailableServicesChanged:
                    data.enforceInterface(DESCRIPTOR);
                    // createTypedArrayList rebuilds the list written by writeTypedList; a null
                    // list comes back as null and an empty one as an empty list.
                    java.util.List<Bundle> carMediaAppList = data
                    .createTypedArrayList(Bundle.CREATOR);
                    this.onAvailableServicesChanged(carMediaAppList);
                    return true;
                case TRANSACTION_onSubscribeResponse:
                    data.enforceInterface(DESCRIPTOR);
                    // Five fields in proxy order: two ints, a boolean stored as an int, then two
                    // ints. For example, (3, 8, true, 12, 0) is sent as 3, 8, 1, 12, 0 after the
                    // token and read back into these locals in that order.
                    int applicationId = data.readInt();
                    int serviceId = data.readInt();
                    boolean dataObjectId = (0 != data.readInt());
                    int subscriptionId = data.readInt();
                    int errorCode = data.readInt();
                    this.onSubscribeResponse(
                            applicationId,
                            serviceId,
                            dataObjectId,
                            subscriptionId,
                            errorCode
                            );
                    return true;
                case TRANSACTION_onRegisterForService:
                    data.enforceInterface(DESCRIPTOR);
                    // An int, then a boolean stored as an int; any nonzero value reads as true.
                    int val1 = data.readInt();
                    boolean serviceId1 = (0 != data.readInt());
                    this.onRegisterForService(val1, serviceId1);
                    return true;
                case TRANSACTION_onDataObjectUpdateRequest:
                    data.enforceInterface(DESCRIPTOR);
                    // clientId, serviceId, then the boolean, as onDataObjectUpdateRequest in the
                    // proxy writes them.
                    int clientId = data.readInt();
                    int serviceId2 = data.readInt();
                    boolean dataObject = (0 != data.readInt());
                    this.onDataObjectUpdateRequest(clientId, serviceId2, dataObject);
                    return true;
                case TRANSACTION_onReceivedDataObject:
                    data.enforceInterface(DESCRIPTOR);
                    int applicationId3 = data.readInt();
                    int serviceId3 = data.readInt();
                    // objectId1 starts false and becomes true for any nonzero int, which gives the
                    // same result as the comparisons in the other cases.
                    boolean objectId1 = false;
                    if ((0 != data.readInt())) {
                        objectId1 = true;
                    }
                    // A presence flag precedes the Bundle: 0 leaves objectList1 null, while
                    // nonzero means Bundle contents follow in the same parcel and are read from
                    // there.
                    Bundle objectList1 = null;
                    if ((data.readInt() != 0)) {
                        objectList1 = Bundle.CREATOR.createFromParcel(data);
                    }
                    this.onReceivedDataObject(
                            applicationId3,
                            serviceId3,
                            objectId1,
                            objectList1);
                    return true;
                case TRANSACTION_onSetDataObjectResponse:
                    data.enforceInterface(DESCRIPTOR);
                    int clientId2 = data.readInt();
                    int serviceId4 = data.readInt();
                    // Same boolean decoding as above; this case carries no Bundle, so reading
                    // stops after three fields.
                    boolean objectId2 = false;
                    if ((0 != data.readInt())) {
                        objectId2 = true;
                    }
                    this.onSetDataObjectResponse(
                            clientId2,
                            serviceId4,
                            objectId2);
                    return true;
                default:
                    // Codes not listed here go to Binder's own handling, which returns false for
                    // codes it does not handle.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /** Proxy forwarding calls to a remote IDataServicesListener_2. */
        private static class DataServicesListenerProxy implements IDataServicesListener_2 {

            /**
             * Remote binder used for every transaction; asBinder returns it rather than the proxy.
             */
            public IBinder mRemote;

            /** Creates a proxy for the given remote binder. */
            public DataServicesListenerProxy(IBinder remote) {
                mRemote = remote;
            }

            /**
             * Static, so one fallback serves every proxy of this interface in the process; only
             * Stub.setDefaultImpl assigns it.
             */
            public static IDataServicesListener_2 sDefaultImpl;

            /** {@inheritDoc} */
            public IBinder asBinder() {
                return mRemote;
            }

            /** {@inheritDoc} */
            public void onAvailableServicesChanged(java.util.List<Bundle>
            carMediaAppList) throws RemoteException {
                // The request parcel comes from a pool and is returned in finally even if transact
                // throws.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedList stores the count and then each Bundle, or a marker for a null
                    // list, which createTypedArrayList in the Stub decodes.
                    data.writeTypedList(carMediaAppList);
                    // FLAG_ONEWAY with a null reply: the call returns without waiting, and
                    // exceptions thrown in the listener's code do not come back here.
                    boolean status = mRemote.transact(
                            TRANSACTION_onAvailableServicesChanged,
                            data, null, FLAG_ONEWAY);
                    // A false status means the transaction went unhandled, so the same list goes
                    // to the fallback when one is set; otherwise the event is dropped.
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onAvailableServicesChanged(carMediaAppList);
                    }
                } finally {
                    data.recycle();
                }
            }

            /** {@inheritDoc} */
            public void onSubscribeResponse(int applicationId,
                                                        int serviceId,
                                                        boolean dataObjectId,
                                                        int subscriptionId,
                                                        int errorCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Write order must match the Stub's reads: applicationId, serviceId,
                    // dataObjectId as 1 or 0, subscriptionId, errorCode.
                    data.writeInt(applicationId);
                    data.writeInt(serviceId);
                    data.writeInt((dataObjectId ? 1 : 0));
                    data.writeInt(subscriptionId);
                    data.writeInt(errorCode);
                    boolean status = mRemote.transact(
                            TRANSACTION_onSubscribeResponse,
                            data,
                            null,
                            FLAG_ONEWAY);
                    // Falls back with the original five arguments, not the parceled ones.
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onSubscribeResponse(applicationId, serviceId,
                                dataObjectId,
                                subscriptionId,
                                errorCode);
                    }
                } finally {
                    data.recycle();
                }
            }

            /** {@inheritDoc} */
            public void onRegisterForService(int applicationId,
                    boolean b) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // applicationId, then b as 1 or 0, matching the two reads in the Stub's
                    // onRegisterForService case.
                    data.writeInt((applicationId));
                    data.writeInt((b ? 1 : 0));
                    boolean status = mRemote.transact(
                            TRANSACTION_onRegisterForService, data,
                            null, FLAG_ONEWAY);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onRegisterForService(applicationId, b);
                    }
                } finally {
                    data.recycle();
                }
            }

            /** {@inheritDoc} */
            public void onDataObjectUpdateRequest(int clientId,
                                            int serviceId,
                                            boolean dataObject) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Three fields: two ints, then the boolean as 1 or 0, read back in that order
                    // by the Stub.
                    data.writeInt(clientId);
                    data.writeInt(serviceId);
                    data.writeInt((dataObject ? 1 : 0));
                    boolean status = mRemote.transact(
                            TRANSACTION_onDataObjectUpdateRequest, data, null, FLAG_ONEWAY);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onDataObjectUpdateRequest(clientId,
                                serviceId, dataObject);
                    }
                } finally {
                    data.recycle();
                }
            }

            /** {@inheritDoc} */
            public void onReceivedDataObject(int clientId,
                                              int serviceId,
                                              boolean objectId,
                                              Bundle objectList) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(clientId);
                    data.writeInt(serviceId);
                    data.writeInt((objectId ? 1 : 0));
                    // Writes 1 followed by the Bundle, or only 0 for null, so the Stub knows
                    // whether Bundle data follows.
                    if ((objectList != null)) {
                        data.writeInt(1);
                        objectList.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Sent one-way; the caller does not learn whether the listener accepted the
                    // object.
                    boolean status = mRemote.transact(
                            TRANSACTION_onReceivedDataObject,
                            data, null, FLAG_ONEWAY);
                    if (!status && getDefaultImpl() != null) {
                        // The fallback gets the Bundle reference the caller passed, not a copy
                        // rebuilt from the parcel.
                        getDefaultImpl().onReceivedDataObject(clientId,
                                serviceId,
                                objectId,
                                objectList);
                    }
                } finally {
                    data.recycle();
                }
            }

            /** {@inheritDoc} */
            public void onSetDataObjectResponse(int clientId,
                                                    int serviceId,
                                                    boolean objectId) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(clientId);
                    data.writeInt(serviceId);
                    // The last field of this request; the Stub reads three values and expects no
                    // Bundle.
                    data.writeInt((objectId ? 1 : 0));
                    boolean status = mRemote.transact(
                            TRANSACTION_onSetDataObjectResponse,
                            data,
                            null,
                            FLAG_ONEWAY);
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onSetDataObjectResponse(clientId,
                                serviceId,
                                objectId);
                    }
                } finally {
                    data.recycle();
                }
            }
        }

        /**
         * Codes begin at FIRST_CALL_TRANSACTION, which is 1, so these run from 1 to 6.
         * onRegisterForService is 2 and onSubscribeResponse is 3, so the numbering does not follow
         * the interface's declaration order. A code reaches the right method only because the
         * proxy and Stub share these constants.
         */
        @SuppressWarnings("checkstyle:MagicNumber")
        protected static final int TRANSACTION_onAvailableServicesChanged =
                (IBinder.FIRST_CALL_TRANSACTION + 0);
        @SuppressWarnings("checkstyle:MagicNumber")
        protected static final int TRANSACTION_onRegisterForService =
                (IBinder.FIRST_CALL_TRANSACTION + 1);
        @SuppressWarnings("checkstyle:MagicNumber")
        protected static final int TRANSACTION_onSubscribeResponse =
                (IBinder.FIRST_CALL_TRANSACTION + 2);
        @SuppressWarnings("checkstyle:MagicNumber")
        protected static final int TRANSACTION_onSetDataObjectResponse =
                (IBinder.FIRST_CALL_TRANSACTION + 3);
        @SuppressWarnings("checkstyle:MagicNumber")
        protected static final int TRANSACTION_onReceivedDataObject =
                (IBinder.FIRST_CALL_TRANSACTION + 4);
        @SuppressWarnings("checkstyle:MagicNumber")
        protected static final int TRANSACTION_onDataObjectUpdateRequest =
                (IBinder.FIRST_CALL_TRANSACTION + 5);
    }
}
