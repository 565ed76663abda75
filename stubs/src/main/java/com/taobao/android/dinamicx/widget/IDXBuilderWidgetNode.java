// Stand-in for the DinamicX card renderer: makes the node of a custom widget.
package com.taobao.android.dinamicx.widget;

public interface IDXBuilderWidgetNode {
    DXWidgetNode build(Object param);
}
