/*
 * Function object that builds a new LoadingPopup each time it is invoked.
 */
package com.tmall.campus.bill.home

import com.tmall.campus.ui.widget.LoadingPopup

internal object BillHomeLoadingPopupProvider : () -> LoadingPopup {
    override fun invoke(): LoadingPopup = LoadingPopup()
}
