/*
 * Receives a web view's over-scroll and touch-dispatch events. Both methods have empty default
 * bodies, so implementers override only what they need.
 */
package com.taobao.themis.web.external

import android.view.MotionEvent

interface WebGestureListener {

    fun overScrollBy(deltaX: Int,
                     deltaY: Int,
                     scrollX: Int,
                     scrollY: Int,
                     scrollRangeX: Int,
                     scrollRangeY: Int,
                     maxOverScrollX: Int,
                     maxOverScrollY: Int,
                     isTouchEvent: Boolean) {

    }

    fun dispatchTouchEvent(ev: MotionEvent?) {

    }
}
