/*
 * Looks up the INavigator service through DRouter on each call and casts the result.
 */
package com.tmall.campus.profile.ui.profilepost

import com.didi.drouter.api.DRouter
import com.tmall.campus.route.INavigator

private object NavigatorLookup : () -> INavigator{
    override fun invoke(): INavigator {
        return DRouter.build(INavigator::class.java).getService() as INavigator
    }

}
