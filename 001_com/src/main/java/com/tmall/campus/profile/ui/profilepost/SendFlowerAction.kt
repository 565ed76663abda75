/*
 * Callable that opens a SendFlowerDialog for the given post id and havanaId, using the DZ_POST
 * type, in the fragment's child fragment manager with no tag.
 */
package com.tmall.campus.profile.ui.profilepost

import com.tmall.campus.ui.enums.FlowerBizType
import com.tmall.campus.ui.widget.dialog.SendFlowerDialog

class SendFlowerAction(
    private val id: String,
    private val havanaId: String,
    private val fragment: ProfilePostFragment
) : () -> Unit {
    override fun invoke() {
        SendFlowerDialog.newInstance(FlowerBizType.DZ_POST.type, id, havanaId)
            .show(fragment.childFragmentManager, null)
    }
}
