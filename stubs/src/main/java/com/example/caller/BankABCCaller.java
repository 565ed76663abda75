// Stand-in for the ABC bank payment SDK (only the web open-API uses it):
// the bank app counts as available only when it is installed; a payment hand-off opens the bank app
// if present and otherwise does nothing (no payment is made here).
package com.example.caller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class BankABCCaller {
    public static final String BANK_ABC_PACKAGE = "com.android.bankabc";

    public static boolean isBankABCAvaiable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(BANK_ABC_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startBankABC(Activity activity, String callerPackage, String callerActivity, String method, String token) {
        if (activity == null || !isBankABCAvaiable(activity)) {
            return;
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(BANK_ABC_PACKAGE);
        if (intent == null) {
            return;
        }
        intent.putExtra("callbackPackageName", callerPackage);
        intent.putExtra("callbackClassName", callerActivity);
        intent.putExtra("method", method);
        intent.putExtra("tokenID", token);
        activity.startActivity(intent);
    }
}
