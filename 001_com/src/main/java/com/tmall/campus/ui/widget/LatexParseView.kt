/*
 * Loads a local index.html from the app's files directory and renders markdown and LaTeX text by
 * calling that page's parseMarkdownContent function. Content passed to parse before the page has
 * finished loading is held, and only the latest text is kept until onPageFinished replays it. When
 * the script returns, its JSON height in CSS pixels is multiplied by the screen density and set as
 * the view's layout height. The view must have layout params before a result comes back.
 */
package com.tmall.campus.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.alibaba.fastjson.JSON
import com.tmall.campus.utils.AppInfo

import java.io.File
import java.net.URLEncoder
import java.util.HashMap

class LatexParseView : WebView {

    /**
     * Read by replace, which applies each key-to-value text substitution in turn, in the HashMap's
     * unspecified order.
     */
    val map = HashMap<String, String>()

    private var pageFinish = false

    private var notShowContent = ""


    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    fun init() {
        // 启用javascript
        settings.javaScriptEnabled = true;
        //启用 LocalStorage
        settings.domStorageEnabled = true;

        //允许访问文件
        settings.allowFileAccess = true;
        //关闭缩放控件
        settings.builtInZoomControls = false;
        //设置HTTPS页面中允许HTTP内容(解决Html中图片不显示的问题)
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

        //自适应屏幕
        settings.loadWithOverviewMode = true;

        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                pageFinish = true
                //加载完毕
                if (notShowContent.isNotEmpty()){
                    parse(notShowContent)
                }
            }
        }

        // When the file does not exist, no page is loaded, pageFinish stays false and parse only
        // stores its content.
        val filePath = "$aiAnswerPath/index.html"

        if (!File(filePath).exists()){
            return
        }

        loadUrl("file://${filePath}")

    }


    /**
     * 解析富文本和Latex
     */
    fun parse(content: String) {
        if (pageFinish) {
            notShowContent = ""
            var validContent = content
            try {
                // Percent-encoding removes backticks, $ and braces, so the text cannot break out
                // of the JS template literal it is placed in. If encoding fails, the raw text is
                // used.
                validContent = URLEncoder.encode(content, "UTF-8")
                // URLEncoder turns spaces into +, and this step makes them %20, the percent form.
                validContent = validContent.replace("+", "%20")
            } catch (e: Exception) {
            }
            evaluateJavascript("javascript: var validContent = `$validContent`; parseMarkdownContent(validContent)") {
                try {
                    val jsonObject = JSON.parseObject(it)
                    // For example, a height of 120 at density 2.75 gives 330 px. A missing height
                    // key or a reply that is not JSON ends up in the catch, and the size stays as
                    // it was.
                    val height = (jsonObject.getInteger("height") * resources.displayMetrics.density).toInt()
                    val params = layoutParams
                    params.height = height
                    layoutParams = params
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        } else {
            notShowContent = content
        }
    }

    private fun replace(content: String): String {
        var str = content
        val iterator = map.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            str = str.replace(next.key, next.value)
        }
        return str
    }

    companion object{
        /**
         * Worked out once, when the companion is first used, from the application's filesDir.
         */
        val aiAnswerPath = AppInfo.application.filesDir.path + "/aiAnswer"
    }
}
