/*
 * Wraps one IOnCallbackListener so that all four kinds of result (generic, error, finish and
 * ongoing) reach the same onCallback method. The typed methods only narrow the accepted result
 * type and add no handling of their own.
 */
package com.alibaba.ability.callback

import com.alibaba.ability.result.ErrorResult
import com.alibaba.ability.result.ExecuteResult
import com.alibaba.ability.result.ExecutingResult
import com.alibaba.ability.result.FinishResult

/**
 * 能力执行回调
 * 
 * 轻量级的回调类，将各类执行结果直接转发给 IOnCallbackListener。
 *
 */
open class AbilityCallback(@JvmField val listener: IOnCallbackListener) {
    
    /**
     * 通用回调
     */
    fun callback(result: ExecuteResult) {
        // The result is passed on unchanged; these methods are final by Kotlin default, so
        // subclasses cannot override them.
        listener.onCallback(result)
    }
    
    /**
     * 错误回调
     */
    fun errorCallback(result: ErrorResult) {
        listener.onCallback(result)
    }
    
    /**
     * 完成回调
     */
    fun finishCallback(result: FinishResult) {
        listener.onCallback(result)
    }
    
    /**
     * 进行中回调
     */
    fun ongoingCallback(result: ExecutingResult) {
        listener.onCallback(result)
    }
}
