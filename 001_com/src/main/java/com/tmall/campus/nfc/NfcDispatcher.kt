/*
 * Process-wide holder for one pending NFC target uri, plus routing helpers. The activity stores a
 * uri on a cold launch; handle(context) later opens it through the INavigator service, clears it,
 * and returns whether a uri was pending.
 */
package com.tmall.campus.nfc

import android.content.Context
import android.net.Uri

import com.didi.drouter.api.DRouter
import com.tmall.campus.route.INavigator
import com.tmall.campus.utils.ActivityStack

object NfcDispatcher {

    var nfcUri: String? = null

    fun setPendingUri(uri: String) {
        nfcUri = uri
    }

    fun handle(context: Context): Boolean {
        nfcUri?.run {
            handle(context, Uri.parse(this))
            nfcUri = null
            return true
        }
        return false
    }

    fun handle(context: Context, uri: Uri) {
        DRouter.build(INavigator::class.java).getService()?.openPage(context, uri)
    }

    /**
     * 只有在第一个 activity 被启动，才能认定为是冷启动
     */
    fun isCoolLaunch(): Boolean {
        return ActivityStack.getActivityCount() == 1
    }

}
