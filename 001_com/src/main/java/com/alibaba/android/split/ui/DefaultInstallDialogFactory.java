/*
 * Builds and shows one modal progress dialog at a time, tracked in static state shared by all
 * factories. show asks a factory for a dialog and drops it when the owner activity is missing or
 * finishing. It then wraps the factory's listeners so that dismissing also clears the showing
 * flag, and displays the dialog. dismiss closes whichever dialog is current. This class's
 * createDialog builds a 96dp square dialog holding DefaultProgress that can be cancelled by back
 * or by an outside touch.
 */
package com.alibaba.android.split.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.example.split_api.R;

/**
 * 文件描述：默认的安装对话框工厂，显示一个加载进度对话框
 *
 */
public class DefaultInstallDialogFactory implements IInstallDialogFactory {
    /**
     * Shared by every factory, so while one dialog is up, any other show call returns immediately.
     * It is cleared by the dismiss wrapper or by a failed dismiss.
     */
    public static boolean showing;
    /**
     * Assigned before the owner checks in show, so a dialog that is rejected there still becomes
     * current while showing stays false.
     */
    public static Dialog currentDialog;
    public OnCancelListener onCancelListener;
    public OnShowListener onShowListener;
    public OnDismissListener onDismissListener;
    public Activity activity;

    @Override
    public OnCancelListener getOnCancelListener() {
        return onCancelListener;
    }

    @Override
    public OnShowListener getOnShowListener() {
        return onShowListener;
    }

    @Override
    public OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }

    public DefaultInstallDialogFactory(@NonNull Activity activity) {
        this(activity, null, null, null);
    }

    public DefaultInstallDialogFactory(@NonNull Activity activity,
        OnCancelListener cancelListener,
        OnDismissListener dismissListener,
        OnShowListener showListener) {
        this.activity = activity;
        this.onCancelListener = cancelListener;
        this.onDismissListener = dismissListener;
        this.onShowListener = showListener;
    }

    public static void show(final IInstallDialogFactory factory) {
        if (showing) {
            return;
        }
        if (null == factory) {
            return;
        }
        currentDialog = factory.createDialog();
        if (null == currentDialog) {
            return;
        }
        Activity ownerActivity = currentDialog.getOwnerActivity();
        // A dialog created without setOwnerActivity is never shown, so custom factories must set
        // an owner.
        if (ownerActivity == null || ownerActivity.isFinishing()) {
            return;
        }

        // The factory's getters are called when each event fires, not when the dialog is wired, so
        // a listener assigned later is still used.
        currentDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the flag here is what lets the next show proceed once the user
                // dismisses the dialog.
                showing = false;
                if (factory.getOnDismissListener() != null) {
                    factory.getOnDismissListener().onDismiss(dialog);
                }
            }
        });
        currentDialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (factory.getOnCancelListener() != null) {
                    factory.getOnCancelListener().onCancel(dialog);
                }
            }
        });
        currentDialog.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (factory.getOnShowListener() != null) {
                    factory.getOnShowListener().onShow(dialog);
                }
            }
        });
        // The activity can start finishing between the earlier check and this point, so it is
        // checked again. A dialog that is already showing is not shown twice.
        if (currentDialog != null && !ownerActivity.isFinishing() && !currentDialog.isShowing()) {
            // An exception from show is swallowed, and showing stays false so that a later call
            // can try again.
            try {
                currentDialog.show();
                showing = true;
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Dismiss默认样式对话框
     */
    public static void dismiss() {

        // A dialog that is current but not showing is left in place, and the showing flag is not
        // changed.
        if (currentDialog != null) {
            Activity ownerActivity = currentDialog.getOwnerActivity();
            // Without an owner, currentDialog is kept and is not dismissed here.
            if (ownerActivity == null) {
                return;
            }

            try {
                if (currentDialog.isShowing()) {
                    currentDialog.dismiss();
                    currentDialog = null;
                }
            } catch (Throwable e) {
                // After a failed dismiss, both fields are reset so that show is not blocked for
                // good.
                currentDialog = null;
                showing = false;
            }
        }
    }

    @Override
    public Dialog createDialog() {
        // Returning null makes show stop without touching any listener.
        if (activity.isFinishing()) {
            return null;
        }
        Dialog dialog = new Dialog(activity, R.style.feature_default_dialog);
        dialog.setOwnerActivity(activity);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        DefaultProgress progress = new DefaultProgress(activity);
        // Converts 96dp to pixels. For example, a display density of 3.0 gives 288 px on each
        // side.
        int size = (int)(96 * activity.getResources().getDisplayMetrics().density);
        dialog.setContentView(progress, new ViewGroup.LayoutParams(size, size));
        return dialog;
    }
}
