/*
 * A dialog fragment built in code from a DatePicker and a confirm label. newInstance stores the
 * initial date in arguments, so it survives re-creation, and onCreateView reads it back. Confirm
 * reports the picked date to the listener set through setOnDateSelected, then dismisses.
 */
package com.tmall.campus.bill.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import java.util.Calendar

/**
 * Picks a bill's date. The month given and reported is 1-based; dates after today can't be picked.
 */
class BillDatePickerDialog : DialogFragment() {

    private var onDateSelected: ((year: Int, month: Int, day: Int) -> Unit)? = null

    fun setOnDateSelected(listener: ((year: Int, month: Int, day: Int) -> Unit)?) {
        onDateSelected = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val args = requireArguments()
        val picker = DatePicker(context).apply {
            maxDate = Calendar.getInstance().timeInMillis
            // Converts the stored 1-based month to DatePicker's 0-based one, e.g. March stored as
            // 3 is shown as 2. The null change listener means the picker is read only when confirm
            // is pressed.
            init(args.getInt(KEY_YEAR), args.getInt(KEY_MONTH) - 1, args.getInt(KEY_DAY), null)
        }
        val confirm = TextView(context).apply {
            text = getString(android.R.string.ok)
            setOnClickListener {
                // Adds 1 back so the listener gets a 1-based month, e.g. 0 becomes 1 for January.
                onDateSelected?.invoke(picker.year, picker.month + 1, picker.dayOfMonth)
                dismiss()
            }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(picker)
            addView(confirm)
        }
    }

    companion object {
        private const val KEY_YEAR = "year"
        private const val KEY_MONTH = "month"
        private const val KEY_DAY = "day"

        /**
         * month must be 1-based here to match the minus 1 in onCreateView.
         */
        fun newInstance(year: Int, month: Int, day: Int) = BillDatePickerDialog().apply {
            arguments = Bundle().apply {
                putInt(KEY_YEAR, year)
                putInt(KEY_MONTH, month)
                putInt(KEY_DAY, day)
            }
        }
    }
}
