/*
 * Installs the ability framework's global hooks once per process: a static ability hub backed by
 * AbilityStaticMap, a middleware hub, a switcher and a logging bridge. The hub registers the map
 * builder when it is constructed, then resolves lookups by ability name and then namespace. All
 * framework logging is routed to Logger under TAG.
 */
package com.tmall.campus.dx.register

import com.alibaba.ability.InterfaceInjection
import com.alibaba.ability.builder.AbilityBuilderBoxMap
import com.alibaba.ability.builder.IAbilityBuilder
import com.alibaba.ability.hub.AbilityHubStorage
import com.alibaba.ability.hub.IAbilityHub
import com.alibaba.ability.inject.ILogging
import com.alibaba.ability.inject.ISwitcher
import com.alibaba.ability.middleware.MiddlewareHubStorage
import com.tmall.campus.logger.Logger
import java.util.concurrent.atomic.AtomicBoolean

object AbilityEntrance {
    const val TAG = "Megability"

    /**
     * Public and mutable; setting it back to false lets a later init call install every hook
     * again.
     */
    @JvmField
    var gInitiated = AtomicBoolean(false)

    @JvmStatic
    fun init() {
        // compareAndSet lets only the first caller, even under concurrent calls, do the
        // registration; every later call returns without effect.
        if (gInitiated.compareAndSet(false, true)) {
            AbilityHubStorage.setAbilityHub(object : IAbilityHub {
                val STATIC_ABILITY_MAP = "staticAbilityMap"

                // Runs when this anonymous hub is constructed, so the map builder is registered
                // before setAbilityHub receives the hub.
                init {
                    AbilityBuilderBoxMap.putMapBuilder(STATIC_ABILITY_MAP, AbilityStaticMap::class.java)
                }

                // businessId is ignored; the result is null when either the name or the namespace
                // has no entry.
                override fun get(name: String, namespace: String, businessId: String): IAbilityBuilder? {
                    return AbilityBuilderBoxMap.get(name, STATIC_ABILITY_MAP)?.get(namespace)
                }
            })
            MiddlewareHubStorage.setMiddlewareHub(AbilityMiddlewareHub())
            InterfaceInjection.setSwitcher(object : ISwitcher {
                override fun isConnectedAppDevTools(): Boolean {
                    return false
                }
            })
            InterfaceInjection.setLogging(object : ILogging {
                // The level argument only appears in the text; the message is always written at
                // info level.
                override fun rvLog(level: Int, module: String, eventName: String, traceId: String?, parentId: String?, ext: Map<String, Any>?) {
                    Logger.i(TAG, "level : $level, module: $module, eventName: $eventName, traceId: $traceId, parentId: $parentId, ext: $ext")
                }

                override fun tLogE(module: String, tag: String, msg: String) {
                    Logger.e(TAG, "module: $module, tag: $tag, msg: $msg")
                }

                override fun tLogI(module: String, tag: String, msg: String) {
                    Logger.i(TAG, "module: $module, tag: $tag, msg: $msg")
                }
            })
        }
    }
}
