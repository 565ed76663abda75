/*
 * Base strategy that forwards each measure, layout, parse-start, parse-end and pre-child-binding
 * callback to the node's matching butter method, adding no logic of its own. The compatible
 * strategy overrides only measure and layout.
 */
package com.taobao.android.dinamicx_smooth_butter;

import com.taobao.android.dinamicx.widget.DXWidgetNode;
import com.taobao.android.dinamicx.widget.IDXWidgetNodeStrategy;

public class DXButterWidgetNodeStrategy implements IDXWidgetNodeStrategy{

    @Override
    public void measure(DXWidgetNode widgetNode, int widthMeasureSpec, int heightMeasureSpec) {
        widgetNode.measureWithButter(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void layout(DXWidgetNode widgetNode, int l, int t, int r, int b) {
        widgetNode.layoutWithButter(l, t, r, b);
    }

    @Override
    public void beginParser(DXWidgetNode widgetNode, boolean adjustHeight) {
        widgetNode.beginParserWithButter(adjustHeight);
    }

    @Override
    public void endParser(DXWidgetNode widgetNode, boolean adjustHeight) {
        widgetNode.endParserWithButter(adjustHeight);
    }

    @Override
    public void beforeBindChildData(DXWidgetNode widgetNode) {
        widgetNode.beforeBindChildDataWithButter();
    }
}
