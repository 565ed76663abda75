/*
 * Each call asks DRouter for an INavigator service; the result is nullable, so callers must handle
 * its absence.
 */
package com.tmall.campus.community.topic.detail

import com.didi.drouter.api.DRouter
import com.tmall.campus.route.INavigator

/**
 * 默认的导航器提供者：通过 DRouter 获取 INavigator 服务实例
 */
internal object RouterNavigatorProvider : () -> INavigator? {
    override fun invoke(): INavigator? =
        DRouter.build(INavigator::class.java).service
}
