/*
 * Shows a guide dialog with a tip text and a feature image as one step of a DialogChain, and
 * reports a Boolean result. newInstance packs the tip, resource id and icon URL into the arguments
 * bundle and keeps the FragmentManager. readArguments restores those values, and initView binds
 * the views. attachChain shows the dialog through the stored manager once a chain is attached. The
 * next button reports true and lets the chain continue. The cancel icon reports true, persists the
 * guided flag and ends the chain.
 */
package com.tmall.campus.home.main.ui

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.tmall.campus.home.R
import com.tmall.campus.ui.base.BaseDialogFragment

import core.campus.base.image.loadImage
import core.campus.base.util.DimensionUtils
import core.campus.base.util.storage.SpUtils
import core.campus.base.view.click
import core.campus.base.view.dialog.chain.DialogChain

class AuthenticateGuideDialogFragment : BaseDialogFragment<Boolean>() {

    private var tip: String? = null
    private var resId: Int? = null
    private var iconUrl: String? = null

    private lateinit var ivFeature: ImageView
    private lateinit var ivCancel: ImageView
    private lateinit var tvNext: TextView
    /**
     * This is set only by newInstance and is not saved in the arguments. A fragment recreated by
     * the system therefore has it null, and attachChain then does not show the dialog.
     */
    private var mFragmentManager: FragmentManager? = null

    companion object {
        fun newInstance(tip: String, resId: Int?, iconUrl: String?, fragmentManager: FragmentManager): AuthenticateGuideDialogFragment {
            val fragment = AuthenticateGuideDialogFragment()
            Bundle().apply {
                putString("tip", tip)
                resId?.let { putInt("res_id", it) }
                iconUrl?.let { putString( "icon_url", it) }
            }.also {
                fragment.arguments = it
                fragment.mFragmentManager = fragmentManager
            }

            return fragment
        }
    }

    override fun createDimBackground(): Drawable {
        // A dim amount of zero turns off the window's own dimming, so the returned color drawable
        // alone darkens the background.
        dialog?.window?.setDimAmount(0f)
        return ColorDrawable(DimensionUtils.getColor(R.color.cb_feature_guide_dialog))
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_student_authenticate_guide
    }

    override fun readArguments() {
        arguments?.run {
            tip = getString("tip")
            resId = getInt("res_id")
            iconUrl = getString("icon_url")
        }
    }

    override fun initView() {
        with(getContentView()) {
            ivFeature = findViewById(R.id.iv_feature)
            ivCancel = findViewById(R.id.iv_cancel)
            tvNext = findViewById(R.id.tv_next)
        }

        tvNext.text = tip

        // A remote icon takes precedence over the local resource
        if (iconUrl != null) {
            loadImage(ivFeature, iconUrl!!)
        } else if (resId != null) {
            ivFeature.setImageResource(resId!!)
        }

        tvNext.click {
            notifyResult(true)
            getChain()?.proceed()
        }

        ivCancel.click {
            markGuided()
        }
    }

    private fun markGuided() {
        notifyResult(true)

        SpUtils.put("guided", true)

        getChain()?.finish()
    }

    override fun onDismissed() {

    }

    override fun attachChain(chain: DialogChain) {
        super.attachChain(chain)

        // The isAdded check keeps a repeated attach from showing the dialog a second time.
        if (!isAdded) {
            mFragmentManager?.let { show(it, null) }
        }
    }
}
