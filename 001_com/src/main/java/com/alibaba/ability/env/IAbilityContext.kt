package com.alibaba.ability.env

import android.view.View
import java.lang.ref.WeakReference

/**
 * Ability 执行上下文 (Runtime Context)
 *
 */
interface IAbilityContext {
    /**
     * 环境容器
     */
    var env: IAbilityEnv?

    /**
     * 当前激活的业务ID
     */
    var bindingID: String?

    /**
     * 当前所在的 mega-page-id
     */
    var pageId: String?

    /**
     * 触发执行的源 View
     */
    var invokeViewRef: WeakReference<View>?

    /**
     * 性能追踪器
     */
    val tracer: PerfTracer

    /**
     * 业务上下文对象
     */
    var userContext: Any?

    /**
     * 存放业务数据的 Map
     */
    var userDataMap: MutableMap<String, Any>?

    /**
     * 获取能力环境
     *
     * @return 能力环境
     */
    val abilityEnv: IAbilityEnv get() {
        // Lazily creates and stores a fallback environment, so repeated calls return the same
        // instance and the getter never returns null.
        return env ?: AbilityEnv("unknown").also { env = it }
    }

    /**
     * 获取 invokeView 对象
     *
     * @return invokeView 对象
     */
    fun getInvokeView(): View? = invokeViewRef?.get()

    /**
     * 设置 invokeView 对象，传入 null 时保持原值
     *
     * @param view invokeView 对象
     */
    fun withInvokeView(view: View?): IAbilityContext {
        if (view != null) {
            // Held weakly, so getInvokeView can return null once the view is collected.
            invokeViewRef = WeakReference(view)
        }
        return this
    }

    /**
     * 存入业务数据
     *
     * @param key 键
     * @param data 值
     * @return IAbilityContext 对象，便于链式调用
     */
    fun withUserData(key: String, data: Any): IAbilityContext {
        // The map is created on first write, so getUserData returns null until some data has been
        // stored.
        if (userDataMap == null) {
            userDataMap = mutableMapOf()
        }
        userDataMap!![key] = data
        return this
    }

    /**
     * 读取业务数据
     *
     * @param key 键
     * @return 值
     */
    fun <T> getUserData(key: String): T? {
        // Uses a safe cast, but because of generic erasure a wrong T is not caught here and may
        // fail later at the caller.
        return userDataMap?.get(key) as? T
    }
}
