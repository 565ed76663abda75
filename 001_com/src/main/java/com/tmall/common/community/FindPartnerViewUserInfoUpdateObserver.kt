package com.tmall.common.community

import com.tmall.campus.baseapi.eventbus.LiveEventBus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class FindPartnerViewUserInfoUpdateObserver(
    private val bus: LiveEventBus.PrimitiveBus,
    private val view: FindPartnerView
) : (LiveEventBus.PrimitiveBooleanEvent) -> Unit {
    override fun invoke(it: LiveEventBus.PrimitiveBooleanEvent) {
        // Events for other bus keys are ignored.
        if (it.eventKey == bus.eventKey) {
            val isLogin = it.booleanValue
            CoroutineScope(Dispatchers.Main).launch {
                // The flag is cleared before handling, so a pending login check is replayed at
                // most once; the login value itself is not used.
                if (FindPartnerView.loginVerify) {
                    FindPartnerView.loginVerify = false
                    view.data?.let { data ->
                        view.handleListener(data, view.userCenter?.getUID())
                    }
                }
            }
        }
    }
}
