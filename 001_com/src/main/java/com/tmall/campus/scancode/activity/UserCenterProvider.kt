package com.tmall.campus.scancode.activity

import com.didi.drouter.api.DRouter
import com.tmall.campus.route.IUserCenter

/** Resolve the IUserCenter service from DRouter. */
val UserCenterProvider: () -> IUserCenter? = {
    DRouter.build(IUserCenter::class.java).getService()
}
