/*
 * Two NumberPickers side by side, for year and month, seeded from fields that default to the
 * current month. setSelectedDate can override them before the view is built. Both values are
 * clamped into the pickers' ranges when the view is created. Confirm passes the pickers' current
 * values to the listener and dismisses.
 */
package com.tmall.campus.bill.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import java.util.Calendar

/**
 * Picks a month (year and 1-based month) for the bookkeeping summary; confirm reports it.
 */
class MonthPickerDialog : DialogFragment() {

    interface OnMonthSelectedListener {
        fun onMonthSelected(year: Int, month: Int)
    }

    /**
     * Plain fields, not arguments, so a re-created dialog starts again from the current month.
     */
    private var year = Calendar.getInstance().get(Calendar.YEAR)
    /**
     * Calendar.MONTH is 0-based, so +1 gives the 1-based month, e.g. 0 for January becomes 1.
     */
    private var month = Calendar.getInstance().get(Calendar.MONTH) + 1
    private var listener: OnMonthSelectedListener? = null

    fun setSelectedDate(year: Int, month: Int) {
        this.year = year
        this.month = month
    }

    fun setOnMonthSelectedListener(listener: OnMonthSelectedListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val thisYear = Calendar.getInstance().get(Calendar.YEAR)
        val yearPicker = NumberPicker(context).apply {
            // Eleven selectable years: this year and the ten before it.
            minValue = thisYear - 10
            maxValue = thisYear
            // Clamped after min and max are set, so an out-of-range year opens at the nearest end,
            // e.g. one fifteen years back opens at the oldest allowed year.
            value = year.coerceIn(minValue, maxValue)
        }
        val monthPicker = NumberPicker(context).apply {
            minValue = 1
            maxValue = 12
            // A month of 0 or 13 opens as 1 or 12.
            value = month.coerceIn(1, 12)
        }
        val pickers = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            addView(yearPicker, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(monthPicker, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        val confirm = TextView(context).apply {
            text = getString(android.R.string.ok)
            setOnClickListener {
                // Reports the pickers' values, not the fields, which still hold the seeded date.
                listener?.onMonthSelected(yearPicker.value, monthPicker.value)
                dismiss()
            }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(pickers)
            addView(confirm)
        }
    }

    companion object {
        fun newInstance() = MonthPickerDialog()
    }
}
