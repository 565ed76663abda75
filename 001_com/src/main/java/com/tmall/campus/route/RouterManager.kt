/*
 * Wraps DRouter initialization with the given application in one object.
 */
package com.tmall.campus.route

import android.app.Application

import com.didi.drouter.api.DRouter

object RouterManager {
    fun initRouter(application: Application) {
        DRouter.init(application)
    }
}
