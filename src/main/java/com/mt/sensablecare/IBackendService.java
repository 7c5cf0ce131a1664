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
    public void register(String accountId, String scStationId, String stationInfoJson, ReqServiceResultCallBack cb) throws RemoteException;

    public void start() throws RemoteException;

    public void stop() throws RemoteException;

    public void setActive(boolean in) throws RemoteException;

    public void setActiveWithTag(boolean active, String scStationId) throws RemoteException;

    public boolean isReady() throws RemoteException;

    public String getVersion() throws RemoteException;

    public List<String> getNames() throws RemoteException;

    public boolean checkPermissions(List<String> selected) throws RemoteException;

    public List<PatientWindowItemData> getEntries() throws RemoteException;

    public List<PatientEventData> getItems() throws RemoteException;

    public String getUserId() throws RemoteException;

    public String getSessionToken() throws RemoteException;

    public String getDeviceId() throws RemoteException;

    public String getEndpoint() throws RemoteException;

    public boolean isLoggedIn() throws RemoteException;

    public boolean checkPermission(String item) throws RemoteException;

    public static abstract class Stub extends Binder implements IBackendService {
        // The token clients of the exported service send with every call; it does not follow the
        // interface's Java name.
        private static final java.lang.String DESCRIPTOR = "com.mt.sensablecare.BackendService2";

        /**
         * PatientWindowItemData has no CREATOR of its own; this one uses its Parcel constructor.
         */
        static final Parcelable.Creator<PatientWindowItemData> ENTRY_CREATOR = new Parcelable.Creator<PatientWindowItemData>() {
            @Override
            public PatientWindowItemData createFromParcel(Parcel source) {
                return new PatientWindowItemData(source);
            }

            @Override
            public PatientWindowItemData[] newArray(int size) {
                return new PatientWindowItemData[size];
            }
        };

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IBackendService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin == null) || !(iin instanceof IBackendService))) {
                return new com.mt.sensablecare.IBackendService.Stub.Proxy(obj);
            }
            return ((IBackendService) iin);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_register: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    ReqServiceResultCallBack _arg3 = ReqServiceResultCallBack.Stub.asInterface(data.readStrongBinder());
                    this.register(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_start: {
                    data.enforceInterface(DESCRIPTOR);
                    this.start();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stop();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setActive: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = (0 != data.readInt());
                    this.setActive(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setActiveWithTag: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = (0 != data.readInt());
                    String _arg1 = data.readString();
                    this.setActiveWithTag(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isReady: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isReady();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getVersion();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getNames: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _result = this.getNames();
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_checkPermissions: {
                    data.enforceInterface(DESCRIPTOR);
                    List<String> _arg0 = data.createStringArrayList();
                    boolean _result = this.checkPermissions(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getEntries: {
                    data.enforceInterface(DESCRIPTOR);
                    List<PatientWindowItemData> _result = this.getEntries();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getItems: {
                    data.enforceInterface(DESCRIPTOR);
                    List<PatientEventData> _result = this.getItems();
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getUserId: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getUserId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getSessionToken: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getSessionToken();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getDeviceId: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getDeviceId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getEndpoint: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getEndpoint();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_isLoggedIn: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isLoggedIn();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_checkPermission: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    boolean _result = this.checkPermission(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IBackendService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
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
                    _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_register, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void start() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_start, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stop() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_stop, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setActive(boolean in) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((in) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_setActive, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setActiveWithTag(boolean active, String scStationId) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((active) ? (1) : (0)));
                    _data.writeString(scStationId);
                    mRemote.transact(Stub.TRANSACTION_setActiveWithTag, _data, _reply, 0);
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
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getVersion() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getVersion, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<String> getNames() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getNames, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean checkPermissions(List<String> selected) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(selected);
                    mRemote.transact(Stub.TRANSACTION_checkPermissions, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<PatientWindowItemData> getEntries() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getEntries, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createTypedArrayList(Stub.ENTRY_CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<PatientEventData> getItems() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getItems, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createTypedArrayList(PatientEventData.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getUserId() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getUserId, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getSessionToken() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSessionToken, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getDeviceId() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDeviceId, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getEndpoint() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getEndpoint, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isLoggedIn() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isLoggedIn, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean checkPermission(String item) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(item);
                    mRemote.transact(Stub.TRANSACTION_checkPermission, _data, _reply, 0);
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
        static final int TRANSACTION_start = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_setActive = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_setActiveWithTag = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_isReady = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getVersion = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getNames = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_checkPermissions = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getEntries = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_getItems = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_getUserId = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_getSessionToken = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_getDeviceId = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_getEndpoint = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_isLoggedIn = (IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_checkPermission = (IBinder.FIRST_CALL_TRANSACTION + 16);
    }
}
