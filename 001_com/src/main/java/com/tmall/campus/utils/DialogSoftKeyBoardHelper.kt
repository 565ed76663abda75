/*
 * Detects the soft keyboard opening and closing inside a DialogFragment by watching how the
 * visible height of the dialog window changes on each global layout pass. The layout listener
 * built in init keeps rootViewVisibleHeight as its baseline and reports shows and hides through
 * the inherited onSoftKeyBoardChangeListener. It also sets the inherited isKeyBoardShow flag and
 * saves the last keyboard height to KVPreferences. The helper must be built after the fragment's
 * dialog exists, because rootView is read once at construction. observeLifecycle then detaches the
 * listener when the fragment is destroyed, and hideKeyboard and showKeyboard call
 * InputMethodManager through the fragment's activity.
 */
package com.tmall.campus.utils

import android.content.Context
import android.graphics.Rect
import android.os.IBinder
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.tmall.campus.utils.kv.KVPreferences

class DialogSoftKeyBoardHelper(private val fragment: DialogFragment) : BaseSoftKeyBoardHelper() {

    private var rootViewVisibleHeight = 0

    /**
     * Read only once here: if the dialog has not been created yet, this stays null and no keyboard
     * change is ever reported.
     */
    private var rootView: View? = fragment.dialog?.window?.decorView//对话框窗口的根视图

    private var listener: ViewTreeObserver.OnGlobalLayoutListener? = null

    init {
        listener = ViewTreeObserver.OnGlobalLayoutListener {

            val rect = Rect()
            rootView?.getWindowVisibleDisplayFrame(rect)
            val visibleHeight = (rect.height())
            // The first layout pass only records the baseline, so no event fires for the initial
            // state.
            if (rootViewVisibleHeight == 0) {
                rootViewVisibleHeight = visibleHeight
                return@OnGlobalLayoutListener
            }

            if (rootViewVisibleHeight == visibleHeight) {
                return@OnGlobalLayoutListener
            }


            //If the height difference between the two is more than 200, it is considered that the keyboard is up. You can modify it as needed
            if (rootViewVisibleHeight - visibleHeight > 200) {
                // E.g. baseline 2000 px and visible 1200 px: the height 800 is stored under
                // "KeyboardHeight", keyBoardShow(800) is called and the baseline becomes 1200.
                val keyboardHeight = rootViewVisibleHeight - visibleHeight
                KVPreferences.put("KeyboardHeight", keyboardHeight)
                isKeyBoardShow = true
                if (onSoftKeyBoardChangeListener != null) {
                    onSoftKeyBoardChangeListener?.keyBoardShow(keyboardHeight)
                }
                //Record the visible height of the root View that is currently visible
                rootViewVisibleHeight = visibleHeight
                return@OnGlobalLayoutListener
            }

            //If the height difference between the two is more than 200, it is considered that the keyboard has been pulled down. You can modify it as needed
            if (visibleHeight - rootViewVisibleHeight > 200) {
                // Closing that keyboard brings the visible height back to 2000, giving
                // keyBoardHide(800) and a baseline of 2000 again. Shifts of 200 px or less return
                // without moving the baseline.
                isKeyBoardShow = false
                if (onSoftKeyBoardChangeListener != null) {
                    onSoftKeyBoardChangeListener?.keyBoardHide((visibleHeight - rootViewVisibleHeight))
                }
                rootViewVisibleHeight = visibleHeight
                return@OnGlobalLayoutListener
            }
        }
        rootView?.viewTreeObserver?.addOnGlobalLayoutListener(listener)
        // Registered right after the listener is attached so that destruction can remove it.
        observeLifecycle(fragment)
    }

    fun observeLifecycle(fragment: Fragment) {
        //订阅生命周期并在销毁时释放资源
        fragment.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                // Removing the listener stops later layout passes from calling into this helper
                // after the fragment is gone.
                listener?.let { rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
            }
        })
    }

    override fun hideKeyboard(windowToken: IBinder?) {
        // A null token means there is no window to hide from, so the call is skipped; a detached
        // fragment's null activity also turns the call into a no-op.
        if (windowToken != null) {
            (fragment.activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
                windowToken,
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
    }

    /**
     * SHOW_IMPLICIT asks for the keyboard without forcing it to stay open.
     */
    override fun showKeyboard(editText: EditText) {
        (fragment.activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(
            editText,
            InputMethodManager.SHOW_IMPLICIT
        )
    }

}
