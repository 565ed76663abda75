/*
 * Listens for user-info update events and, once for each pending login check, handles the current
 * post again with the user's UID.
 */
package com.tmall.common.community


import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class FindPartnerViewUserInfoUpdateObserver(
    private val view: FindPartnerView
) : (String) -> Unit {
    override fun invoke(event: String) {
        if (event == FindPartnerView.USERINFO_UPDATE_EVENT) {
            CoroutineScope(Dispatchers.Main).launch {
                if (FindPartnerView.loginVerify) {
                    // The shared flag is cleared first, so repeated events do not run the handler
                    // again.
                    FindPartnerView.loginVerify = false
                    view.data?.let { data ->
                        view.handleListener(data, view.userCenter?.getUID())
                    }
                }
            }
        }
    }
}
