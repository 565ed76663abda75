/*
 * Error code and message of a failed AI request, both nullable, which the wrapper serializes for
 * onFail.
 */
package com.tmall.campus.and.abilityidl.ability

import com.alibaba.ability.result.IAbilityResult

class CampusAIFailResult : IAbilityResult {

    /**
     * 错误码
     */
    @JvmField
    var errorCode: Int? = null

    /**
     * 错误信息
     */
    @JvmField
    var errorMsg: String? = null
}
