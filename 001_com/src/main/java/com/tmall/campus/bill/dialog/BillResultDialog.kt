/*
 * Keeps its own editable copy of the parsed bills in items and redraws the row list from it after
 * each change. onCreate fills items from arguments. onCreateView builds the container and calls
 * renderRows. updateItem and each row's delete label change items and redraw. Confirm passes a
 * fresh copy of items, so later changes inside the dialog do not alter the list the listener
 * received.
 */
package com.tmall.campus.bill.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.tmall.campus.bill.bean.BillItem

/**
 * The bills the backend parsed from one typed, spoken or photographed input, to confirm before
 * saving. Each row can be edited or deleted; confirm hands on the remaining bills.
 */
class BillResultDialog : DialogFragment() {

    var onConfirmListener: ((List<BillItem>) -> Unit)? = null
    var onDeleteListener: ((BillItem) -> Unit)? = null
    var onEditListener: ((BillItem, Int) -> Unit)? = null

    private val items = ArrayList<BillItem>()
    private var list: LinearLayout? = null

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cleared before refilling, so items mirrors the passed list each time the fragment is
        // created.
        items.clear()
        arguments?.getParcelableArrayList<BillItem>(KEY_ITEMS)?.let { items.addAll(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        list = rows
        // rows must be stored in list first; renderRows returns early while list is null.
        renderRows()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(rows)
            addView(TextView(context).apply {
                text = "确认记账"
                setOnClickListener { onConfirmListener?.invoke(ArrayList(items)) }
            })
        }
    }

    /** Replaces the bill at [position] after it was edited. */
    fun updateItem(position: Int, item: BillItem) {
        // Positions outside the current list are ignored, e.g. one remembered from before a delete
        // shrank it.
        if (position !in items.indices) return
        items[position] = item
        renderRows()
    }

    private fun renderRows() {
        // Null before onCreateView, so items can change before the view exists and the rows are
        // drawn once it does.
        val rows = list ?: return
        val context = rows.context
        rows.removeAllViews()
        // Each row captures its index at render time; every change re-renders, so the index passed
        // to onEditListener matches items.
        items.forEachIndexed { index, bill ->
            val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
            row.addView(TextView(context).apply {
                text = "${bill.categoryName.orEmpty()} ${bill.title.orEmpty()} " +
                    (if (bill.isExpense) "-" else "+") + formatAmount(bill.amount ?: 0.0)
                setOnClickListener { onEditListener?.invoke(bill, index) }
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(TextView(context).apply {
                text = "删除"
                setOnClickListener {
                    items.remove(bill)
                    onDeleteListener?.invoke(bill)
                    renderRows()
                    // Removing the last bill closes the dialog, so confirm is never pressed with
                    // an empty list.
                    if (items.isEmpty()) dismiss()
                }
            })
            rows.addView(row)
        }
    }

    companion object {
        private const val KEY_ITEMS = "bill_items"

        /**
         * Storing the list in arguments lets onCreate rebuild items after re-creation.
         */
        fun newInstance(items: ArrayList<BillItem>) = BillResultDialog().apply {
            arguments = Bundle().apply { putParcelableArrayList(KEY_ITEMS, items) }
        }

        /** 15.5 -> "15.50", 12 -> "12.00". */
        fun formatAmount(amount: Double): String = String.format("%.2f", amount)
    }
}
