/*
 * Base for bottom-sheet dialog fragments. It builds a styled sheet dialog, inflates the layout the
 * subclass names, and sets how taps dismiss it. Once the view exists it calls initData and then
 * initView. Showing is skipped when the fragment manager is already destroyed, and an exception
 * thrown while showing is printed rather than rethrown.
 */
package com.tmall.campus.ui.base

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.tmall.campus.ui.R

abstract class BaseBottomDialog : BottomSheetDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without a host activity the default dialog is used. The styled sheet is built only when
        // a context is present; otherwise the same fallback applies.
        if (activity == null) return super.onCreateDialog(savedInstanceState)
        val dialog = context?.let { context ->
            BottomSheetDialog(context, R.style.BottomSheetStyle).apply {
                window?.setWindowAnimations(R.style.BottomSheetStyle)
            }
        } ?: super.onCreateDialog(savedInstanceState)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view itself.
        return inflater.inflate(getDialogLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setCanceledOnTouchOutside(canCancelableOutside())
        // When this is true, a tap anywhere on the root view dismisses the dialog. By default it
        // follows canCancelableOutside, so both are on unless a subclass overrides one.
        if (canCancelableInSide()) {
            view.isFocusable = true
            view.isClickable = true
            view.setOnClickListener {
                dismiss()
            }
        }
        initData()
        initView(view)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            if (!manager.isDestroyed) {
                super.show(manager, tag)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    open fun canCancelableInSide(): Boolean = canCancelableOutside()

    open fun canCancelableOutside(): Boolean = true

    /**
     * 子类实现,必须
     * 返回 layoutname
     */
    abstract fun getDialogLayoutId(): Int

    /**
     * 子类实现
     */
    abstract fun initData()

    /**
     * 子类实现
     */
    abstract fun initView(view: View)
}
