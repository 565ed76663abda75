/*
 * Bridges Weex page navigation to the app router: push reads a target url from the JSON options
 * and opens it through the routed navigator, while pop simply finishes the hosting activity.
 */
package com.tmall.campus.weex2

import android.app.Activity
import android.content.Context
import androidx.core.net.toUri

import com.alibaba.fastjson.JSON
import com.didi.drouter.api.DRouter
import com.taobao.android.weex_framework.IMUSActivityNav
import com.taobao.android.weex_framework.MUSInstance
import com.tmall.campus.route.INavigator

class NavAdapter : IMUSActivityNav {

    var navigator: INavigator? = DRouter.build(INavigator::class.java).service

    override fun push(
        context: Context?,
        instance: MUSInstance?,
        options: String?
    ): Boolean {
        try {
            // An options string such as {"url":"  "} yields false, as does any exception thrown
            // while parsing or opening the page.
            val url = JSON.parseObject(options).getString("url")
            if (url?.isNotBlank() == true) {
                navigator?.openPage(context, url.toUri())
                return true
            }
        } catch (e: Exception) {
            return false
        }
        return false
    }

    override fun pop(context: Context?, instance: MUSInstance?, options: String?): Boolean {
        (context as? Activity)?.finish()
        // Reports success even when context is not an Activity and nothing is closed.
        return true
    }
}
