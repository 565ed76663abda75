// Stand-in for the account login SDK (ali.user): progress dialogs of the login screens.
package com.ali.user.mobile.helper;

import android.app.Activity;

public interface IDialogHelper {
    void showProgressDialog(Activity activity, String message, boolean cancelable);

    void dismissProgressDialog();
}
