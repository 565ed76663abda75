/*
 * Reports a like once the view's pagLike animation ends. The BooleanRef makes this one-shot: after
 * the first end the listener removes itself and sets the flag.
 */
package com.tmall.common.community

import com.tmall.campus.ui.bean.PostInfo

import kotlin.jvm.internal.Ref

import org.libpag.PAGView

class FindPartnerViewPlayLikeListener(private val isPlayEnd: Ref.BooleanRef, private val data: PostInfo, private val view: FindPartnerView) : PAGView.PAGViewListener {
    override fun onAnimationEnd(pagView: PAGView?) {
        // Once the flag is set, later end events from anything that shares it do nothing.
        if (!isPlayEnd.element) {
            data.id?.let {
                view.onLikePostListener?.invoke(it, true)
            }
            view.pagLike.removeListener(this)
            isPlayEnd.element = true
        }
    }

    override fun onAnimationRepeat(pagView: PAGView?) {}

    override fun onAnimationStart(pagView: PAGView?) {}

    override fun onAnimationUpdate(pagView: PAGView?) {}

    override fun onAnimationCancel(pagView: PAGView?) {}
}
