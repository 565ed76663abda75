/*
 * Wraps another widget-node builder: each node comes from the wrapped builder, then is switched to
 * butter mode and given the strategy passed at construction.
 */
package com.taobao.android.dinamicx_smooth_butter.node;

import androidx.annotation.Nullable;

import com.taobao.android.dinamicx.widget.DXWidgetNode;
import com.taobao.android.dinamicx.widget.IDXBuilderWidgetNode;
import com.taobao.android.dinamicx.widget.IDXWidgetNodeStrategy;

public class DXWrapperBuilder implements IDXBuilderWidgetNode {

    private IDXBuilderWidgetNode realBuilder;
    private  IDXWidgetNodeStrategy butterStrategy;

     public DXWrapperBuilder(IDXBuilderWidgetNode realBuilder,IDXWidgetNodeStrategy butterStrategy){
         this.realBuilder=realBuilder;
         this.butterStrategy=butterStrategy;
     }


    @Override
    public DXWidgetNode build(@Nullable Object o) {

          // The wrapped builder does the actual construction, and its result is used without a
          // null check, so it must return a node.
          DXWidgetNode widgetNode = realBuilder.build(o);

        /**
         1.开启butter
         2.设置strategy
         */
        widgetNode.setEnableButter(true);
        widgetNode.setStrategy(butterStrategy);
          return widgetNode;


    }
}
