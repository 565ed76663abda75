/*
 * Exposes verification to other components over Binder. onBind hands every client the same
 * IRPService stub, whose methods start an RPSDK verification and report back through the client's
 * IRPCompletedListener, wrapped in a task.
 */
package com.alibaba.security.rp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.security.rp.RPSDK;
import com.alibaba.security.rp.service.aidl.IRPCompletedListener;
import com.alibaba.security.rp.service.aidl.IRPService;

import sdk.security.internal.rp.service.VerifyTask;
import sdk.security.internal.rp.service.VerifyWithServiceTask;

public class RPService extends Service {

    public final IRPService.Stub binder = new IRPService.Stub() {
        @Override
        public void verify(String bizCode, String bizId, IRPCompletedListener completedListener) {
            // RPSDK.context is static, so this service becomes the context for the verification
            // started next; verifyWithService passes the service directly instead.
            RPSDK.context = RPService.this;
            RPSDK.verify(bizCode, new VerifyTask(this, completedListener));
        }

        @Override
        public void verifyWithService(String bizCode, IRPCompletedListener completedListener) {
            RPSDK.verifyWithContext(bizCode, RPService.this, new VerifyWithServiceTask(this, completedListener));
        }

        @Override
        public void cancel(String bizCode, IRPCompletedListener completedListener) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
