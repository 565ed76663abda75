/*
 * Bottom sheet that offers share, make-public and delete actions plus cancel, laid out as three
 * rows in a shared layout. newInstance stores in the arguments whether sharing is offered. Callers
 * assign listeners and row visibilities through the setters before initView runs, because initView
 * reads those fields only once while binding the rows. A click on a row runs that row's listener
 * if one is set, then dismisses; cancel only dismisses.
 */
package com.tmall.campus.ui.widget.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.ui.R
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource

class PublicAndDeletePostBottomDialog : BaseBottomDialog() {

    /**
     * When a listener is null, clicking its row just dismisses the dialog.
     */
    private var onPublicPostListener: (() -> Unit)? = null
    var onSharePostListener: (() -> Unit)? = null
    private var onDeletePostListener: (() -> Unit)? = null
    /**
     * These hold View visibility constants. firstVisibility is applied to the public row;
     * secondVisibility is applied to both the share row and the delete row. Example:
     * setSecondItemVisibility(View.GONE) with sharing on hides both share and delete.
     */
    private var firstVisibility = View.VISIBLE
    private var secondVisibility = View.VISIBLE

    /**
     * Intentionally empty. All setup happens in initView.
     */
    override fun initData() {
    }

    override fun getDialogLayoutId(): Int = R.layout.dialog_common_bottom

    override fun initView(view: View) {
        val firstItem = view.findViewById<ConstraintLayout>(R.id.cl_first_item)
        val firstItemIcon = view.findViewById<ImageView>(R.id.iv_first_item)
        val firstItemTitle = view.findViewById<TextView>(R.id.tv_first_item)
        val secondItem = view.findViewById<ConstraintLayout>(R.id.cl_second_item)
        val secondItemIcon = view.findViewById<ImageView>(R.id.iv_second_item)
        val secondItemTitle = view.findViewById<TextView>(R.id.tv_second_item)
        val thirdItem = view.findViewById<ConstraintLayout>(R.id.cl_third_item)
        val thirdItemIcon = view.findViewById<ImageView>(R.id.iv_third_item)
        val thirdItemTitle = view.findViewById<TextView>(R.id.tv_third_item)
        val cl_cancel = view.findViewById<ConstraintLayout>(R.id.cl_cancel)

        // A missing arguments Bundle or a missing key counts as false. In that case the first
        // row's icon, text and visibility are not set here, but its click listener is still
        // attached below.
        val shouldShowShare = arguments?.getBoolean(KEY_SHOW_SHARE) ?: false
        if (shouldShowShare) {
            firstItemIcon.setImageResource(R.drawable.ic_share_black)
            firstItemTitle.text = Resource.getString(R.string.dialog_share_title)
            firstItemTitle.setTextColor(Resource.getColor(R.color.color_191919))
            firstItem.visibility = secondVisibility
        }

        secondItemIcon.setImageResource(R.drawable.ic_public_post)
        secondItemTitle.text = Resource.getString(R.string.dialog_public_title)
        secondItemTitle.setTextColor(Resource.getColor(R.color.color_191919))
        secondItem.visibility = firstVisibility
        // This gone() call comes after the firstVisibility assignment, so it decides the public
        // row's final state.
        secondItem.gone()

        thirdItemIcon.setImageResource(R.drawable.ic_delete_post)
        thirdItemTitle.text = Resource.getString(R.string.dialog_delete_title)
        thirdItemTitle.setTextColor(Resource.getColor(R.color.color_FF2842))
        thirdItem.visibility = secondVisibility

        cl_cancel.setOnThrottleClickListener {
            dismiss()
        }

        // The listener runs before dismiss(), so it is invoked while the dialog is still attached.
        firstItem?.setOnThrottleClickListener {
            onSharePostListener?.invoke()
            dismiss()
        }

        secondItem.setOnThrottleClickListener {
            onPublicPostListener?.invoke()
            dismiss()
        }

        thirdItem.setOnThrottleClickListener {
            onDeletePostListener?.invoke()
            dismiss()
        }
    }

    /**
     * Passing null clears the action, leaving the row with dismiss only.
     */
    fun setOnPublicListener(listener: (() -> Unit)?) {
        onPublicPostListener = listener
    }

    fun setOnDeleteListener(listener: (() -> Unit)?) {
        onDeletePostListener = listener
    }

    /**
     * Read only in initView, so a call made after the view is bound has no effect on the shown
     * rows.
     */
    fun setFirstItemVisibility(visibility: Int) {
        firstVisibility = visibility
    }

    fun setSecondItemVisibility(visibility: Int) {
        secondVisibility = visibility
    }

    companion object {

        const val KEY_SHOW_SHARE = "showShare"

        /**
         * Apart from the share flag, everything else is configured on the returned instance
         * through the setters.
         */
        fun newInstance(isShowShare: Boolean): PublicAndDeletePostBottomDialog = PublicAndDeletePostBottomDialog()
            .apply {
                arguments = Bundle().apply {
                    putBoolean(KEY_SHOW_SHARE, isShowShare)
                }
            }

    }
}
