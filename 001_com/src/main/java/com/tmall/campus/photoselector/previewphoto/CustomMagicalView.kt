/*
 * Extends MagicalView with two behaviours: while isDetailShowing is set, this view takes every
 * touch event away from its children, and the measure pass turns an AT_MOST height into an exact
 * one.
 */
package com.tmall.campus.photoselector.previewphoto

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import com.luck.picture.lib.magical.MagicalView

/**
 * 详情展示时拦截全部触摸事件；高度为 AT_MOST 时按 EXACTLY 测量
 */
class CustomMagicalView : MagicalView {

    var isDetailShowing = false

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(
            widthMeasureSpec,
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                // An AT_MOST bound of 800px becomes EXACTLY 800px, so the view is measured at the
                // full height it is offered.
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY)
            } else {
                heightMeasureSpec
            }
        )
    }
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Returning true sends the gesture to this view's own onTouchEvent, so children receive
        // none of it while the flag is set.
        return if(isDetailShowing){
            true
        }else{
            super.onInterceptTouchEvent(ev)
        }
    }
}
