// Stand-in for the real-person verification (RP) SDK's service task: hands the result of a
// verification started through the RP service to the caller's completion listener, over the
// listener's binder (interface "com.alibaba.security.rp.service.aidl.IRPCompletedListener",
// first call transaction, one int: the audit result).
package sdk.security.internal.rp.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.util.Log;

import com.alibaba.security.rp.RPSDK;

public class VerifyTask implements RPSDK.RPCompletedListener {
    private final IInterface service;
    private final IInterface listener;

    public VerifyTask(IInterface service, IInterface listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void onAuditResult(int audit, String code) {
        complete(listener, audit);
    }

    static void complete(IInterface listener, int audit) {
        if (listener == null || listener.asBinder() == null) {
            return;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.alibaba.security.rp.service.aidl.IRPCompletedListener");
            data.writeInt(audit);
            listener.asBinder().transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
        } catch (Exception e) {
            Log.w("RPService", "completion listener gone", e);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
