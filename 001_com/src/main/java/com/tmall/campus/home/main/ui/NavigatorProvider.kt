/*
 * Looks up the INavigator service through DRouter on each call; the result may be null.
 */
package com.tmall.campus.home.main.ui

import com.didi.drouter.api.DRouter
import com.tmall.campus.route.INavigator

internal object NavigatorProvider : () -> INavigator? {
    override fun invoke(): INavigator? {
        return DRouter.build(INavigator::class.java).getService()
    }
}
