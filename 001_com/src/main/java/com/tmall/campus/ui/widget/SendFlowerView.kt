/*
 * Custom layout that plays a sending-flower PAG animation from the app's assets. Construction
 * inflates view_send_flower into this layout. It then sets up the PAG view with the asset path, a
 * repeat count of one and a listener given this view.
 */
package com.tmall.campus.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.ui.R

import lib.base.ui.util.PagViewUtils
import lib.base.ui.util.listener.SendFlowerPagListener

class SendFlowerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var contentView: View? = null
    /**
     * lateinit is safe here only because init assigns it before any other member runs.
     */
    private lateinit var pagSendFlower: FixedPAGView
    var onPAGPlayEndlistener : (()->Unit)? = null

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        // attachToRoot true adds the inflated views to this layout, so findViewById on the next
        // line can find them.
        contentView = LayoutInflater.from(context).inflate(R.layout.view_send_flower, this, true)
        pagSendFlower = findViewById(R.id.pag_send_flower)
        pagSendFlower.setPath(PAG_PATH)
        pagSendFlower.repeatCount = 1
        pagSendFlower.addListener(SendFlowerPagListener(this))
        PagViewUtils.configure(pagSendFlower)
    }

    companion object {
        const val PAG_PATH = "assets://pag/send_flower.pag"
    }
}
