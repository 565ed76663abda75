/*
 * Callback reporting that something was shown, passing a Long duration.
 */
package com.tmall.campus.ui.exposure

interface IExposureCallback {
    fun show(duration: Long)
}
