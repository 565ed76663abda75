/*
 * A DinamicX widget node that keeps the parent web-view node's behaviour unchanged, since every
 * lifecycle override defers to the superclass. Attributes, view creation and URL loading therefore
 * come from DXCampusWebViewWidgetNode. Both the nested Builder and the instance build method
 * return a fresh instance of this subclass, so nodes built either way keep this type.
 */
package com.tmall.campus.dx.widget

import android.content.Context
import android.view.View

import com.taobao.android.dinamicx.widget.DXWidgetNode
import com.taobao.android.dinamicx.widget.IDXBuilderWidgetNode

/**
 * AIAnswerWebView
 */
class DXCampusAIAnswerWebViewWidgetNode : DXCampusWebViewWidgetNode() {

    override fun onCreateView(context: Context): View {
        return super.onCreateView(context)
    }

    override fun onRenderView(context: Context, view: View?) {
        super.onRenderView(context, view)
    }

    override fun onBindEvent(context: Context, weakView: View, eventId: Long) {
        super.onBindEvent(context, weakView, eventId)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Factory registered with the framework. It ignores param and returns a new, unconfigured
     * node.
     */
    class Builder : IDXBuilderWidgetNode {
        override fun build(param: Any?): DXWidgetNode {
            return DXCampusAIAnswerWebViewWidgetNode()
        }
    }

    override fun build(param: Any?): DXWidgetNode {
        return DXCampusAIAnswerWebViewWidgetNode()
    }

    companion object {
        const val DXCAMPUSAIANSWERWEBVIEW_CAMPUSAIANSWERWEBVIEW: Long = -9061964387988793551
    }
}
