/*
 * Module-internal singleton subclass of a_2, typed for DXAbsDinamicDataParser.
 */
package com.taobao.android.nsmap

import com.taobao.android.dinamicx.expression.parser.DXAbsDinamicDataParser
import f.c.a.h.a_2

internal object DxParserNsMap : a_2<DXAbsDinamicDataParser>()
