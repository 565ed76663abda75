/*
 * Shows one cell per WeekRangeNoBean, setting each cell's label, background and text color from
 * that bean's flags. The adapter keeps the list reference it was given and never changes a bean
 * itself. Taps are only forwarded by position to an OnItemSelectListener, so the owner must update
 * the bean and call a notify method before the cell redraws.
 */
package com.tmall.campus.course.edit.week

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.course.R

/**
 * 周数范围选择适配器
 * 用于在RecyclerView中展示周数选择列表
 */
class WeekRangeAdapter(
    context: Context,
    private var weekRangeNoBeans: List<WeekRangeNoBean> = emptyList()
) : RecyclerView.Adapter<WeekRangeAdapter.WeekNumberViewHolder>() {
    
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var mListener: OnItemSelectListener? = null
    
    /**
     * 周数项点击监听接口
     */
    interface OnItemSelectListener {
        fun onItemSelect(position: Int)
    }
    
    /**
     * 设置周数项点击监听
     */
    fun setOnItemSelectListener(listener: OnItemSelectListener?) {
        mListener = listener
    }
    
    /**
     * 周数项视图持有者
     */
    inner class WeekNumberViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val weekNumber: TextView = itemView.findViewById(R.id.tv_week_number)
    }
    
    /**
     * 创建视图持有者
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeekNumberViewHolder {
        val view = mInflater.inflate(R.layout.item_week_number, parent, false)
        return WeekNumberViewHolder(view)
    }
    
    /**
     * 绑定数据到视图持有者
     */
    override fun onBindViewHolder(holder: WeekNumberViewHolder, position: Int) {
        // Reads straight from the held list; getItemCount keeps positions in range only while the
        // list is not resized without a notify call.
        val weekRangeBean = weekRangeNoBeans[position]
        
        // 设置周数文本，本周显示"本周"，其他周显示数字
        holder.weekNumber.text = if (weekRangeBean.isNowWeek) "本周" else weekRangeBean.number.toString()

        // Both branches set a background and a text color on every bind, so a recycled cell never
        // keeps the look of a week bound to it earlier.
        val (backgroundResId, textColor) = if (weekRangeBean.isSelect) {
            Pair(R.drawable.bg_week_number_select, Color.WHITE)
        } else {
            Pair(R.drawable.bg_week_number_unselect, Color.parseColor("#BFBFBF"))
        }

        holder.weekNumber.setBackgroundResource(backgroundResId)
        holder.weekNumber.setTextColor(textColor)

        // 设置点击事件
        holder.weekNumber.setOnClickListener {
            // The listener receives the position captured at bind time; with no listener set, the
            // tap does nothing.
            mListener?.onItemSelect(position)
        }
    }
    
    /**
     * 获取列表项数量
     */
    override fun getItemCount(): Int {
        return weekRangeNoBeans.size
    }
}
