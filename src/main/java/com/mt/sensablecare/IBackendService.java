/*
 * Carries calls from app code to the backend service over Binder, whether the service runs in this
 * process or another. Proxy, used by clients, writes the interface token and each argument into a
 * Parcel in a fixed order, sends it under the method's transaction code and blocks for the reply;
 * Stub, extended by the service, reads the same fields in the same order, calls its own
 * implementation and writes an exception header then the result. asInterface decides which side a
 * caller gets. Booleans travel as ints, strings and string lists use Parcel's helpers, and the two
 * data lists travel as typed lists.
 */
package com.mt.sensablecare;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of service.BackendService, called through backend.BackendServiceManager.
 * Lists come back as ArrayList, both in and across processes.
 */
public interface IBackendService extends IInterface {
    /**
     * Returns nothing directly: the outcome reaches the caller later through cb, which travels as
     * a binder so the service can call back into the client. The arguments are written and read in
     * the declared order.
     */
    public void register(String accountId, String scStationId, String stationInfoJson, ReqServiceResultCallBack cb) throws RemoteException;

    /**
     * Like resetNotifier, sends only the interface token and returns once the service's empty
     * reply arrives.
     */
    public void clearSession() throws RemoteException;

    public void resetNotifier() throws RemoteException;

    /**
     * The flag crosses as an int, 1 for true and 0 for false.
     */
    public void setAppInBackground(boolean in) throws RemoteException;

    /**
     * Sends the flag as an int followed by the station id string; both sides must keep that order.
     */
    public void setStationConnect(boolean active, String scStationId) throws RemoteException;

    /**
     * The reply holds an int that the proxy turns back into a boolean, any non-zero value meaning
     * true.
     */
    public boolean isReady() throws RemoteException;

    public String getStatusMessage() throws RemoteException;

    /**
     * A null list from the service arrives as null, since writeStringList marks it with a count of
     * -1 and createStringArrayList returns null for that count.
     */
    public List<String> getSelectedBedNos() throws RemoteException;

    /**
     * The list goes out as a string list and a remote service receives a newly built ArrayList, so
     * changes it makes there are not seen by the caller.
     */
    public boolean updateSelectedBedNos(List<String> selected) throws RemoteException;

    /**
     * Each item is rebuilt on the client through Stub.ENTRY_CREATOR, so the item's Parcel
     * constructor must read fields in the order the service wrote them.
     */
    public List<PatientWindowItemData> getPatientWindowItems() throws RemoteException;

    /**
     * Rebuilt on the client with PatientEventData.CREATOR.
     */
    public List<PatientEventData> getNotificationItems() throws RemoteException;

    /**
     * These string getters are read with readString; a null returned by the service arrives as
     * null.
     */
    public String getScStationId() throws RemoteException;

    public String getAccountId() throws RemoteException;

    public String getAccountName() throws RemoteException;

    public String getNurseStationName() throws RemoteException;

    /**
     * The result crosses as an int, non-zero meaning true.
     */
    public boolean saveLoginRecord() throws RemoteException;

    /**
     * The bed number goes out as a string and a boolean comes back as an int.
     */
    public boolean isBedCheckedOut(String bedNo) throws RemoteException;

    /**
     * Base class for the service's binder: a subclass supplies the interface methods and this
     * class decodes incoming transactions into calls on them. Because asBinder returns this
     * object, the same instance is both the local implementation and the remote endpoint.
     */
    public static abstract class Stub extends Binder implements IBackendService {
        // The token clients of the exported service send with every call; it does not follow the
        // interface's Java name.
        private static final java.lang.String DESCRIPTOR = "com.mt.sensablecare.BackendService2";

        /**
         * PatientWindowItemData has no CREATOR of its own; this one uses its Parcel constructor.
         */
        static final Parcelable.Creator<PatientWindowItemData> ENTRY_CREATOR = new Parcelable.Creator<PatientWindowItemData>() {
            // Reads one item of the reply list; it must consume exactly the fields the item's
            // writeToParcel wrote, in order, or every later item in the list is read from the
            // wrong offset.
            @Override
            public PatientWindowItemData createFromParcel(Parcel source) {
                return new PatientWindowItemData(source);
            }

            @Override
            public PatientWindowItemData[] newArray(int size) {
                // Called by Parcel when it needs a typed array; size may be zero.
                return new PatientWindowItemData[size];
            }
        };

