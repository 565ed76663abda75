package com.alibaba.ability.env

import android.content.Context
import com.alibaba.ability.MegaUtils
import com.alibaba.ability.hub.AbilityHubAdapter
import java.lang.ref.WeakReference

/**
 * Ability 执行环境 (Static Env)
 *
 */
interface IAbilityEnv {

    /**
     * 当前激活的业务ID
     */
    var businessID: String

    /**
     * 能力所在的命名空间
     */
    val namespace: String

    /**
     * 对应指定实例的 adapter
     */
    var adapter: AbilityHubAdapter?

    /**
     * Context 的弱引用
     */
    var contextRef: WeakReference<Context>?

    /**
     * 业务方自定义的环境对象强引用
     */
    var userEnvRef: Any?

    /**
     * 获取当前的 Context
     *
     * 优先返回环境持有的 Context（弱引用）。
     * 如果环境未设置上下文或引用已回收，则回退到 SDK 的全局 ApplicationContext。
     */
    val context: Context? get() {
        // May still return null if the weak reference is cleared and no application context is
        // available.
        return contextRef?.get() ?: MegaUtils.getAppContext()
    }

    /**
     * 获取用户环境对象
     *
     * @return 用户环境对象
     */
    fun <T> getUserEnv(): T? {
        // Unchecked generic cast, so a mismatched T surfaces only where the value is used.
        return userEnvRef as? T
    }

    /**
     * 更新业务ID。
     */
    fun updateBusinessID(bizID: String) {
        businessID = bizID
    }

    /**
     * 设置 Context (使用弱引用)，传入 null 时保持原值
     */
    fun withContext(context: Context?): IAbilityEnv {
        if (context != null) {
            // Held weakly so the environment does not keep an activity alive.
            contextRef = WeakReference(context)
        }
        return this
    }

    /**
     * 设置用户环境对象 (强引用)
     */
    fun withUserEnv(env: Any?): IAbilityEnv {
        // Unlike withContext, passing null here clears the stored object, and a non-null value is
        // held strongly.
        userEnvRef = env
        return this
    }
}
