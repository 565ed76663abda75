/*
 * A mutable IAbilityEnv whose business ID, adapter, Context weak reference and user object can be
 * reassigned, while the namespace is fixed at construction.
 */
package com.alibaba.ability.env

import android.content.Context
import com.alibaba.ability.hub.AbilityHubAdapter
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * IAbilityEnv 的默认实现
 * * 提供可读写的环境容器，持有 Context 的弱引用。
 *
 */
open class AbilityEnv @JvmOverloads constructor(
    override var businessID: String,
    nsp: String = ""
) : IAbilityEnv {

    override var adapter: AbilityHubAdapter? = null

    override var contextRef: WeakReference<Context>? = null

    override var userEnvRef: Any? = null

    /**
     * Lowercased once with the default locale, so "Home" becomes "home"; the default is empty.
     */
    override val namespace: String = nsp.lowercase(Locale.getDefault())
}
