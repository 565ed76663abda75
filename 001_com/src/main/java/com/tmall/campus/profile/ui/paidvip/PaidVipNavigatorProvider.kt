/*
 * Supplies the INavigator service by asking DRouter for it on each call, with no caching here.
 */
package com.tmall.campus.profile.ui.paidvip

import com.didi.drouter.api.DRouter
import com.tmall.campus.route.INavigator

/**
 * 获取导航器
 */
internal object PaidVipNavigatorProvider : () -> INavigator {
    override fun invoke(): INavigator = DRouter.build(INavigator::class.java).getService()
}
