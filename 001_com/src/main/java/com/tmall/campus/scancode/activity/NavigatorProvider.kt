package com.tmall.campus.scancode.activity

import com.didi.drouter.api.DRouter
import com.tmall.campus.route.INavigator

/** Resolve the INavigator service from DRouter. */
val NavigatorProvider: () -> INavigator? = {
    DRouter.build(INavigator::class.java).getService()
}
