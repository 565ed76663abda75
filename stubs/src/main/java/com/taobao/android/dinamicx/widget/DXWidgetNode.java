// Stand-in for the DinamicX card renderer: base of a custom widget node: attributes, view creation and rendering.
package com.taobao.android.dinamicx.widget;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

public class DXWidgetNode implements IDXBuilderWidgetNode {
    protected int measuredWidth;
    protected int measuredHeight;

    @Override
    public DXWidgetNode build(Object param) {
        return new DXWidgetNode();
    }

    public void onSetIntAttribute(long key, int attr) {
    }

    public void onSetStringAttribute(long key, String attr) {
    }

    public void onSetMapAttribute(long key, JSONObject attr) {
    }

    public View onCreateView(Context context) {
        return new View(context);
    }

    public void onRenderView(Context context, View view) {
    }

    public void onBindEvent(Context context, View weakView, long eventId) {
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
    }

    public void onClone(DXWidgetNode widgetNode, boolean deepClone) {
    }
}
