/*
 * Supplies a middleware hub that returns a new one-item list of ProfileExtractorMiddleware for
 * every ability name and namespace.
 */
package com.tmall.campus.dx.register

import com.alibaba.ability.middleware.IAbilityMiddleware
import com.alibaba.ability.middleware.IMiddlewareHub
import com.alibaba.ability.middleware.ProfileExtractorMiddleware

class AbilityMiddlewareHub : IMiddlewareHub {
    override fun get(abilityName: String, namespace: String): List<IAbilityMiddleware> {
        return listOf(
                ProfileExtractorMiddleware()
        )
    }
}
