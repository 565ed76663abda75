/*
 * Declares the AI answer ability: getAnswer receives the parsed request and reports its outcomes
 * through ICampusAIRequestEvents.
 */
package com.tmall.campus.and.abilityidl.ability

import com.alibaba.ability.env.IAbilityContext
import com.taobao.android.abilityidl.AbsAbilityLifecycle

abstract class AbsCampusAIAbility : AbsAbilityLifecycle() {

    abstract fun getAnswer(
        context: IAbilityContext,
        params: CampusAIRequestParams,
        callback: ICampusAIRequestEvents
    )
}
