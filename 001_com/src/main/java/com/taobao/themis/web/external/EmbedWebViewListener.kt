/*
 * Embedded web view page-start, page-finish and title callbacks, all defaulting to no-ops.
 */
package com.taobao.themis.web.external

import android.graphics.Bitmap

open class EmbedWebViewListener {

    open fun onPageStart(url: String, favicon: Bitmap) {

    }

    open fun onPageFinish(url: String) {

    }

    open fun onReceiveTitle(title: String) {

    }
}
