/*
 * Shows a bottom-anchored, full-width dialog with a single wheel of fixed "minutes before class"
 * options. When the confirm button is tapped, it reports the chosen option to an optional listener
 * as a bare minute number. Callers attach the listener with setOnDialogClickListener before the
 * user taps. Without a listener, both buttons do nothing.
 */
package com.tmall.campus.course.remind

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.tmall.campus.course.R
import com.tmall.campus.course.base.wheelpicker.WheelPicker

class ChooseBeforClassDialog(context: Context) : Dialog(context, R.style.FullscreenDialog), View.OnClickListener {
    private val yearWheel: WheelPicker
    private val yearList: MutableList<String> = arrayListOf()
    private val collageList: MutableList<String> = arrayListOf()
    private val collageWheel3List: MutableList<String> = arrayListOf()
    private var onDialogClickListener: OnDialogClickListener? = null

    init {
        setContentView(R.layout.dialog_choose_beforclass)
        // The attributes are copied into a fresh LayoutParams so only the width and height change.
        // Width MATCH_PARENT with height WRAP_CONTENT gives a full-width strip at the bottom.
        window!!.setGravity(Gravity.BOTTOM)
        if (window != null) {
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(window!!.attributes)
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT //寬高可設置具體大小
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            window!!.setAttributes(layoutParams)
        }
        // Both buttons go through onClick, which branches on the view id.
        findViewById<View>(R.id.cancelTv).setOnClickListener { view -> onClick(view) }
        findViewById<View>(R.id.ensureTv).setOnClickListener { view -> onClick(view) }
        yearWheel = findViewById(R.id.yearWheel)
        yearList.add("课前5分钟")
        yearList.add("课前10分钟")
        yearList.add("课前15分钟")
        yearList.add("课前20分钟")
        yearList.add("课前25分钟")
        yearList.add("课前30分钟")
        yearList.add("课前40分钟")
        yearList.add("课前50分钟")
        yearList.add("课前60分钟")
        yearList.add("课前90分钟")
        yearList.add("课前120分钟")

        // The wheel shows yearList as it is, so a wheel position is also an index into yearList;
        // onClick relies on this.
        yearWheel.data = yearList
        yearWheel.itemSpace = 100
    }

    /**
     * Cancel only forwards onDismiss and never closes the dialog itself, so the listener must call
     * dismiss.
     */
    override fun onClick(view: View) {
        if (R.id.cancelTv == view.id) {
            onDialogClickListener?.onDismiss()
        } else if (R.id.ensureTv == view.id) {
            if (onDialogClickListener != null) {
                val year = yearList[yearWheel.getCurrentItemPosition()]
                // Stripping the prefix and suffix leaves only the digits, for example "课前15分钟"
                // becomes "15" and "课前120分钟" becomes "120".
                onDialogClickListener!!.onEnsure(
                    year.replace("课前", "")
                        .replace("分钟", "")
                )
            }
        }
    }

    interface OnDialogClickListener {
        fun onDismiss()

        fun onEnsure(day: String?)
    }

    fun setOnDialogClickListener(listener: OnDialogClickListener?) {
        onDialogClickListener = listener
    }
}
