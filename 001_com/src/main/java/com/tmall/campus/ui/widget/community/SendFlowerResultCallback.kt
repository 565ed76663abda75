/*
 * Marks a pending flower update on the view only when the dialog reports closeDialog as true; the
 * type argument is ignored.
 */
package com.tmall.campus.ui.widget.community

class SendFlowerResultCallback(private val view: FindPartnerView) : (Boolean, Int) -> Unit {
    override fun invoke(closeDialog: Boolean, type: Int) {
        if (closeDialog) {
            FindPartnerView.setPendingFlowerUpdate(view, true)
        }
    }
}
