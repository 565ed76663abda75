/*
 * Module-internal singleton subclass of a_2, typed for DXAbsEventHandler.
 */
package com.taobao.android.nsmap

import com.taobao.android.dinamicx.DXAbsEventHandler
import f.c.a.h.a_2

internal object DxEventNsMap : a_2<DXAbsEventHandler>()
