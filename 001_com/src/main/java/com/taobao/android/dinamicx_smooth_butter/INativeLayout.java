/*
 * Contract for a view in a flattened hierarchy that holds its widget node and exposes a flatten
 * holder. It builds layout params from a node, and those same params are later refreshed from a
 * node through updateLayoutParams.
 */
package com.taobao.android.dinamicx_smooth_butter;

import android.view.ViewGroup;

import com.taobao.android.dinamicx.FlattenHolder;
import com.taobao.android.dinamicx.widget.DXWidgetNode;

public interface INativeLayout {

    //给平铺结构下的view添加widgetNode
    void setWidgetNode(DXWidgetNode widgetNode);

    //获取view对应的widgetNode
    DXWidgetNode getWidgetNode();

    //用于给平铺结构下的View更新属性值
    boolean updateLayoutParams(ViewGroup.LayoutParams layoutParams, DXWidgetNode widgetNode);
    //用于给平铺结构下的获取layoutParams,这个layoutParams会在updateLayoutParams()中被更新
    ViewGroup.LayoutParams generateLayoutParams(DXWidgetNode widgetNode);

    FlattenHolder getFlattenHolder();

}
