/*
 * Holds an ability name, an action and an options string, all nullable.
 */
package com.tmall.campus.webview.mtop

import androidx.annotation.Keep

@Keep
data class MegaJsbInfo(
    var ability: String?,
    var action: String?,
    var options: String?
)
