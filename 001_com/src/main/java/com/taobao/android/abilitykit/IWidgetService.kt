/*
 * Contract for producing DinamicX widget views. renderTemplate returns its view directly and may
 * return null, while createWidget returns nothing and reports through the IWidgetCallback it is
 * given. release accepts a null Context, and destroy takes no arguments.
 */
package com.taobao.android.abilitykit

import android.content.Context
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.taobao.android.dinamicx.DXRootView

interface IWidgetService {

    //加载本地DX模版
    fun renderTemplate(context: Context, rootView: DXRootView, widgetData: JSONObject): View?

    //加载远程DX模版
    fun createWidget(
        widgetKey: String,
        data: JSONObject?,
        context: Context,
        callback: IWidgetCallback
    )

    //释放资源
    fun release(context: Context?)

    fun destroy()
}
