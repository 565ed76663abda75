/*
 * Base for dialog fragments that are full screen by default and have a transparent window
 * background. The subclass names the layout and may override initData, initView and startWork,
 * which run in that order after the view is created. As a dialog interceptor, intercept stores the
 * given chain, and chain() returns it later. dismiss marks the dialog as dismissed and switches to
 * a state-loss dismissal once the fragment's state is saved.
 */
package com.tmall.campus.ui.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.tmall.campus.ui.R
import com.tmall.campus.ui.widget.dialog.DialogChain
import com.tmall.campus.ui.widget.dialog.IDialogInterceptor

abstract class BaseDialogFragment : DialogFragment(), IDialogInterceptor {
    lateinit var rootView: View
        private set

    override var dismissed: Boolean = false

    private var mChain: DialogChain? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set here in onCreate, before the dialog is built.
        if (isFullScreen()) {
            setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen)
        }
    }

    override fun onStart() {
        super.onStart()
        // This is done in onStart because the dialog window exists by then.
        dialog?.window?.setBackgroundDrawable(getDialogBackground())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(getDialogLayoutId(), container)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 设置点击对话框外部区域是否关闭对话框
        dialog?.setCanceledOnTouchOutside(canCancelableOutside())
        getStatusBarColor()?.let {
            dialog?.window?.statusBarColor = it
        }
        // Here a tap on the root view dismisses only when outside taps do. The default is false,
        // so neither dismisses.
        if (canCancelableOutside()) {
            view.isFocusable = true
            view.isClickable = true
            view.setOnClickListener {
                dismiss()
            }
        }
        initData()
        initView()
        startWork()
    }

    open fun isFullScreen(): Boolean = true

    /**
     * 设置对话框背景
     */
    open fun getDialogBackground(): Drawable? {
        return ColorDrawable(Color.TRANSPARENT)
    }

    /**
     * 设置状态栏颜色
     */
    open fun getStatusBarColor(): Int? = null

    open fun startWork() {

    }

    override fun dismiss() {
        dismissed = true
        // After state is saved, a plain dismiss would fail on its fragment commit, so the
        // state-loss variant is used instead.
        if (isStateSaved) {
            dismissAllowingStateLoss()
        } else {
            super.dismiss()
        }
    }


    /**
     * Unlike showSafely, this still tries to show after the manager has saved its state. Any
     * resulting exception is caught and printed, and the caller gets no result.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            if (!manager.isDestroyed) {
                super.show(manager, tag)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Shows the dialog unless the manager is destroyed or has saved its state; true when it was shown. */
    fun showSafely(manager: FragmentManager, tag: String?): Boolean {
        if (manager.isDestroyed || manager.isStateSaved) return false
        return try {
            super.show(manager, tag)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 如果设置为 true
     * touch 对话框外部区域,是否可以关闭 dialog
     */
    open fun canCancelableOutside(): Boolean = false

    /**
     * 子类实现,必须
     * 返回 layoutname
     */
    abstract fun getDialogLayoutId(): Int

    /**
     * 子类实现
     */
    open fun initData() {

    }

    /**
     * 子类实现
     */
    open fun initView() {

    }

    fun chain() = mChain


    /**
     * This only stores the chain and does not advance it. A subclass reaches the chain through
     * chain().
     */
    override fun intercept(chain: DialogChain) {
        mChain = chain
    }

}
