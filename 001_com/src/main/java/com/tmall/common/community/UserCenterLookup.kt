/*
 * Looks up the IUserCenter service through DRouter once, on first access.
 */
package com.tmall.common.community

import com.didi.drouter.api.DRouter
import com.tmall.campus.route.IUserCenter

internal val userCenter by lazy {
    DRouter.build(IUserCenter::class.java).getService()
}
