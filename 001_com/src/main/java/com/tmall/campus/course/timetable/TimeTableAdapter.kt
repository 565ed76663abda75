/*
 * Shows timetables as rows in a RecyclerView and passes row clicks back to its owner.
 * updateTimeTableList replaces the adapter's own list and redraws every row. Each ViewHolder fills
 * in the name, the formatted creation time and a use button whose look depends on isUsing. Clicks
 * go to two nullable callbacks that receive the item and position captured when the row was bound;
 * while a callback is null, the click does nothing.
 */
package com.tmall.campus.course.timetable

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.course.R
import com.tmall.campus.ui.util.Resource

/**
 * 时间表列表适配器
 * 负责展示时间表列表项和处理用户交互
 */
class TimeTableAdapter(private val context: Context) :
    RecyclerView.Adapter<TimeTableAdapter.TimeTableViewHolder>() {

    // 时间表数据列表
    private val timeTableList = mutableListOf<TimeTableInfo>()

    // 使用按钮点击监听器
    var onUseClickListener: ((TimeTableInfo, Int) -> Unit)? = null

    // item点击监听器
    var onItemClickListener: ((TimeTableInfo, Int) -> Unit)? = null

    /**
     * 更新时间表列表
     */
    fun updateTimeTableList(newList: List<TimeTableInfo>) {
        // The list is cleared and refilled rather than replaced, so later changes the caller makes
        // to its list object do not change what the adapter holds.
        timeTableList.clear()
        timeTableList.addAll(newList)
        // Every row is rebound, so every click handler captures the new item and position.
        notifyDataSetChanged()
    }

    /**
     * 获取指定位置的时间表数据
     */
    fun getItem(position: Int): TimeTableInfo? {
        // An out-of-range index returns null instead of throwing; for example, position 5 in a
        // 3-item list gives null.
        return timeTableList.getOrNull(position)
    }

    /**
     * 创建ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeTableViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_time_table, parent, false)
        return TimeTableViewHolder(view)
    }

    /**
     * 绑定ViewHolder
     */
    override fun onBindViewHolder(holder: TimeTableViewHolder, position: Int) {
        // RecyclerView passes positions from 0 to getItemCount() - 1, so direct indexing does not
        // go out of range.
        holder.bind(timeTableList[position], position)
    }

    /**
     * 获取项目数量
     */
    override fun getItemCount(): Int = timeTableList.size

    /**
     * 时间表项ViewHolder
     */
    inner class TimeTableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // 时间表名称
        private val timeTableName: TextView = itemView.findViewById(R.id.tv_time_table_name)

        // 创建时间
        private val createTime: TextView = itemView.findViewById(R.id.tv_create_time)

        // 编辑提示
        private val editHint: TextView = itemView.findViewById(R.id.tv_edit_hint)

        // 使用按钮
        private val useButton: TextView = itemView.findViewById(R.id.tv_use_button)

        /**
         * 绑定数据到视图
         */
        fun bind(timeTable: TimeTableInfo, position: Int) {
            // 设置基本信息
            timeTableName.text = timeTable.name
            createTime.text = Resource.getString(R.string.created_at_format, timeTable.getFormattedCreateTime())
            editHint.text = Resource.getString(R.string.click_to_edit)

            // 配置使用按钮
            setupUseButton(timeTable, position)

            // 设置item点击事件
            setupItemClick(timeTable, position)
        }

        /**
         * 配置使用按钮状态
         */
        fun setupUseButton(timeTable: TimeTableInfo, position: Int) {
            // Both branches set every property, because holders are recycled. Clearing the
            // listener in the using branch stops a holder that was earlier bound to an unused item
            // from keeping that item's click handler.
            if (timeTable.isUsing) {
                // 当前使用中的时间表
                useButton.text = Resource.getString(R.string.using_status)
                useButton.setBackgroundResource(R.drawable.bg_button_stroke_white)
                useButton.setTextColor(useButton.context.getColor(R.color.color_999999))
                useButton.isEnabled = false
                useButton.setOnClickListener(null)
            } else {
                // 可使用的时间表
                useButton.text = Resource.getString(R.string.use_button)
                useButton.setBackgroundResource(R.drawable.bg_use_time_table_button)
                useButton.setTextColor(useButton.context.getColor(R.color.white))
                useButton.isEnabled = true
                // The timeTable and position are captured when the row is bound, not read at click
                // time.
                useButton.setOnClickListener {
                    onUseClickListener?.invoke(timeTable, position)
                }
            }
        }

        /**
         * 设置item点击事件
         */
        fun setupItemClick(timeTable: TimeTableInfo, position: Int) {
            // The callback is looked up when the click happens, so setting a listener after
            // binding still takes effect.
            itemView.setOnClickListener {
                onItemClickListener?.invoke(timeTable, position)
            }
        }
    }
}
