/*
 * Shows a web page inside the app under a title bar. It reads a URL and a title from the launching
 * intent and strips 《 and 》 from the title. It loads the URL into a WebView whose client keeps
 * http and https navigation inside the same view.
 */
package com.tmall.campus.permission

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.tmall.campus.ui.widget.CampusTitleBar

class PrivacyWebActivity : AppCompatActivity() {
    companion object {
        const val KEY_URL = "url"
        const val KEY_TITLE = "title"
    }

    /**
     * Both views are looked up lazily, so they must not be read before setContentView has run in
     * onCreate.
     */
    private val webView: WebView by lazy {
        findViewById(R.id.web_container)
    }
    private val titleBar: CampusTitleBar by lazy {
        findViewById(R.id.title_bar)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.privacy_webview)
        val url = intent.getStringExtra(KEY_URL)
        val title = intent.getStringExtra(KEY_TITLE)
        if (title != null) {
            // Example: a title of "《Terms》" is shown as "Terms".
            titleBar.setTitle(title.replace("《", "").replace("》", ""))
        }
        titleBar.setOnLeftClickListener {
            finish()
        }
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.builtInZoomControls = false
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        webView.settings.loadWithOverviewMode = true
        webView.webViewClient = object : WebViewClient() {
            // Returning true for every request stops the WebView from handling navigation itself.
            // http and https links are reloaded in this view, and any other scheme is dropped
            // without opening anything.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if (request?.url?.scheme == "http" || request?.url?.scheme == "https") {
                    webView.loadUrl(request.url.toString())
                }
                return true
            }
        }
        // With no url extra the page stays blank.
        if (url != null) {
            webView.loadUrl(url)
        }
    }
}
