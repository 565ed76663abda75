/*
 * Extends AbilityCallback so that, when the object is finalized, its listener receives
 * InternalResult(99) posted through MegaUtils.runOnMain.
 */
package com.alibaba.ability.callback

import com.alibaba.ability.MegaUtils
import com.alibaba.ability.result.InternalResult

/**
 * 带有跟踪功能的能力回调
 * 
 * 当回调对象被回收时，会在主线程向监听方发送一个内部结果。
 */
class TrackedAbilityCallback(
    listener: IOnCallbackListener
) : AbilityCallback(listener) {
    
    /**
     * Finalization happens on a collector thread, so delivery is handed off rather than run here.
     */
    fun finalize() {
        MegaUtils.runOnMain(
            Runnable {
                listener?.onCallback(InternalResult(99))
            },
            -1L
        )
    }
}
