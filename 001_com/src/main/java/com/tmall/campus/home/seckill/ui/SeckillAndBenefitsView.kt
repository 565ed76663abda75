/*
 * Stacks a flash-sale view above the member benefits view and fills both from one
 * SeckillAndBenefits bean. setData hides the flash-sale view when its activities are null and
 * otherwise shows and fills it. The benefits view is made invisible, keeping its space, when its
 * list is null; otherwise it receives the click callbacks and the list in two-item mode.
 * addLifeCycleObserver only forwards to the benefits view, so that it can react to later seckill
 * visibility events.
 */
package com.tmall.campus.home.seckill.ui

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.LifecycleOwner

import com.tmall.campus.home.R
import com.tmall.campus.home.seckill.bean.SeckillAndBenefits
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.invisible
import com.tmall.campus.ui.visible

class SeckillAndBenefitsView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayoutCompat(context, attributeSet, defStyle) {

    val TAG = "SeckillAndBenefitsView"
    private lateinit var secKillView: SeckillView
    private lateinit var benefitsView: NewMemberBenefitsView

    var onNewMbClickListener: ((String) -> Unit)? = null
    var onNewMbItemClickListener: ((String) -> Unit)? = null

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.view_seckill_benefits, this, true).apply {
            secKillView = findViewById(R.id.seckill_view)
            benefitsView = findViewById(R.id.benefits_view)
        }
    }


    fun setData(data: SeckillAndBenefits) {
        //如果秒杀为空，回到原本的样子
        if (data.seckillActivities == null) {
            secKillView.gone()
        } else {
            secKillView.visible()
            data.seckillActivities?.let { secKillView.setData(it) }
        }

        if (data.newMemberBenefitsList == null) {
            benefitsView.invisible()
        } else {
            benefitsView.visible()
            data.newMemberBenefitsList?.let {
                // The listeners are set before setData because the benefits view copies the item
                // listener into its adapter during that call.
                benefitsView.onRootViewClickListener = onNewMbClickListener
                benefitsView.onItemClickListener = onNewMbItemClickListener
                // Always passes true, even when the flash-sale view was just hidden; only a later
                // SeckillShowEvent with GONE switches it to four items.
                benefitsView.setData(it, true)
            }
        }
    }

    override fun onAttachedToWindow() {
        Log.d("Seckill", "onAttachedToWindow: ParentView")
        super.onAttachedToWindow()
    }


    fun addLifeCycleObserver(owner: LifecycleOwner?) {
        benefitsView.addLifeCycleObserver(owner)
    }
}
