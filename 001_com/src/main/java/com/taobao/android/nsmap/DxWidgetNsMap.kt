/*
 * Module-internal singleton subclass of a_2, typed for IDXBuilderWidgetNode.
 */
package com.taobao.android.nsmap

import com.taobao.android.dinamicx.widget.IDXBuilderWidgetNode
import f.c.a.h.a_2

internal object DxWidgetNsMap : a_2<IDXBuilderWidgetNode>()
