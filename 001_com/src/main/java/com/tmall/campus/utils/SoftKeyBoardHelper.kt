/*
 * Detects the soft keyboard showing and hiding in an Activity by checking the visible height of
 * its decor view on each global layout pass, and it can also show or hide the keyboard on request.
 * The constructor registers the layout listener and a lifecycle observer that removes it on
 * ON_DESTROY, so the activity must be a LifecycleOwner. When a show is detected, the height drop
 * is stored under "KeyboardHeight" in KVPreferences, isKeyBoardShow is updated and the change
 * listener is notified.
 */
package com.tmall.campus.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Rect
import android.os.IBinder
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.tmall.campus.utils.kv.KVPreferences

@SuppressLint("StaticFieldLeak")
class SoftKeyBoardHelper(private val activity: Activity) :
    BaseSoftKeyBoardHelper() {
    private var rootView: View? = activity.window.decorView
    private var listener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Last accepted visible height. A value of 0 means no baseline yet, so the first layout pass
     * only records it.
     */
    private var rootViewVisibleHeight: Int = 0

    init {
        this.listener = ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            rootView?.getWindowVisibleDisplayFrame(r)
            val visibleHeight = r.height()
            if (rootViewVisibleHeight == 0) {
                rootViewVisibleHeight = visibleHeight
                return@OnGlobalLayoutListener
            }

            //rootView视图可见高度没有变化
            if (rootViewVisibleHeight == visibleHeight) {
                return@OnGlobalLayoutListener
            }

            //rootView视图可见高度变小,说明键盘弹出
            if (rootViewVisibleHeight - visibleHeight > 200) {
                // Example: a baseline of 2000 and a visible height of 1200 give 800 > 200, so 800
                // is stored and passed to keyBoardShow, and 1200 becomes the baseline.
                KVPreferences.put(
                    "KeyboardHeight",
                    rootViewVisibleHeight - visibleHeight
                )
                isKeyBoardShow = true
                if (onSoftKeyBoardChangeListener != null) {
                    onSoftKeyBoardChangeListener?.keyBoardShow(rootViewVisibleHeight - visibleHeight)
                }
                rootViewVisibleHeight = visibleHeight
                return@OnGlobalLayoutListener
            }

            //rootView视图可见高度变大,说明键盘隐藏
            if (visibleHeight - rootViewVisibleHeight > 200) {
                // Going from a baseline of 1200 back to 2000 reports 800 to keyBoardHide.
                isKeyBoardShow = false
                if (onSoftKeyBoardChangeListener != null) {
                    onSoftKeyBoardChangeListener?.keyBoardHide(visibleHeight - rootViewVisibleHeight)
                }
                // Differences of 200 or less reach no branch and leave the baseline unchanged, so
                // later passes still measure from the old height.
                rootViewVisibleHeight = visibleHeight
            }
        }
        rootView?.viewTreeObserver?.addOnGlobalLayoutListener(listener)
        observeLifecycle(activity)
    }

    fun observeLifecycle(activity: Activity) {
        // Throws ClassCastException if the activity is not a LifecycleOwner.
        val activityLifecycleOwner = (activity as LifecycleOwner)
        activityLifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                if (listener != null && rootView != null) {
                    rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
                }
            }
        })
    }

    override fun hideKeyboard(token: IBinder?) {
        // With a null window token the hide request is skipped.
        if (token != null) {
            val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * 显示键盘
     * @param editText
     */
    override fun showKeyboard(editText: EditText) {
        val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    interface OnSoftKeyBoardChangeListener {
        fun keyBoardShow(height: Int)
        fun keyBoardHide(height: Int)
    }
}
