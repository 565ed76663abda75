/*
 * Pairs a store operation item type with a mutable number and ratio.
 */
package unnamed

import com.tmall.campus.home.store.StoreOperationItemType

data class ArrangeInfo(
    val type: StoreOperationItemType,
    var number: Int,
    var ratio: Float
)
