/*
 * Sets up the shared AGenUI singleton for the app. initialize binds it to the application first,
 * and then the Glide image loader, the custom components and the function handlers are registered
 * on that same instance.
 */
package com.tmall.campus.assistant.agenui

import com.amap.agenui.AGenUI
import com.tmall.campus.assistant.agenui.function.CheckFileDownloadedFunction
import com.tmall.campus.assistant.agenui.function.DownloadFileFunction
import com.tmall.campus.assistant.agenui.function.MatchDataFunction
import com.tmall.campus.assistant.agenui.function.OpenUrlFunction
import com.tmall.campus.assistant.agenui.function.PreviewFileFunction
import com.tmall.campus.assistant.agenui.function.SendMessageFunction
import com.tmall.campus.assistant.agenui.function.SetDataFunction
import com.tmall.campus.assistant.agenui.function.ToastFunction
import com.tmall.campus.assistant.agenui.function.UpdateDataFunction
import com.tmall.campus.utils.AppInfo

object AGenUIInitHelper {

    /**
     * Fetched once, when this object is first accessed, and used by every registration below.
     */
    val aGenUI: AGenUI = AGenUI.getInstance()

    /**
     * 初始化 AGenUI，注册图片加载器、组件 & 函数。
     */
    fun init() {
        // Runs before the registrations so that they land on an instance already bound to the
        // application.
        aGenUI.initialize(AppInfo.application)
        registerImageLoader()
        registerComponents()
        registerFunctions()
    }

    fun registerImageLoader() {
        aGenUI.registerImageLoader(GlideImageLoader())
    }

    /**
     * 注册 AGenUI Function。
     */
    fun registerFunctions() {
        // Each call passes a fresh handler object, nine in all, to the same singleton.
        aGenUI.registerFunction(ToastFunction())
        aGenUI.registerFunction(OpenUrlFunction())
        aGenUI.registerFunction(DownloadFileFunction())
        aGenUI.registerFunction(PreviewFileFunction())
        aGenUI.registerFunction(CheckFileDownloadedFunction())
        aGenUI.registerFunction(SendMessageFunction())
        aGenUI.registerFunction(MatchDataFunction())
        aGenUI.registerFunction(UpdateDataFunction())
        aGenUI.registerFunction(SetDataFunction())
    }

    /**
     * 注册自定义组件；当前没有需要注册的组件。
     */
    fun registerComponents() {
    }
}
