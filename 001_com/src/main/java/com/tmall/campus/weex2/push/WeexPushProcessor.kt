/*
 * Registers both payment push handlers with MessageDispatcher through their init methods.
 */
package com.tmall.campus.weex2.push

object WeexPushProcessor {

    fun init() {
        PaySucProcessor.init()
        PayUpdateProcessor.init()
    }
}
