/*
 * Extends the DinamicX text node so that a template attribute can carry HTML markup. The markup is
 * parsed into styled text and set on the node. Every other attribute, lifecycle step and event
 * goes straight to the inherited text-node behaviour, which is what each override here calls.
 */
package com.alibaba.android.widget;

import android.content.Context;
import android.text.Html;
import android.view.View;

import com.taobao.android.dinamicx.widget.DXTextViewWidgetNode;
import com.taobao.android.dinamicx.widget.DXWidgetNode;
import com.taobao.android.dinamicx.widget.IDXBuilderWidgetNode;

/**
 * description:
 * 可以显示html文本
 */
public class DXHaloHtmlViewWidgetNode extends DXTextViewWidgetNode {
    /**
     * Attribute keys compared in onSetStringAttribute. Only the first one is checked in this
     * class; the second is declared but not read here.
     */
    public static final long DXHALOHTMLVIEW_HTMLTEXT = 3234380036921181282L;
    public static final long DXHALOHTMLVIEW_HALOHTMLVIEW = 7021935364608586944L;

    public String htmlText;

    @Override
    public DXWidgetNode build(Object tag) {
        return new DXHaloHtmlViewWidgetNode();
    }

    @Override
    public void onClone(DXWidgetNode oldWidgetNode, boolean isClone) {
        // The instanceof test also rejects null, so a null source or a node of another type copies
        // nothing and leaves this node as it was.
        if (oldWidgetNode != null && oldWidgetNode instanceof DXHaloHtmlViewWidgetNode) {
            super.onClone(oldWidgetNode, isClone);
        }
    }

    @Override
    public View onCreateView(Context context) {
        return super.onCreateView(context);
    }

    @Override
    public void onRenderView(Context context, View view) {
        super.onRenderView(context, view);
    }

    @Override
    public void onBindEvent(Context context, View view, long eventId) {
        super.onBindEvent(context, view, eventId);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSetStringAttribute(long key, String value) {
        // Html.fromHtml turns the markup into styled Spanned text for display. The raw markup
        // string is kept separately in htmlText.
        if (key == DXHALOHTMLVIEW_HTMLTEXT) {
            this.htmlText = value;
            setText(Html.fromHtml(value));
        } else {
            super.onSetStringAttribute(key, value);
        }
    }

    public static class Builder implements IDXBuilderWidgetNode {
        @Override
        public DXWidgetNode build(Object tag) {
            return new DXHaloHtmlViewWidgetNode();
        }
    }
}
