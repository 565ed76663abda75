/*
 * Routes the "test" API to an AbsDemoAbility and returns its outcome at once. The result is the
 * implementation's error if one is set, otherwise an empty FinishResult. The callback is not used,
 * and other API names yield null.
 */
package com.tmall.campus.and.abilityidl.ability

import com.alibaba.ability.AbsAbilityWrapper
import com.alibaba.ability.callback.AbilityCallback
import com.alibaba.ability.env.IAbilityContext
import com.alibaba.ability.result.ExecuteResult
import com.alibaba.ability.result.FinishResult

class DemoAbilityWrapper(impl: AbsDemoAbility) : AbsAbilityWrapper<AbsDemoAbility>(impl) {

    override fun execute(
        api: String,
        context: IAbilityContext,
        params: Map<String, *>,
        callback: AbilityCallback
    ): ExecuteResult? {
        when (api) {

            "test" -> {
                val executeResult = abilityImpl.test(context)

                executeResult.error?.let {
                    return it
                }
                return FinishResult()
            }
        }

        return null
    }
}
