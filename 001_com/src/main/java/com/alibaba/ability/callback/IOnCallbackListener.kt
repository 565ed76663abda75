/*
 * The single sink through which AbilityCallback delivers every result type.
 */
package com.alibaba.ability.callback

import com.alibaba.ability.result.ExecuteResult

/**
 * 核心执行监听器
 */
interface IOnCallbackListener {
    fun onCallback(result: ExecuteResult)
}
