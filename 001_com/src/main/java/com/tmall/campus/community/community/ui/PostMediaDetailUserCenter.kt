/*
 * Looks up the IUserCenter implementation through DRouter each time it is invoked, and casts the
 * result.
 */
package com.tmall.campus.community.community.ui

import com.didi.drouter.api.DRouter
import com.tmall.campus.route.IUserCenter

/**
 * 获取用户中心服务
 */
object PostMediaDetailUserCenter : () -> IUserCenter {

    override fun invoke(): IUserCenter {
        return DRouter.build(IUserCenter::class.java).service as IUserCenter
    }
}
