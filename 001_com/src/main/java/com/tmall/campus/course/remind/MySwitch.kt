/*
 * Switch that consumes every touch, so tapping or dragging never toggles it by itself; lifting the
 * finger calls only the stored click listener, which has to change the state.
 */
package com.tmall.campus.course.remind

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.Switch

class MySwitch(context: Context?, attrs: AttributeSet?) : Switch(context, attrs) {
    var l: View.OnClickListener? = null
    override fun setOnClickListener(l: View.OnClickListener?) {
        this.l = l
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && l != null) {
            l!!.onClick(this)
        }
        return true
    }
}
