/*
 * Builds a vertical list of text lines from the BillItem stored in arguments, followed by edit and
 * delete labels. Each label passes that item to its listener. The item is read back from arguments
 * on every access. The two listeners are plain fields set by the caller.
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
 * Shows one bill (category, amount, title, note, time) with edit and delete actions.
 */
class BillDetailDialog : DialogFragment() {

    var onEditListener: ((BillItem) -> Unit)? = null
    var onDeleteListener: ((BillItem) -> Unit)? = null

    @Suppress("DEPRECATION")
    private val item: BillItem?
        get() = arguments?.getParcelable(KEY_ITEM)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val bill = item
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // Null values become empty lines, so each field keeps its row even when missing.
        fun line(text: String?) = root.addView(TextView(context).apply { this.text = text.orEmpty() })
        line(bill?.categoryName)
        // Prefixes - for expenses and + otherwise, e.g. an expense of 12.5 shows -12.50; a missing
        // amount gives an empty line.
        line(bill?.amount?.let { (if (bill.isExpense) "-" else "+") + BillResultDialog.formatAmount(it) })
        line(bill?.title)
        line(bill?.remark)
        line(bill?.billTime)
        root.addView(TextView(context).apply {
            text = "编辑"
            // Does nothing when there is no item. The dialog stays open, so the listener decides
            // what follows.
            setOnClickListener { bill?.let { onEditListener?.invoke(it) } }
        })
        root.addView(TextView(context).apply {
            text = "删除"
            setOnClickListener { bill?.let { onDeleteListener?.invoke(it) } }
        })
        return root
    }

    companion object {
        private const val KEY_ITEM = "bill_item"

        fun newInstance(item: BillItem) = BillDetailDialog().apply {
            arguments = Bundle().apply { putParcelable(KEY_ITEM, item) }
        }
    }
}
