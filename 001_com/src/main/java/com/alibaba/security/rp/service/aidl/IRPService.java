/*
 * Defines the Binder interface for starting and cancelling verifications by biz code; each call
 * takes an IRPCompletedListener that receives the result code. Stub.onTransact turns incoming
 * transactions back into calls on the implementing service, and Proxy writes the same arguments in
 * the same order. Adding or reordering a parameter therefore means changing both the write
 * sequence and the read sequence. Listeners travel as strong binders and are rebuilt on the
 * receiving side by IRPCompletedListener.Stub.asInterface.
 */
package com.alibaba.security.rp.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRPService extends IInterface {

    void cancel(String bizCode, IRPCompletedListener completedListener) throws RemoteException;

    void verify(String bizCode, String bizId, IRPCompletedListener completedListener) throws RemoteException;

    void verifyWithService(String bizCode, IRPCompletedListener completedListener) throws RemoteException;

    abstract class Stub extends Binder implements IRPService {

        public Stub() {
            attachInterface(this, "com.alibaba.security.rp.service.aidl.IRPService");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION replies with the descriptor. Each other known code first
            // checks the token, then reads its arguments in write order, calls the method and
            // writes a no-exception marker. Unknown codes go to Binder's default handling.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.alibaba.security.rp.service.aidl.IRPService");
                    return true;
                }
                case TRANSACTION_cancel: {
                    data.enforceInterface("com.alibaba.security.rp.service.aidl.IRPService");
                    // A null binder from the Proxy arrives here as null, and asInterface returns
                    // null for it, so implementations can receive a null listener.
                    cancel(data.readString(), IRPCompletedListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_verify: {
                    data.enforceInterface("com.alibaba.security.rp.service.aidl.IRPService");
                    // Reads bizCode and then bizId, matching the Proxy's writes; swapping them
                    // would silently exchange the two values.
                    verify(data.readString(), data.readString(), IRPCompletedListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_verifyWithService: {
                    data.enforceInterface("com.alibaba.security.rp.service.aidl.IRPService");
                    verifyWithService(data.readString(), IRPCompletedListener.Stub.asInterface(data.readStrongBinder()));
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

        private static class Proxy implements IRPService {

            /**
             * Binder that every transaction is sent to; asBinder returns it.
             */
            public IBinder remote;

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void cancel(String bizCode, IRPCompletedListener completedListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.alibaba.security.rp.service.aidl.IRPService");
                    data.writeString(bizCode);
                    // A null listener is sent as a null binder rather than failing.
                    data.writeStrongBinder(completedListener != null ? completedListener.asBinder() : null);
                    remote.transact(IRPService.Stub.TRANSACTION_cancel, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void verify(String bizCode, String bizId, IRPCompletedListener completedListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.alibaba.security.rp.service.aidl.IRPService");
                    data.writeString(bizCode);
                    data.writeString(bizId);
                    data.writeStrongBinder(completedListener != null ? completedListener.asBinder() : null);
                    // The call blocks until the remote side returns, and readException rethrows
                    // any exception it reported; the parcels are recycled in finally.
                    remote.transact(IRPService.Stub.TRANSACTION_verify, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void verifyWithService(String bizCode, IRPCompletedListener completedListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.alibaba.security.rp.service.aidl.IRPService");
                    data.writeString(bizCode);
                    data.writeStrongBinder(completedListener != null ? completedListener.asBinder() : null);
                    remote.transact(IRPService.Stub.TRANSACTION_verifyWithService, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Codes are consecutive from FIRST_CALL_TRANSACTION: cancel is +0, verify is +1 and
         * verifyWithService is +2. A peer built with another numbering would dispatch a call to
         * the wrong method.
         */
        private static final int TRANSACTION_cancel = (IBinder.FIRST_CALL_TRANSACTION);
        private static final int TRANSACTION_verify = (IBinder.FIRST_CALL_TRANSACTION + 1);
        private static final int TRANSACTION_verifyWithService = (IBinder.FIRST_CALL_TRANSACTION + 2);
    }
}
