/*
 * Lets callers supply their own install dialog and listeners, which
 * DefaultInstallDialogFactory.show displays and wires up.
 */
package com.alibaba.android.split.ui;

import android.app.Dialog;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnShowListener;

/**
 * 文件描述：安装对话框工厂，用于自定义dialog样式
 *
 */
public interface IInstallDialogFactory {
    /**
     * @return 实现类需要创建一个满足需求的dialog
     */
    public Dialog createDialog();

    /**
     * show calls these getters each time an event fires, and a null return skips that callback.
     */
    public OnCancelListener getOnCancelListener();

    public OnShowListener getOnShowListener();

    public OnDismissListener getOnDismissListener();
}
