/*
 * Resolves an INavigator service through DRouter once, on first use, and lets any View open a URL.
 */
package com.tmall.campus.home.store

import android.content.Context
import android.net.Uri
import android.view.View

import com.didi.drouter.api.DRouter
import com.tmall.campus.route.INavigator

val navigator: INavigator? by lazy {
    DRouter.build(INavigator::class.java).service
}

fun View.openUrl(url: String) {
    navigator?.openPage(context, Uri.parse(url))
}
