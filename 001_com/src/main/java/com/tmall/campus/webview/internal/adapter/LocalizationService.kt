/*
 * Gives WindVane's localization hook no strings, because every key lookup returns null.
 */
package com.tmall.campus.webview.internal.adapter

import android.taobao.windvane.export.adapter.ILocalizationService

class LocalizationService : ILocalizationService {

    override fun getLocalizedString(key: String): String? {
        return null
    }
}
