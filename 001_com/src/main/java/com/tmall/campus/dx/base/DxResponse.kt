/*
 * Holds a DinamicX template item, its JSON data and an optional error code, all nullable; @Keep
 * keeps it through shrinking.
 */
package com.tmall.campus.dx.base

import androidx.annotation.Keep
import com.alibaba.fastjson.JSONObject
import com.taobao.android.dinamicx.template.download.DXTemplateItem
import com.tmall.campus.apicenter.bean.ErrorCode

@Keep
data class DxResponse (
    val template: DXTemplateItem?,
    val data: JSONObject?,
    val errCode: ErrorCode ?= null
)
