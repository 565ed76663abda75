/*
 * Defines one link in a chain of dialogs, with a dismissed flag.
 */
package com.tmall.campus.ui.widget.dialog

/**
 * Description:  弹窗链拦截器
 */
interface IDialogInterceptor {
    fun intercept(chain: DialogChain)
    var dismissed: Boolean
}
