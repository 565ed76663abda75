/*
 * Each call of the lambda resolves the INavigator service through DRouter.
 */
package com.tmall.campus.community.topic.detail

import com.didi.drouter.api.DRouter
import com.tmall.campus.route.INavigator

private val NavigatorProvider: () -> INavigator = {
    DRouter.build(INavigator::class.java).getService()
}
