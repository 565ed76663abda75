/*
 * Bottom sheet that lets the user choose one of two note backgrounds, tracked as the string
 * "LINED" or "PLAIN". Callers set the starting type and the confirm listener through the chained
 * setters. initView then draws the selection, card taps switch the type and redraw it, and Done
 * hands the current type to the listener before dismissing. Closing with the close icon dismisses
 * without calling the listener.
 */
package com.tmall.campus.ainote.detail

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.tmall.campus.ainote.R
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.setOnThrottleClickListener

class NoteBackgroundDialog : BaseBottomDialog() {

    companion object {}

    override fun getDialogLayoutId(): Int = R.layout.dialog_note_background

    /**
     * Any value other than "LINED" is drawn as the plain card being selected.
     */
    private var selectedType = "LINED"
    private var onConfirm: ((String) -> Unit)? = null

    override fun initView(view: View) {
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)
        val tvDone = view.findViewById<android.view.View>(R.id.tv_done)
        val flLined = view.findViewById<FrameLayout>(R.id.fl_bg_lined)
        val flPlain = view.findViewById<FrameLayout>(R.id.fl_bg_plain)
        val ivCheckLined = view.findViewById<ImageView>(R.id.iv_check_lined)
        val ivCheckPlain = view.findViewById<ImageView>(R.id.iv_check_plain)

        // The two cards are always drawn in opposite states, with one highlighted and checked and
        // the other unhighlighted and unchecked.
        fun updateSelection() {
            if (selectedType == "LINED") {
                flLined.setBackgroundResource(R.drawable.bg_note_bg_card_selected)
                ivCheckLined.visibility = View.VISIBLE
                flPlain.setBackgroundResource(R.drawable.bg_note_bg_card_unselected)
                ivCheckPlain.visibility = View.GONE
            } else {
                flLined.setBackgroundResource(R.drawable.bg_note_bg_card_unselected)
                ivCheckLined.visibility = View.GONE
                flPlain.setBackgroundResource(R.drawable.bg_note_bg_card_selected)
                ivCheckPlain.visibility = View.VISIBLE
            }
        }
        // The first draw shows whatever setSelectedType stored before the view was built.
        updateSelection()

        flLined.setOnThrottleClickListener {
            selectedType = "LINED"
            updateSelection()
        }
        flPlain.setOnThrottleClickListener {
            selectedType = "PLAIN"
            updateSelection()
        }
        ivClose.setOnThrottleClickListener { dismiss() }
        tvDone.setOnThrottleClickListener {
            // With no listener set, Done just dismisses and the choice is lost.
            onConfirm?.invoke(selectedType)
            dismiss()
        }
    }

    override fun initData() {}

    /**
     * This returns the dialog for chaining, but it only redraws the cards if called before
     * initView runs.
     */
    fun setSelectedType(type: String): NoteBackgroundDialog {
        selectedType = type
        return this
    }

    fun setOnConfirmListener(listener: (String) -> Unit): NoteBackgroundDialog {
        onConfirm = listener
        return this
    }
}
