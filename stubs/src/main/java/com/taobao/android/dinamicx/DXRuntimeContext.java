// Stand-in for the DinamicX card renderer: where an event happened (engine, view, data).
package com.taobao.android.dinamicx;

import android.content.Context;

public class DXRuntimeContext {
    private final Context context;
    private final DXRootView rootView;
    private final Object data;

    public DXRuntimeContext(Context context, DXRootView rootView, Object data) {
        this.context = context;
        this.rootView = rootView;
        this.data = data;
    }

    public Context getContext() { return context; }
    public DXRootView getRootView() { return rootView; }
    public Object getData() { return data; }

    // The root widget node of the rendered card.
    private com.taobao.android.dinamicx.widget.DXWidgetNode widgetNode;

    public com.taobao.android.dinamicx.widget.DXWidgetNode getWidgetNode() { return widgetNode; }
    public void setWidgetNode(com.taobao.android.dinamicx.widget.DXWidgetNode node) { widgetNode = node; }
}
