/*
 * Shows a cancellable progress dialog while loading and removes it when loading ends.
 * onShowLoading builds the dialog only while mWindow is null, so repeated calls keep a single
 * dialog. onFinishLoading dismisses and clears it, so the next show builds a fresh one.
 */
package com.alibaba.android.status.defaultHandler;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.alibaba.android.R;
import com.alibaba.android.core.CashierPresenter;
import com.alibaba.android.status.Container;
import com.alibaba.android.status.ILoading;

public class LoadingHandler implements ILoading {

    public Container mWindow;

    @Override
    public void onShowLoading(CashierPresenter presenter, final Context context, int code) {
        if(mWindow ==null) {
            mWindow = new Container(context, R.style.Dialog_Status_Container);
            View view = View.inflate(context, R.layout.progressbar_layout, null);
            mWindow.setContentView(view);
            mWindow.initPosition();
            // Cancelling the dialog also finishes the host when the context is an Activity, so the
            // user leaves the screen instead of staying on it with no loader.
            mWindow.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    if(context instanceof Activity) {
                        ((Activity)context).finish();
                    }
                }
            });
            mWindow.show();
        }
    }

    @Override
    public void onFinishLoading(CashierPresenter presenter, Context context, int code) {
        if(mWindow != null) {
            mWindow.dismiss();
            // Clearing the listener drops the callback's hold on the context captured at show
            // time.
            mWindow.setOnCancelListener(null);
            mWindow = null;
        }
    }

}
