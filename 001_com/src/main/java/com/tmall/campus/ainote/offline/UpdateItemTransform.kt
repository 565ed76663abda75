/*
 * Item transform that ignores the previous value and always yields the given item.
 */
package com.tmall.campus.ainote.offline

internal class UpdateItemTransform(
    private val item: OfflineSyncItem,
) : (OfflineSyncItem?) -> OfflineSyncItem {
    override fun invoke(previous: OfflineSyncItem?): OfflineSyncItem = item
}
