/*
 * Reports whether a fragment is added, not detached, has a live, unfinished activity and has a
 * view.
 */
package com.tmall.campus.utils.extensions

import androidx.fragment.app.Fragment

/**
 * 判断当前Fragment是否存活
 */
fun Fragment.isAlive(): Boolean {
    return !this.isDetached && this.isAdded && this.activity != null && !this.activity!!.isFinishing && this.activity != null && !this.activity!!.isDestroyed && this.view != null
}
