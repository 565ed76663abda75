/*
 * Binds a fixed list of week entries to rows inflated from item_week_timeline, each row showing a
 * week label and a day text. Each entry's isChoose flag decides how its row looks. A chosen entry
 * gets white text on both labels and shows the back_view background. Other entries get dark week
 * text and grey date text, and the background is hidden. The list is only read by index here, so
 * changing the selection means changing the beans and rebinding.
 */
package com.tmall.campus.course

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class CourseWeekNoAdapter(
    context: Context?,
    private val courseWeekNoBeanList: List<CourseWeekNoBean>
) :
    RecyclerView.Adapter<CourseWeekNoAdapter.WeekViewHolder>() {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): WeekViewHolder {
        return WeekViewHolder(
            mInflater.inflate(R.layout.item_week_timeline, viewGroup, false)
        )
    }

    override fun onBindViewHolder(weekViewHolder: WeekViewHolder, position: Int) {
        weekViewHolder.weekTv.text = courseWeekNoBeanList[position].week
        weekViewHolder.dateTv.text = courseWeekNoBeanList[position].day
        // Both text colours and the background visibility are set on every bind, so a recycled
        // holder never keeps the chosen style from an earlier row.
        weekViewHolder.weekTv.setTextColor(if (courseWeekNoBeanList[position].isChoose) Color.parseColor(
                "#FFFFFF"
            ) else Color.parseColor("#191919"))
        weekViewHolder.dateTv.setTextColor(if (courseWeekNoBeanList[position].isChoose) Color.parseColor(
                "#FFFFFF"
            ) else Color.parseColor(
                "#999999"
            ))
        weekViewHolder.bgView.visibility =
            if (courseWeekNoBeanList[position].isChoose) View.VISIBLE else View.GONE
    }

    override fun getItemCount(): Int {
        return courseWeekNoBeanList.size
    }

    /**
     * Declared nested rather than inner, so a holder keeps no reference to its adapter.
     */
    class WeekViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var weekTv: TextView = itemView.findViewById(R.id.tv_week)
        var dateTv: TextView = itemView.findViewById(R.id.tv_date)
        var bgView: View = itemView.findViewById(R.id.back_view)
    }
}
