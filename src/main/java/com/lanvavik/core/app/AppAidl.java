/*
 * Binder interface with three calls that look up, remove and register named IBinder services, in
 * the standard AIDL shape. Callers wrap a raw IBinder with Stub.asInterface. In the same process
 * they get the local Stub. Otherwise they get a Proxy that writes the interface token and
 * arguments into a Parcel, transacts, and reads back any exception and result. On the serving
 * side, Stub.onTransact checks the token, unpacks the arguments in the same order and calls the
 * concrete implementation, so argument order and transaction codes must match on both sides.
 */
package com.lanvavik.core.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AppAidl extends IInterface {
    IBinder getService(String name) throws RemoteException;
    void removeService(String name) throws RemoteException;
    void addService(String name, IBinder binder, boolean setProcessBinder) throws RemoteException;
    abstract class Stub extends Binder implements AppAidl {
        private static class Proxy implements AppAidl {
            private IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            public IBinder asBinder() {
                return remote;
            }

            @Override
            public IBinder getService(String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IBinder _result;
                try {
                    _data.writeInterfaceToken("com.lanvavik.core.app.AppAidl");
                    _data.writeString(name);
                    remote.transact(Stub.TRANSACTION_getService, _data, _reply, 0);
                    // Rethrows an exception that the remote side reported through writeException,
                    // before any result is read.
                    _reply.readException();
                    _result = _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void removeService(String name) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lanvavik.core.app.AppAidl");
                    _data.writeString(name);
                    remote.transact(Stub.TRANSACTION_removeService, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addService(String name, IBinder binder, boolean setProcessBinder) throws
                RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.lanvavik.core.app.AppAidl");
                    _data.writeString(name);
                    _data.writeStrongBinder(binder);
                    // The boolean travels as an int, 1 or 0, and onTransact turns any nonzero
                    // value back into true.
                    _data.writeInt(setProcessBinder ? 1 : 0);
                    remote.transact(Stub.TRANSACTION_addService, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }

        /**
         * A null binder gives null. If the binder's process holds a local AppAidl under this
         * descriptor, it is returned directly and no parceling happens; otherwise a Proxy wraps
         * the binder.
         */
        public static AppAidl asInterface(IBinder obj) {
            AppAidl _result;
            if (obj == null) {
                _result = null;
            } else {
                IInterface _iin = obj.queryLocalInterface("com.lanvavik.core.app.AppAidl");
                if ((_iin == null) || !(_iin instanceof AppAidl)) {
                    _result = new AppAidl.Stub.Proxy(obj);
                } else {
                    _result = (AppAidl) _iin;
                }
            }
            return _result;
        }

        @SuppressWarnings("unused")
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws
            RemoteException {
            switch (code) {
                // Answers descriptor queries with the same string the proxy writes as its token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.lanvavik.core.app.AppAidl");
                    return true;
                }
                case TRANSACTION_getService: {
                    // enforceInterface throws SecurityException when the token differs, so a
                    // parcel meant for another interface is rejected before any field is read.
                    data.enforceInterface("com.lanvavik.core.app.AppAidl");
                    String _arg0 = data.readString();
                    IBinder _result = getService(_arg0);
                    reply.writeNoException();
                    reply.writeStrongBinder(_result);
                }
                return true;
                case TRANSACTION_removeService: {
                    data.enforceInterface("com.lanvavik.core.app.AppAidl");
                    String _arg0 = data.readString();
                    removeService(_arg0);
                    reply.writeNoException();
                }
                return true;
                case TRANSACTION_addService: {
                    data.enforceInterface("com.lanvavik.core.app.AppAidl");
                    String _arg0 = data.readString();
                    IBinder _arg1 = data.readStrongBinder();
                    boolean _arg2 = data.readInt() != 0;
                    addService(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                }
                return true;
                // Codes not listed here go to Binder's own handling.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, and reordering them breaks peers built
         * against the old order.
         */
        static final int TRANSACTION_getService = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_removeService = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_addService = (IBinder.FIRST_CALL_TRANSACTION + 2);
    }
}
