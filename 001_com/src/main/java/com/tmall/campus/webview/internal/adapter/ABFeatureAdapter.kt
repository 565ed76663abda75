/*
 * Answers WindVane's feature-switch queries by reporting every feature and business switch as off.
 */
package com.tmall.campus.webview.internal.adapter

import android.content.Context
import android.taobao.windvane.export.adapter.IABFeatureAdapter

class ABFeatureAdapter : IABFeatureAdapter {

    override fun isFeatureOpened(context: Context, name: String): Boolean = false

    override fun isBizOpen(context: Context, bizName: String): Boolean = false
}
