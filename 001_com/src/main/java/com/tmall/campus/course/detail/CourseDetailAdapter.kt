/*
 * Shows a fixed list of courses as RecyclerView rows, one row per CourseInfo. Each row is inflated
 * once into a holder that caches its views. Every bind fills in the course's name, weeks, day and
 * section span, classroom and teacher. The edit button appears only when a callback was given, and
 * the divider is hidden under the last row.
 */
package com.tmall.campus.course.detail

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.course.R
import com.tmall.campus.course.base.utils.CourseUtils
import com.tmall.campus.course.home.CourseInfo

class CourseDetailAdapter(
    private val courseList: List<CourseInfo>,
    private val onEditClick: ((CourseInfo) -> Unit)? = null
) : RecyclerView.Adapter<CourseDetailAdapter.CourseDetailViewHolder>() {

    /**
     * Looks up each child view once when a row is inflated, so binding a recycled row needs no
     * further lookups.
     */
    class CourseDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTv: TextView = itemView.findViewById(R.id.tv_title)
        val weekRangeTv: TextView = itemView.findViewById(R.id.week_range_tv)
        val weekTimeTv: TextView = itemView.findViewById(R.id.week_time_tv)
        val locationTv: TextView = itemView.findViewById(R.id.location_tv)
        val teacherTv: TextView = itemView.findViewById(R.id.teacher_tv)
        val editBtn: Button = itemView.findViewById(R.id.btn_edit)
        val divider: View = itemView.findViewById(R.id.divider)
    }

    /**
     * The parent supplies layout params, but attachToRoot is false because RecyclerView attaches
     * the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseDetailViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_course_preview, parent, false)
        return CourseDetailViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: CourseDetailViewHolder, position: Int) {
        val course = courseList[position]

        holder.titleTv.text = course.name
        holder.weekRangeTv.text = CourseUtils.getWeeks(course.weeks).toString()
        // For example, dayOfWeek 3 with sections 1 to 2 gives "星期三 | 第1-2节".
        holder.weekTimeTv.text = "${getWeekStr(course.dayOfWeek)} | 第${course.sectionStart}-${course.sectionEnd}节"
        holder.locationTv.text = "教室: ${course.classroom}"
        holder.teacherTv.text = "老师: ${course.teacher}"

        if (onEditClick != null) {
            holder.editBtn.visibility = View.VISIBLE
            // The listener captures this position's course, and rebinding a recycled row replaces
            // it.
            holder.editBtn.setOnClickListener {
                onEditClick!!(course)
            }
        } else {
            holder.editBtn.visibility = View.GONE
        }

        // The last item has no divider below it
        holder.divider.visibility = if (position == courseList.size - 1) View.GONE else View.VISIBLE
    }

    override fun getItemCount(): Int = courseList.size

    /**
     * Days 1 to 6 map to the Monday through Saturday labels; any other value, including 7, 0 or
     * out-of-range numbers, falls to the Sunday label.
     */
    private fun getWeekStr(day: Int): String {
        return when (day) {
            1 -> "星期一"
            2 -> "星期二"
            3 -> "星期三"
            4 -> "星期四"
            5 -> "星期五"
            6 -> "星期六"
            else -> "星期日"
        }
    }
}
