/*
 * Click handler that opens the error's action as a URI through the DRouter-resolved INavigator,
 * using the clicked view's context.
 */
package com.tmall.campus.messager.chat

import android.net.Uri
import android.view.View
import com.didi.drouter.api.DRouter
import com.tmall.campus.messager.chat.bean.ErrorMessageInfo
import com.tmall.campus.route.INavigator

internal class UpdateFailReasonTextLambda(
    private val errorInfo: ErrorMessageInfo
) : (View) -> Unit {
    override fun invoke(it: View) {
        // A null action makes the click do nothing.
        val action = errorInfo.action ?: return
        // If no INavigator service resolves, nothing opens.
        DRouter.build(INavigator::class.java).service?.openPage(it.context, Uri.parse(action))
    }
}
