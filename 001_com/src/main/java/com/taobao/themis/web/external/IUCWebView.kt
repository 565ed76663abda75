/*
 * Exposes web view content height, its core View and gesture listener registration.
 */
package com.taobao.themis.web.external

import android.view.View

interface IUCWebView {

    fun getContentHeight(): Int

    fun getCoreView(): View

    fun registerGestureListener(listener: WebGestureEventListener)

}
