/*
 * Keeps the order IDs already handled in a process-wide synchronized set, so each ID is accepted
 * only once.
 */
package com.tmall.campus.push.protocol

import java.util.Collections

/**
 * 支付成功后进行去重校验，避免重复处理
 */
object PaySuccessDeduplicator {
    private val processedOrderIds: MutableSet<String> =
        Collections.synchronizedSet(mutableSetOf<String>())

    /**
     * 检测订单是否已经处理过，如果没有处理过，则标记已处理
     */
    fun checkAndAdd(orderId: String): Boolean {
        if (orderId.isEmpty()) {
            return false
        }
        // Set.add returns true only on first insertion: checkAndAdd("A1") gives true, a second
        // call gives false.
        return processedOrderIds.add(orderId)
    }
}
