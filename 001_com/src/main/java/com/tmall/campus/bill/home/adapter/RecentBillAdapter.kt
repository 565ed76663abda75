/*
 * Renders one row per day group of bills. Each row shows a date label, the bill count and the
 * day's income and expense totals, then adds one child view per bill to a LinearLayout. Tapping a
 * bill view hands that BillItem to onItemClickListener. Group dates are expected as yyyy-MM-dd
 * keys: they are matched against today and yesterday for a label, and otherwise reformatted as
 * MM.dd.
 */
package com.tmall.campus.bill.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.R
import com.tmall.campus.bill.bean.BillItem
import com.tmall.campus.bill.bean.DailyBillGroup
import com.tmall.campus.imageloader.load
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.setOnThrottleClickListener
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class RecentBillAdapter : BaseQuickAdapter<DailyBillGroup, RecentBillAdapter.DayGroupViewHolder>() {

    /**
     * Read when a tap happens, not when the row is bound, so a listener assigned after binding
     * still receives clicks.
     */
    var onItemClickListener: ((BillItem) -> Unit)? = null

    private val displayFormat = SimpleDateFormat("MM.dd", Locale.getDefault())
    /**
     * Builds the today and yesterday keys and also parses incoming dates, so a group date must
     * match this pattern exactly to be labelled as today or yesterday.
     */
    private val dateKeyFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    /**
     * Groups thousands and keeps two decimals, e.g. 1234.5 becomes "1,234.50" and 0.0 becomes
     * "0.00".
     */
    private val amountFormat = DecimalFormat("#,##0.00")

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): DayGroupViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_bill_day_group, parent, false)
        return DayGroupViewHolder(view)
    }

    override fun onBindViewHolder(holder: DayGroupViewHolder, position: Int, item: DailyBillGroup?) {
        if (item == null) return

        val context = holder.itemView.context
        // Null bills count as an empty list: the count shows zero and no child rows are added.
        val bills = item.bills ?: emptyList()

        holder.tvDateLabel.text = formatDateLabel(context, item.date)
        holder.tvCount.text = context.getString(R.string.bill_count_format, bills.size)

        // A null total is shown as 0.00. Both totals are set visible on every bind, so a recycled
        // holder never keeps a hidden state.
        val income = item.dayIncome ?: 0.0
        holder.tvDayIncome.isVisible = true
        holder.tvDayIncome.text = context.getString(R.string.bill_day_income_format, amountFormat.format(income))

        val expense = item.dayExpense ?: 0.0
        holder.tvDayExpense.isVisible = true
        holder.tvDayExpense.text = context.getString(R.string.bill_day_expense_format, amountFormat.format(expense))

        // 每日分组内的账目列表
        holder.llBills.removeAllViews()
        val inflater = LayoutInflater.from(context)
        // The container was cleared just above, so a recycled holder never keeps another day's
        // bills. Each bill gets a freshly inflated view.
        bills.forEach { bill ->
            val billView = inflater.inflate(R.layout.item_bill_recent, holder.llBills, false)
            bindBillItem(billView, bill)
            holder.llBills.addView(billView)
        }
    }

    private fun bindBillItem(view: View, item: BillItem) {
        view.setOnThrottleClickListener { onItemClickListener?.invoke(item) }

        val ivCategoryIcon = view.findViewById<ImageView>(R.id.iv_category_icon)
        val tvCategoryName = view.findViewById<TextView>(R.id.tv_category_name)
        val tvNote = view.findViewById<TextView>(R.id.tv_note)
        val tvAmount = view.findViewById<TextView>(R.id.tv_amount)

        item.categoryIcon?.let { ivCategoryIcon.load(it) }
        tvCategoryName.text = item.categoryName ?: ""

        // Remark takes priority whenever it is non-null, even when it is blank. For example, a
        // remark of "  " with a title "Lunch" trims to empty, so the note is hidden.
        val displayNote = (item.remark ?: item.title)?.trim() ?: ""
        if (displayNote.isEmpty()) {
            tvNote.isVisible = false
        } else {
            tvNote.isVisible = true
            tvNote.text = displayNote
        }

        val amount = item.amount ?: 0.0
        // The sign comes only from isExpense; for example, an expense of 12.5 shows "-12.50" and
        // an income of 12.5 shows "+12.50".
        if (item.isExpense) {
            tvAmount.text = "-${amountFormat.format(amount)}"
        } else {
            tvAmount.text = "+${amountFormat.format(amount)}"
        }
    }

    private fun formatDateLabel(context: Context, date: String?): String {
        if (date == null) return ""
        val calendar = Calendar.getInstance()
        val today = dateKeyFormat.format(calendar.time)
        // Calendar.add rolls back across month and year boundaries, so yesterday's key is right on
        // the first day of a month.
        calendar.add(Calendar.DAY_OF_YEAR, -1)
        val yesterday = dateKeyFormat.format(calendar.time)

        return when (date) {
            today -> context.getString(R.string.bill_date_today)
            yesterday -> context.getString(R.string.bill_date_yesterday)
            else -> {
                try {
                    val parsed = dateKeyFormat.parse(date)
                    // If parsing fails, the last five characters are shown instead; for a
                    // yyyy-MM-dd key these are the "MM-dd" part.
                    if (parsed != null) displayFormat.format(parsed) else date.takeLast(5)
                } catch (e: Exception) {
                    date.takeLast(5)
                }
            }
        }
    }

    /**
     * Looks up the group row's views once per holder, so rebinding does not search the view tree
     * again.
     */
    class DayGroupViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvDateLabel: TextView = view.findViewById(R.id.tv_date_label)
        val tvCount: TextView = view.findViewById(R.id.tv_count)
        val tvDayIncome: TextView = view.findViewById(R.id.tv_day_income)
        val tvDayExpense: TextView = view.findViewById(R.id.tv_day_expense)
        val llBills: LinearLayout = view.findViewById(R.id.ll_bills)
    }
}
