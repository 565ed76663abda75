/*
 * API name, module key and tracker point names used by the home package.
 */
package com.tmall.campus.home

object Constants {
    const val MAIN_MTOP_API = "mtop.tmall.kangaroo.core.service.route.FixResPageRecommend"

    // module
    const val MODULE_GUIDE = "guide"

    // tracker
    const val POINT_CHILD_FRAGMENT = "childFragment"
}
