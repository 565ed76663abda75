/*
 * Listens to a PAG like animation and detaches itself from the view once playback ends or is
 * cancelled; only on end does it also call gone() on the view.
 */
package com.tmall.campus.community.post.ui

import com.tmall.campus.ui.gone
import org.libpag.PAGView

class PagLikeAnimationListener(private val pagLike: PAGView) :
    PAGView.PAGViewListener {

    override fun onAnimationStart(pagView: PAGView?) {

    }

    override fun onAnimationEnd(pagView: PAGView?) {
        pagLike.removeListener(this)
        pagLike.gone()
    }

    override fun onAnimationCancel(pagView: PAGView?) {
        pagLike.removeListener(this)
    }

    override fun onAnimationRepeat(pagView: PAGView?) {

    }

    override fun onAnimationUpdate(pagView: PAGView?) {

    }
}
