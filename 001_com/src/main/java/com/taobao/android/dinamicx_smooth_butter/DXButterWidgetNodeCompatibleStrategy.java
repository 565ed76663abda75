/*
 * Measures and lays out through the node's native view when one exists, and falls back to the
 * inherited butter paths otherwise. Parser and child-binding hooks are inherited unchanged from
 * the butter strategy.
 */
package com.taobao.android.dinamicx_smooth_butter;

import android.view.View;

import com.taobao.android.dinamicx.widget.DXLayout;
import com.taobao.android.dinamicx.widget.DXWidgetNode;

public class DXButterWidgetNodeCompatibleStrategy extends DXButterWidgetNodeStrategy{

    @Override
    public void measure(DXWidgetNode widgetNode, int widthMeasureSpec, int heightMeasureSpec) {
        View nativeView = widgetNode.getNativeView();
        // A layout node with a native view is measured natively only, with the caller's original
        // specs, and the butter measure is skipped.
        if (widgetNode instanceof DXLayout) {
            if (nativeView != null) {
                //容器类，使用原生的measure
                nativeView.measure(widthMeasureSpec, heightMeasureSpec);
            }else {
                widgetNode.measureWithButter(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            //非容器类，先用butter测量，再按测得的精确尺寸测量原生view
            if (nativeView == null) {
                widgetNode.measureWithButter(widthMeasureSpec, heightMeasureSpec);
            }else {
                // Butter measures first so its result can drive the native view. For example, a
                // butter size of 200x80 becomes two EXACTLY specs, and the view measures at
                // exactly 200x80.
                widgetNode.measureWithButter(widthMeasureSpec, heightMeasureSpec);
                int measuredWidthSpec = View.MeasureSpec.makeMeasureSpec(widgetNode.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
                int measuredHeightSpec = View.MeasureSpec.makeMeasureSpec(widgetNode.getMeasuredHeight(), View.MeasureSpec.EXACTLY);
                widgetNode.getNativeView().measure(measuredWidthSpec, measuredHeightSpec);
            }
        }
    }

    @Override
    public void layout(DXWidgetNode widgetNode, int l, int t, int r, int b) {
        View nativeView = widgetNode.getNativeView();
        // Layout takes the native path whenever a view exists, for layout and non-layout nodes
        // alike.
        if (nativeView != null) {
            //使用原生的layout
            nativeView.layout(l, t, r, b);
        }else {
            widgetNode.layoutWithButter(l, t, r, b);
        }
    }

}
