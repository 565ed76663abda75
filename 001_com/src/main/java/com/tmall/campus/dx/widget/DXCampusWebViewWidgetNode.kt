/*
 * Holds DinamicX template attributes for a web-view widget and loads its URL into the created
 * view. The framework passes attributes in by Long key through the onSet*Attribute overrides, and
 * any key not matched here goes to the superclass. onCreateView gets the view from WebViewFactory,
 * and onRenderView later loads the stored url when that view is a WebViewHolder. onClone copies
 * the four fields so a copied node renders the same page.
 */
package com.tmall.campus.dx.widget

import android.content.Context
import android.view.View

import com.alibaba.fastjson.JSONObject
import com.taobao.android.dinamicx.widget.DXWidgetNode
import com.taobao.android.dinamicx.widget.IDXBuilderWidgetNode
import com.tmall.campus.webview.WebViewFactory
import com.tmall.campus.webview.holder.WebViewHolder

/**
 * WebView
 */
open class DXCampusWebViewWidgetNode : DXWidgetNode() {

    @JvmField
    var enableAutoLoad: Boolean = false
    @JvmField
    var enableInterceptTopScroll_Android: Boolean = false
    @JvmField
    var scrollControlConfig: JSONObject? = null
    @JvmField
    var url: String? = null

    override fun onSetIntAttribute(key: Long, attr: Int) {
        when (key) {
            DXCAMPUSWEBVIEW_ENABLEAUTOLOAD -> {
                // Any non-zero int counts as true: 1 or -1 enables the flag, and only 0 disables
                // it.
                enableAutoLoad = attr != 0
            }
            DXCAMPUSWEBVIEW_ENABLEINTERCEPTTOPSCROLL_ANDROID -> {
                enableInterceptTopScroll_Android = attr != 0
            }
            else -> {
                super.onSetIntAttribute(key, attr)
            }
        }
    }

    override fun onSetStringAttribute(key: Long, attr: String) {
        when (key) {
            DXCAMPUSWEBVIEW_URL -> {
                url = attr
            }
            else -> {
                super.onSetStringAttribute(key, attr)
            }
        }
    }

    override fun onSetMapAttribute(key: Long, attr: JSONObject) {
        when (key) {
            DXCAMPUSWEBVIEW_SCROLLCONTROLCONFIG -> {
                // The map reference is stored as passed in, and onClone later shares that same
                // reference.
                scrollControlConfig = attr
            }
            else -> {
                super.onSetMapAttribute(key, attr)
            }
        }
    }

    override fun onRenderView(context: Context, view: View?) {
        super.onRenderView(context, view)
        var viewHolder = view;

        // Only a WebViewHolder gets the URL, so any other view or a null view is left as is. url
        // can still be null here if the template never set it.
        if (viewHolder is WebViewHolder) {
            viewHolder.loadUrl(url)
        }
    }

    override fun onCreateView(context: Context): View {

        // onRenderView only loads a URL when this returned view is a WebViewHolder.
        return  WebViewFactory.genWebView(context)
    }

    override fun onBindEvent(context: Context, weakView: View, eventId: Long) {
        super.onBindEvent(context, weakView, eventId)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onClone(widgetNode: DXWidgetNode, deepClone: Boolean) {
        // A source of any other node type is ignored entirely, including the superclass's own
        // clone step.
        if (widgetNode !is DXCampusWebViewWidgetNode) {
            return
        }
        super.onClone(widgetNode, deepClone)
        enableAutoLoad = widgetNode.enableAutoLoad
        enableInterceptTopScroll_Android = widgetNode.enableInterceptTopScroll_Android
        // The config map is shared between the two nodes, not copied.
        scrollControlConfig = widgetNode.scrollControlConfig
        url = widgetNode.url
    }

    class Builder : IDXBuilderWidgetNode {
        override fun build(param: Any?): DXWidgetNode {
            return DXCampusWebViewWidgetNode()
        }
    }

    /**
     * Returns a plain parent-type node. Subclasses override this so they build their own type.
     */
    override fun build(param: Any?): DXWidgetNode {
        return DXCampusWebViewWidgetNode()
    }

    companion object {
        const val DXCAMPUSWEBVIEW_ENABLEAUTOLOAD: Long = 2009636492692303246
        const val DXCAMPUSWEBVIEW_ENABLEINTERCEPTTOPSCROLL_ANDROID: Long = -3398419110731210258
        const val DXCAMPUSWEBVIEW_SCROLLCONTROLCONFIG: Long = 1689985387858694873
        const val DXCAMPUSWEBVIEW_URL: Long = 528128262
        const val DXCAMPUSWEBVIEW_CAMPUSWEBVIEW: Long = -2376990869919260625
        const val DXCAMPUSWEBVIEW_ONWEBEVENT: Long = 8869008963330847239
        const val DXCAMPUSWEBVIEW_ONSCROLL: Long = 5288751146867425108
    }
}
