/*
 * Declares the demo ability; DemoAbilityWrapper passes back the error of the Result that test
 * returns, if there is one.
 */
package com.tmall.campus.and.abilityidl.ability

import com.alibaba.ability.env.IAbilityContext
import com.alibaba.ability.result.ErrorResult
import com.alibaba.ability.result.Result
import com.taobao.android.abilityidl.AbsAbilityLifecycle

abstract class AbsDemoAbility : AbsAbilityLifecycle() {

    abstract fun test(context: IAbilityContext): Result<Any, ErrorResult>
}
