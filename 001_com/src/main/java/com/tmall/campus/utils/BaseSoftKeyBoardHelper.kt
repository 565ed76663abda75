/*
 * Base for soft keyboard helpers: subclasses show and hide the keyboard, while this class keeps
 * the shown flag and change listener, reads the stored keyboard height, and decides whether a
 * touch has left an EditText.
 */
package com.tmall.campus.utils

import android.os.IBinder
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.tmall.campus.utils.kv.KVPreferences

abstract class BaseSoftKeyBoardHelper {
    var isKeyBoardShow: Boolean
    var onSoftKeyBoardChangeListener: SoftKeyBoardHelper.OnSoftKeyBoardChangeListener? = null

    abstract fun hideKeyboard(token: IBinder?)

    abstract fun showKeyboard(editText: EditText)

    companion object {
        const val KEYBOARD_HEIGHT = "KeyboardHeight"

        // Reads KEYBOARD_HEIGHT from KVPreferences, defaulting to 0; going through Number accepts
        // any stored numeric type.
        val keyboardHeight: Int
            get() = (KVPreferences.get(
                KEYBOARD_HEIGHT,
                0 as Any
            ) as Number).toInt()
    }

    // 触摸点落在输入框区域之外时返回 true
    fun isShouldHideKeyboard(view: View?, motionEvent: MotionEvent?): Boolean {
        // Only an EditText can trigger hiding, so null or other views give false.
        if (view == null || view !is EditText) {
            return false
        }
        val leftTop = intArrayOf(0, 0)
        view.getLocationOnScreen(leftTop)
        val left = leftTop[0]
        val bottom = leftTop[1] + view.height
        val right = left + view.width
        // Edges count as outside, so for left 100 and width 200, rawX 300 returns true; a null
        // event returns false.
        return motionEvent != null && (motionEvent.rawX <= left.toFloat() || motionEvent.rawX >= right.toFloat() || motionEvent.rawY <= leftTop[1].toFloat() || motionEvent.rawY >= bottom.toFloat())
    }

    fun setListener(listener: SoftKeyBoardHelper.OnSoftKeyBoardChangeListener) {
        this.onSoftKeyBoardChangeListener = listener
    }

    init {
        this.isKeyBoardShow = false
    }
}
