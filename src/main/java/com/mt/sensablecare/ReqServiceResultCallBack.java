/*
 * Defines a two-method callback that crosses processes over Binder. Stub is the receiving side,
 * which the receiving process subclasses to implement onServiceResponse and onServiceResponseCode.
 * Proxy is the sending side, which packs each call into a Parcel and sends it to the remote
 * Binder. Both sides must agree on DESCRIPTOR and the two transaction codes, since each call
 * carries them and the receiver checks them before dispatching.
 */
package com.mt.sensablecare;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ReqServiceResultCallBack extends IInterface {
    public void onServiceResponse() throws RemoteException;

    public void onServiceResponseCode(int code) throws RemoteException;

    public static abstract class Stub extends Binder implements ReqServiceResultCallBack {
        /**
         * Proxy writes this as the interface token and onTransact checks it with enforceInterface;
         * a mismatch makes the receiver reject the call with an exception.
         */
        private static final java.lang.String DESCRIPTOR = "com.mt.sensablecare.ReqServiceResultCallBack";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ReqServiceResultCallBack asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process the Binder hands back this Stub itself, so calls stay direct;
            // otherwise a Proxy wraps the remote Binder.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin == null) || !(iin instanceof ReqServiceResultCallBack))) {
                return new com.mt.sensablecare.ReqServiceResultCallBack.Stub.Proxy(obj);
            }
            return ((ReqServiceResultCallBack) iin);
        }

        @Override
        public boolean onTransact(int code, Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // INTERFACE_TRANSACTION lets callers ask for the descriptor, and unknown codes go to
            // Binder's default handling.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onServiceResponse: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onServiceResponse();
                    // writeNoException tells the proxy the call completed; readException on the
                    // sending side consumes it.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onServiceResponseCode: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // Reads the int that Proxy.onServiceResponseCode wrote right after the token.
                    _arg0 = data.readInt();
                    this.onServiceResponseCode(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ReqServiceResultCallBack {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onServiceResponse() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make a blocking call that waits for the reply. readException
                    // rethrows any exception the receiver reported, and both Parcels are returned
                    // to the pool in finally, even on failure.
                    mRemote.transact(Stub.TRANSACTION_onServiceResponse, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onServiceResponseCode(int code) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    mRemote.transact(Stub.TRANSACTION_onServiceResponseCode, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION and must be identical in both processes, or calls
         * are dispatched to the wrong method or rejected.
         */
        static final int TRANSACTION_onServiceResponse = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onServiceResponseCode = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }
}
