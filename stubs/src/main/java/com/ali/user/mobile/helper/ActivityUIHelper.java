// Stand-in for the account login SDK (ali.user): a progress dialog over android.app.ProgressDialog.
package com.ali.user.mobile.helper;

import android.app.Activity;
import android.app.ProgressDialog;

public class ActivityUIHelper implements IDialogHelper {
    private final Activity activity;
    private ProgressDialog dialog;

    public ActivityUIHelper(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void showProgressDialog(Activity activity, String message, boolean cancelable) {
        Activity host = activity != null ? activity : this.activity;
        if (host == null || host.isFinishing()) return;
        dismissProgressDialog();
        dialog = new ProgressDialog(host);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    @Override
    public void dismissProgressDialog() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
            dialog = null;
        }
    }
}
