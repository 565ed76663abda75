/*
 * Names the two kernel kinds that a WebViewHolder can be built with.
 */
package com.tmall.campus.webview

enum class WebkitType {
    UC, CHROMIUM
}
