/*
 * Registers as the DRouter INavigator service, forwarding each openPage call with its context and
 * uri to Navigator.
 */
package com.tmall.campus.bizwebview.plugin

import android.content.Context
import android.net.Uri
import com.didi.drouter.annotation.Service
import com.tmall.campus.route.INavigator

@Service(function = [INavigator::class])
class NavigatorService : INavigator {
    override fun openPage(context: Context?, uri: Uri) {
        Navigator.openPage(context, uri)
    }
}
