/*
 * Web page activity for the "/web/open" route that extends the base WebViewActivity: it sends a
 * cancel event on back, skips screenshot detection on the feedback page, and turns page tracking
 * off.
 */
package com.tmall.campus.bizwebview.ui

import com.didi.drouter.annotation.Router
import com.tmall.campus.route.LocalUrlConfig
import com.tmall.campus.webview.base.WebViewActivity
import com.tmall.campus.webview.event.StandardEventDispatcher

@Router(path = "/web/open")
class CampusWebActivity : WebViewActivity() {
    override fun onBackPressed() {
        super.onBackPressed()
        // The event is sent only when the launching intent carried a "cancelEvent" extra, and only
        // after the base back handling has run.
        intent.getStringExtra("cancelEvent")?.let {
            StandardEventDispatcher.sendWebCancelEvent(it)
        }
    }

    // The feedback page is excluded from screenshot detection
    override fun needDetectScreenshot(): Boolean {
        // With a null url the safe call yields null, and null != true is true, so the base result
        // decides.
        return super.needDetectScreenshot() && url?.contains(LocalUrlConfig.getFeedbackUrl()) != true
    }

    override fun isUTPageTrackEnabled(): Boolean = false
}
