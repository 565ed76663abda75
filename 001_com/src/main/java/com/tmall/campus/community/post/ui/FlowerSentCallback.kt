/*
 * Handles the result of the send-flower dialog by adding the sent amount to the comment's stored
 * flower total, writing it back into the comment model and showing it in the owner's flower label.
 */
package com.tmall.campus.community.post.ui

import com.tmall.campus.community.R
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible

internal class FlowerSentCallback(
    private val owner: CommentItemView,
    private val item: PostInfo.Comment,
) : (Boolean, Int) -> Unit {
    override fun invoke(sent: Boolean, totalGiveDeltaFlower: Int) {
        // When sent is false, neither the view nor the model is changed.
        if (!sent) return
        owner.clFlower.visible()
        // A missing record or a non-numeric total counts as 0; for example, a stored "12" plus a
        // delta of 3 gives "15".
        val newTotalGiveDeltaFlower =
            (item.pointTransferRecord?.totalGivePoint?.toIntOrNull() ?: 0) +
                totalGiveDeltaFlower
        val newTotalGivePoint = newTotalGiveDeltaFlower.toString()
        // Creates the record when it is absent so the new total is kept on the item model.
        if (item.pointTransferRecord == null) {
            item.pointTransferRecord = PostInfo.FlowerInfo(newTotalGivePoint, null)
        } else {
            item.pointTransferRecord?.totalGivePoint = newTotalGivePoint
        }
        owner.tvFlower.text =
            String.format(Resource.getString(R.string.received_flower), newTotalGivePoint)
    }
}
