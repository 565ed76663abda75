// Stand-in for the real-person verification (RP) SDK. No verification server is reachable here and
// the check stays in force: a verification never passes; it ends, on the main thread, as not done
// (AUDIT_NOT, code "-1", as when the user leaves), or as AUDIT_EXCEPTION without a context.
package com.alibaba.security.rp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RPSDK {
    public static final int AUDIT_EXCEPTION = -2;
    public static final int AUDIT_NOT = -1;
    public static final int AUDIT_PASS = 1;
    public static final int AUDIT_FAIL = 2;

    public interface RPCompletedListener {
        void onAuditResult(int audit, String code);
    }

    public static Context context;

    public static void verify(String verifyToken, RPCompletedListener listener) {
        verifyWithContext(verifyToken, context, listener);
    }

    public static void verifyWithContext(String verifyToken, Context ctx, RPCompletedListener listener) {
        if (listener == null) {
            return;
        }
        final int audit = ctx == null || verifyToken == null || verifyToken.isEmpty() ? AUDIT_EXCEPTION : AUDIT_NOT;
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuditResult(audit, "-1"));
    }
}