        public Stub() {
            // Registering the object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it when the caller shares the service's process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IBackendService asInterface(android.os.IBinder obj) {
            // A null binder gives a null interface rather than a Proxy, so callers must check the
            // result.
            if ((obj == null)) {
                return null;
            }
            // Returns the attached Stub only when the binder lives in this process; for a remote
            // binder it returns null and a Proxy is built.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check keeps a local object registered under the same token but of
            // another type from being cast.
            if (((iin == null) || !(iin instanceof IBackendService))) {
                return new com.mt.sensablecare.IBackendService.Stub.Proxy(obj);
            }
            // Same process: calls go straight to the service object as plain Java calls, with no
            // Parcel in between.
            return ((IBackendService) iin);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the caller's token, reads the arguments in the order Proxy wrote them,
         * calls the implementation and writes an exception header before any result; these steps
         * must mirror Proxy's reads exactly. Calls from another process arrive on a binder thread,
         * not the main thread.
         */
        @Override
        public boolean onTransact(int code, Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Answers the framework's descriptor query, which carries no token to check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_register: {
                    // enforceInterface throws SecurityException when the token in the parcel is
                    // not DESCRIPTOR, so a call made under another interface name is refused
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    // The callback arrives as a binder and is turned back into a
                    // ReqServiceResultCallBack the service can call.
                    ReqServiceResultCallBack _arg3 = ReqServiceResultCallBack.Stub.asInterface(data.readStrongBinder());
                    this.register(_arg0, _arg1, _arg2, _arg3);
                    // Writing the no-exception header lets the proxy's readException return
                    // normally.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearSession: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments follow the token for this call.
                    this.clearSession();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resetNotifier: {
                    data.enforceInterface(DESCRIPTOR);
                    this.resetNotifier();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setAppInBackground: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any non-zero int is read as true; Proxy writes 1 for true and 0 for false.
                    boolean _arg0 = (0 != data.readInt());
                    this.setAppInBackground(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setStationConnect: {
                    data.enforceInterface(DESCRIPTOR);
                    // The flag is read before the station id, matching the order Proxy writes
                    // them.
                    boolean _arg0 = (0 != data.readInt());
                    String _arg1 = data.readString();
                    this.setStationConnect(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isReady: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isReady();
                    reply.writeNoException();
                    // The boolean is written after the exception header, where Proxy reads it.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getStatusMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getStatusMessage();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getSelectedBedNos: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _result = this.getSelectedBedNos();
                    reply.writeNoException();
                    // A null list is written with a count of -1, which the proxy turns back into
                    // null.
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_updateSelectedBedNos: {
                    data.enforceInterface(DESCRIPTOR);
                    // Builds a new ArrayList from the parcel; a count of -1 from a null list gives
                    // null.
                    List<String> _arg0 = data.createStringArrayList();
                    boolean _result = this.updateSelectedBedNos(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getPatientWindowItems: {
                    data.enforceInterface(DESCRIPTOR);
                    List<PatientWindowItemData> _result = this.getPatientWindowItems();
                    reply.writeNoException();
                    // Each element is written with its own writeToParcel; the proxy reads them
                    // back with ENTRY_CREATOR.
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getNotificationItems: {
                    data.enforceInterface(DESCRIPTOR);
                    List<PatientEventData> _result = this.getNotificationItems();
                    reply.writeNoException();
                    // Read back in the proxy with PatientEventData.CREATOR.
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getScStationId: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getScStationId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getAccountId: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getAccountId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getAccountName: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getAccountName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getNurseStationName: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getNurseStationName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_saveLoginRecord: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.saveLoginRecord();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_isBedCheckedOut: {
                    data.enforceInterface(DESCRIPTOR);
                    // The bed number is the only argument and is read right after the token.
                    String _arg0 = data.readString();
                    boolean _result = this.isBedCheckedOut(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                default: {
                    // Unknown codes go to Binder's own handling, which answers built-in framework
                    // transactions and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client side of the interface for a binder in another process. Each method obtains a data
         * and a reply parcel, writes the token and arguments, and transacts with flags 0, so the
         * caller blocks until the service returns; both parcels are recycled in finally, also when
         * the call throws.
         */
        private static class Proxy implements IBackendService {
            private android.os.IBinder mRemote;

            /**
             * Every method sends its transaction through this one binder.
             */
            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                // Hands back the remote binder, not this object, so the caller can watch or
                // compare the remote end.
                return mRemote;
            }

            @Override
            public void register(String accountId, String scStationId, String stationInfoJson, ReqServiceResultCallBack cb) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(accountId);
                    _data.writeString(scStationId);
                    _data.writeString(stationInfoJson);
                    // A null callback is sent as a null binder.
                    _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    // Throws RemoteException, such as DeadObjectException when the service's
                    // process has died; the finally block still recycles both parcels.
                    mRemote.transact(Stub.TRANSACTION_register, _data, _reply, 0);
                    // Rethrows any exception the service side recorded in the reply; after
                    // writeNoException it returns normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clearSession() throws RemoteException {
                // Even a call with no arguments sends the token, which Stub checks before acting.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_clearSession, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void resetNotifier() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_resetNotifier, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setAppInBackground(boolean in) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // true is sent as 1, false as 0; Stub treats any non-zero int as true.
                    _data.writeInt(((in) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_setAppInBackground, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setStationConnect(boolean active, String scStationId) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written before the station id, matching the order Stub reads them.
                    _data.writeInt(((active) ? (1) : (0)));
                    _data.writeString(scStationId);
                    mRemote.transact(Stub.TRANSACTION_setStationConnect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isReady() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isReady, _data, _reply, 0);
                    _reply.readException();
                    // The int follows the exception header; non-zero means true.
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getStatusMessage() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getStatusMessage, _data, _reply, 0);
                    _reply.readException();
                    // readString returns null when the service returned null.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getSelectedBedNos() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSelectedBedNos, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean updateSelectedBedNos(List<String> selected) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null list is sent with a count of -1 and reaches the service as null.
                    _data.writeStringList(selected);
                    mRemote.transact(Stub.TRANSACTION_updateSelectedBedNos, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<PatientWindowItemData> getPatientWindowItems() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPatientWindowItems, _data, _reply, 0);
                    _reply.readException();
                    // Rebuilt through ENTRY_CREATOR in the order Stub wrote them with
                    // writeTypedList.
                    return _reply.createTypedArrayList(Stub.ENTRY_CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<PatientEventData> getNotificationItems() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getNotificationItems, _data, _reply, 0);
                    _reply.readException();
                    // Each item is rebuilt with its class's own CREATOR.
                    return _reply.createTypedArrayList(PatientEventData.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getScStationId() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getScStationId, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getAccountId() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAccountId, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getAccountName() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAccountName, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getNurseStationName() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getNurseStationName, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean saveLoginRecord() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_saveLoginRecord, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isBedCheckedOut(String bedNo) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The bed number is the only argument after the token.
                    _data.writeString(bedNo);
                    mRemote.transact(Stub.TRANSACTION_isBedCheckedOut, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Transaction codes are positional; Stub and Proxy must agree.
         */
        static final int TRANSACTION_register = (IBinder.FIRST_CALL_TRANSACTION + 0);
        /**
         * With FIRST_CALL_TRANSACTION at 1, register is code 1 and clearSession code 2; each later
         * method adds one.
         */
        static final int TRANSACTION_clearSession = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_resetNotifier = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setAppInBackground = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_setStationConnect = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_isReady = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getStatusMessage = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getSelectedBedNos = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_updateSelectedBedNos = (IBinder.FIRST_CALL_TRANSACTION + 8);
        /**
         * Inserting a method above this point shifts every following code, so a client built with
         * the old numbering would reach a different method under the same token.
         */
        static final int TRANSACTION_getPatientWindowItems = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_getNotificationItems = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_getScStationId = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_getAccountId = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_getAccountName = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_getNurseStationName = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_saveLoginRecord = (IBinder.FIRST_CALL_TRANSACTION + 15);
        /**
         * isBedCheckedOut is the last code, 17; a new method goes after it so existing codes keep
         * their meaning.
         */
        static final int TRANSACTION_isBedCheckedOut = (IBinder.FIRST_CALL_TRANSACTION + 16);
    }
}
