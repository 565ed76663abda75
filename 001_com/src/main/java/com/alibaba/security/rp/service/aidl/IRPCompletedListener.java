/*
 * Defines a one-method Binder callback that carries an int result code, with the usual Stub and
 * Proxy pair. The receiving side extends Stub and implements onCompleted. The sending side gets an
 * IRPCompletedListener from asInterface, which returns either that same object in-process or a
 * Proxy that turns the call into a transaction. Both sides must use the same descriptor string and
 * transaction code.
 */
package com.alibaba.security.rp.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRPCompletedListener extends IInterface {

    void onCompleted(int code) throws RemoteException;

    abstract class Stub extends Binder implements IRPCompletedListener {

        public Stub() {
            attachInterface(this, "com.alibaba.security.rp.service.aidl.IRPCompletedListener");
        }

        public static IRPCompletedListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local interface exists only when the binder lives in this process, so the call
            // skips marshalling; otherwise the binder is wrapped in a Proxy.
            IInterface iInterface = obj.queryLocalInterface("com.alibaba.security.rp.service.aidl.IRPCompletedListener");
            if (iInterface != null && (iInterface instanceof IRPCompletedListener)) {
                return (IRPCompletedListener) iInterface;
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.alibaba.security.rp.service.aidl.IRPCompletedListener");
                    return true;
                }
                case TRANSACTION_onCompleted: {
                    // enforceInterface checks the descriptor token written by the Proxy before the
                    // int is read; a mismatch throws instead of dispatching.
                    data.enforceInterface("com.alibaba.security.rp.service.aidl.IRPCompletedListener");
                    onCompleted(data.readInt());
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IRPCompletedListener {

            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onCompleted(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.alibaba.security.rp.service.aidl.IRPCompletedListener");
                    data.writeInt(code);
                    remote.transact(IRPCompletedListener.Stub.TRANSACTION_onCompleted, data, reply, 0);
                    // Flags 0 makes the call synchronous, and readException rethrows on this side
                    // any exception the remote onCompleted reported; the parcels are recycled
                    // whatever happens.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        private static final int TRANSACTION_onCompleted = (IBinder.FIRST_CALL_TRANSACTION);
    }
}
