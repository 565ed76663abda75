/*
 * Wraps the settings of exactly one web engine, either the platform WebSettings or the UC
 * WebSettings, depending on which constructor was used, and leaves the other field null. Every
 * setter writes the value to whichever settings object is present, so callers can configure a page
 * without knowing which engine backs it. If both fields are non-null the platform settings win,
 * and if both are null each setter does nothing.
 */
package com.tmall.campus.webview.holder

import android.annotation.SuppressLint
import android.webkit.WebSettings

class WebSettingsHolder {
    @JvmField
    var webSettings: WebSettings?
    @JvmField
    var ucWebSettings: com.uc.webview.export.WebSettings?

    constructor(webSettings: WebSettings) {
        this.webSettings = webSettings
        this.ucWebSettings = null
    }

    constructor(ucWebSettings: com.uc.webview.export.WebSettings) {
        this.ucWebSettings = ucWebSettings
        this.webSettings = null
    }

    /**
     * The lint suppression only silences the warning about enabling JavaScript; the value is
     * applied to whichever engine's settings exist.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun setJavaScriptEnabled(enable: Boolean) {
        if (webSettings != null) {
            webSettings?.javaScriptEnabled = enable
        } else if (ucWebSettings != null) {
            ucWebSettings?.javaScriptEnabled = enable
        }
    }

    fun setSupportZoom(isSupport: Boolean) {
        if (webSettings != null) {
            webSettings?.setSupportZoom(isSupport)
        } else if (ucWebSettings != null) {
            ucWebSettings?.setSupportZoom(isSupport)
        }
    }

    fun setBuiltInZoomControls(enable: Boolean) {
        if (webSettings != null) {
            webSettings?.builtInZoomControls = enable
        } else if (ucWebSettings != null) {
            ucWebSettings?.builtInZoomControls = enable
        }
    }

    fun setMediaPlaybackRequiresUserGesture(enable: Boolean) {
        if (webSettings != null) {
            webSettings?.mediaPlaybackRequiresUserGesture = enable
        } else if (ucWebSettings != null) {
            ucWebSettings?.mediaPlaybackRequiresUserGesture = enable
        }
    }

    fun setUserAgentString(userAgent: String) {
        if (webSettings != null) {
            webSettings?.userAgentString = userAgent
        } else if (ucWebSettings != null) {
            ucWebSettings?.userAgentString = userAgent
        }
    }

    /**
     * Forwarded as given; any effect depends on the wrapped engine's support for app cache.
     */
    fun setAppCacheEnabled(flag: Boolean) {
        if (webSettings != null) {
            webSettings?.setAppCacheEnabled(flag)
        } else if (ucWebSettings != null) {
            ucWebSettings?.setAppCacheEnabled(flag)
        }
    }

    fun setAppCachePath(cachePath: String) {
        if (webSettings != null) {
            webSettings?.setAppCachePath(cachePath)
        } else if (ucWebSettings != null) {
            ucWebSettings?.setAppCachePath(cachePath)
        }
    }

    /**
     * useWideViewPort and loadWithOverviewMode are often set together so a page laid out for a
     * wide viewport is zoomed out to fit the screen.
     */
    fun useWideViewPort(use: Boolean) {
        if (webSettings != null) {
            webSettings?.setUseWideViewPort(use)
        } else if (ucWebSettings != null) {
            ucWebSettings?.setUseWideViewPort(use)
        }
    }

    fun loadWithOverviewMode(enabled: Boolean) {
        if (webSettings != null) {
            webSettings?.setLoadWithOverviewMode(enabled)
        } else if (ucWebSettings != null) {
            ucWebSettings?.setLoadWithOverviewMode(enabled)
        }
    }

}
