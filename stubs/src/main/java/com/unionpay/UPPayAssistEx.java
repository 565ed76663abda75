// Stand-in for the UnionPay SDK's UPPayAssistEx. No UnionPay wallet is installed here:
// checkWalletInstalled answers false, and startPay answers the caller's activity with a cancelled
// result (extra "pay_result" = "cancel") through onActivityResult, as the SDK does after a cancel.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {
    public static final int REQUEST_CODE = 10;

    public static boolean checkWalletInstalled(Context context, String mode, String merId) {
        return false;
    }

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        if (!(context instanceof Activity)) {
            return -1;
        }
        final Activity activity = (Activity) context;
        final Intent data = new Intent();
        data.putExtra("pay_result", "cancel");
        data.putExtra("result_data", "");
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                m.setAccessible(true);
                m.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
            } catch (Exception ignored) {
                // the activity is gone: nothing to answer
            }
        });
        return 0;
    }
}
