// Stand-in for the real-person verification (RP) SDK's service task for verifyWithService: hands
// the result to the caller's completion listener over its binder, as VerifyTask does.
package sdk.security.internal.rp.service;

import android.os.IInterface;

import com.alibaba.security.rp.RPSDK;

public class VerifyWithServiceTask implements RPSDK.RPCompletedListener {
    private final IInterface service;
    private final IInterface listener;

    public VerifyWithServiceTask(IInterface service, IInterface listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public void onAuditResult(int audit, String code) {
        VerifyTask.complete(listener, audit);
    }
}
