/*
 * Inflates a keypad layout into this frame and forwards each key tap to one listener. The digit
 * keys are wired in a loop that pairs an id array with a string array in the same order. The
 * clear, dot, delete, plus, minus and confirm keys each map to their own callback. Every handler
 * calls through the nullable listener, so taps made before one is set are dropped.
 */
package com.tmall.campus.bill.manual

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.tmall.campus.R

class NumericKeyboardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface OnKeyListener {
        fun onNumberClick(number: String)
        fun onDotClick()
        fun onDeleteClick()
        fun onPlusClick()    // 加式
        fun onMinusClick()   // 减式
        fun onClearClick()
        fun onConfirmClick()
    }

    /**
     * Handlers read this field at tap time, so assigning a new listener redirects every key
     * without rewiring the views.
     */
    var onKeyListener: OnKeyListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_numeric_keyboard, this, true)
        // Must run after inflate, because findViewById only finds the keys once the layout is
        // attached to this view.
        setupKeys()
    }

    fun setupKeys() {
        val numberKeys = intArrayOf(
            R.id.key_1, R.id.key_2, R.id.key_3,
            R.id.key_4, R.id.key_5, R.id.key_6,
            R.id.key_7, R.id.key_8, R.id.key_9,
            R.id.key_0
        )
        // Index i must match numberKeys, e.g. key_0 at index 9 sends "0".
        val numbers = arrayOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "0")

        numberKeys.forEachIndexed { i, id ->
            findViewById<TextView>(id).setOnClickListener {
                onKeyListener?.onNumberClick(numbers[i])
            }
        }
        findViewById<TextView>(R.id.key_ac).setOnClickListener { onKeyListener?.onClearClick() }
        findViewById<TextView>(R.id.key_dot).setOnClickListener { onKeyListener?.onDotClick() }
        // The delete key is looked up as an ImageView, unlike the text keys, so the layout must
        // declare it with a compatible type.
        findViewById<ImageView>(R.id.key_delete).setOnClickListener { onKeyListener?.onDeleteClick() }
        // 加
        findViewById<TextView>(R.id.key_plus).setOnClickListener { onKeyListener?.onPlusClick() }
        // 减
        findViewById<TextView>(R.id.key_minus).setOnClickListener { onKeyListener?.onMinusClick() }
        findViewById<TextView>(R.id.key_confirm).setOnClickListener { onKeyListener?.onConfirmClick() }
    }
}
