/*
 * Builds an OperateAdDialog for one ad resource and node, forwards its close result and item
 * clicks to the optional callbacks, and shows it on the given FragmentManager under a fixed tag.
 */
package com.tmall.campus.ad.manager

import androidx.fragment.app.FragmentManager
import com.tmall.campus.ad.bean.AdResourceCode
import com.tmall.campus.ad.dialog.OperateAdDialog

object AdDialogManager {
    private const val TAG = "AdDialogManager"

    fun showDialog(
        manager: FragmentManager,
        data: AdResourceCode.AdResource,
        nodeId: String,
        listener: ((Boolean) -> Unit)? = null,
        clickListener: ((String) -> Unit)? = null
    ) {
        val dialog = OperateAdDialog.create(data, nodeId)
        dialog.setCloseListener {
            listener?.invoke(it)
        }
        dialog.onItemClickListener = clickListener
        dialog.show(manager, TAG)
    }
}
