/*
 * Renders a mixed list of timetable settings rows in a RecyclerView, choosing one of four layouts
 * per row from the sealed TimeTableSettingItem subtype. Callers replace the whole list through
 * updateItems and set the three nullable listener properties. Row taps and plus/minus taps go to
 * those listeners and do not change the list, so shown values change only when the caller pushes
 * new items. getItemViewType and onBindViewHolder both switch on the same subtype, which keeps
 * each holder cast matched to the layout created for it.
 */
package com.tmall.campus.course.timetable

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.course.R

class  TimeTableSettingAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * Replaced wholesale by updateItems; the adapter never edits entries itself.
     */
    private val items = mutableListOf<TimeTableSettingItem>()
    var onSettingClickListener: ((TimeTableSettingItem.SettingType) -> Unit)? = null
    /**
     * Receives the item's period and true for plus or false for minus; nothing here changes the
     * shown count.
     */
    var onSectionCountChangeListener: ((String, Boolean) -> Unit)? = null
    /**
     * Receives the tapped row's course item, period and position exactly as stored in the
     * ScheduleItem.
     */
    var onScheduleClickListener: ((CourseTimeTableItem,String, Int) -> Unit)? = null

    companion object {
        const val TYPE_SETTING = 1
        const val TYPE_SECTION_COUNT = 2
        const val TYPE_SCHEDULE = 3
        const val TYPE_SPACER = 4
    }

    /**
     * Clears and refills the list, then redraws every row without computing a diff, so any list,
     * including an empty one, can be passed.
     */
    fun updateItems(newItems: List<TimeTableSettingItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * Returns null for an out-of-range position instead of throwing, unlike the direct indexing in
     * getItemViewType and onBindViewHolder.
     */
    fun getItem(position: Int): TimeTableSettingItem? {
        return items.getOrNull(position)
    }

    override fun getItemViewType(position: Int): Int {
        // The when is exhaustive over the sealed class, so a new subtype needs a constant here and
        // a branch in onCreateViewHolder.
        return when (items[position]) {
            is TimeTableSettingItem.SettingItem -> TYPE_SETTING
            is TimeTableSettingItem.SectionCountItem -> TYPE_SECTION_COUNT
            is TimeTableSettingItem.ScheduleItem -> TYPE_SCHEDULE
            is TimeTableSettingItem.SpacerItem -> TYPE_SPACER
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        // Any value outside the four constants throws, which only happens if getItemViewType
        // returns a type not handled here.
        return when (viewType) {
            TYPE_SETTING -> {
                val view = inflater.inflate(R.layout.item_time_table_setting, parent, false)
                SettingViewHolder(view)
            }
            TYPE_SECTION_COUNT -> {
                val view = inflater.inflate(R.layout.item_section_count, parent, false)
                SectionCountViewHolder(view)
            }
            TYPE_SCHEDULE -> {
                val view = inflater.inflate(R.layout.item_course_schedule, parent, false)
                ScheduleViewHolder(view)
            }
            TYPE_SPACER -> {
                val view = inflater.inflate(R.layout.item_spacer, parent, false)
                SpacerViewHolder(view)
            }
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold because each holder was created for the view type that the same item
        // produced in getItemViewType.
        when (val item = items[position]) {
            is TimeTableSettingItem.SettingItem -> (holder as SettingViewHolder).bind(item)
            is TimeTableSettingItem.SectionCountItem -> (holder as SectionCountViewHolder).bind(item)
            is TimeTableSettingItem.ScheduleItem -> (holder as ScheduleViewHolder).bind(item)
            is TimeTableSettingItem.SpacerItem -> {
                // Spacer不需要绑定数据
            }
        }
    }

    override fun getItemCount(): Int = items.size

    inner class SettingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleText: TextView = itemView.findViewById(R.id.tv_title)
        private val valueText: TextView = itemView.findViewById(R.id.tv_value)
        private val arrowIcon: ImageView = itemView.findViewById(R.id.iv_arrow)

        fun bind(item: TimeTableSettingItem.SettingItem) {
            titleText.text = item.title
            valueText.text = item.value

            // The listener is reassigned on every bind, so a recycled view reports the type of the
            // item it currently shows.
            itemView.setOnClickListener {
                onSettingClickListener?.invoke(item.type)
            }
        }
    }

    private inner class SectionCountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val iconView: ImageView = itemView.findViewById(R.id.iv_icon)
        private val titleText: TextView = itemView.findViewById(R.id.tv_title)
        private val minusButton: ImageView = itemView.findViewById(R.id.iv_minus)
        private val countText: TextView = itemView.findViewById(R.id.tv_count)
        private val plusButton: ImageView = itemView.findViewById(R.id.iv_plus)

        fun bind(item: TimeTableSettingItem.SectionCountItem) {
            iconView.setImageResource(item.icon)
            titleText.text = item.title
            countText.text = item.count.toString()

            // 设置加减按钮的点击事件
            setupCountButtons(item)
        }

        /**
         * Both buttons send only the period. For example, a count of 7 still shows 7 after a plus
         * tap until the caller supplies an item with 8.
         */
        private fun setupCountButtons(
            item: TimeTableSettingItem.SectionCountItem
        ) {
            // 减少按钮
            minusButton.setOnClickListener {
                onSectionCountChangeListener?.invoke(item.period, false)
            }

            // 增加按钮
            plusButton.setOnClickListener {
                onSectionCountChangeListener?.invoke(item.period, true)
            }
        }
    }


    private inner class ScheduleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val sectionName: TextView = itemView.findViewById(R.id.tv_section_name)
        private val timeRange: TextView = itemView.findViewById(R.id.tv_time_range)

        fun bind(item: TimeTableSettingItem.ScheduleItem) {
            // The section number is converted to text before it is passed to the string resource.
            sectionName.text = context.getString(R.string.section_number_format, item.courseItem.sectionNO.toString())
            timeRange.text = context.getString(R.string.time_range_format, item.courseItem.startTime, item.courseItem.endTime)

            itemView.setOnClickListener {
                onScheduleClickListener?.invoke(item.courseItem, item.period, item.position)
            }
        }
    }

    private inner class SpacerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
