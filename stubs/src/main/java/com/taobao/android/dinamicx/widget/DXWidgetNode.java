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

    // The widget tree a template renders into: a node's user id and its children.
    private String userId;
    private final java.util.List<DXWidgetNode> children = new java.util.ArrayList<>();

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void addChild(DXWidgetNode child) {
        if (child != null) {
            children.add(child);
        }
    }

    /** This node or the first node below it (depth first) with the user id; null when none has it. */
    public DXWidgetNode queryWidgetNodeByUserId(String id) {
        if (id == null) {
            return null;
        }
        if (id.equals(userId)) {
            return this;
        }
        for (DXWidgetNode child : children) {
            DXWidgetNode found = child.queryWidgetNodeByUserId(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
