package com.tmall.campus.course.semester

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.course.R
import com.tmall.campus.course.semester.bean.SemesterInfo
import com.tmall.campus.course.semester.bean.SemesterYearGroup

/**
 * Semesters grouped by school year. A tap on a semester switches to it; in edit mode each row
 * shows delete and clear-courses actions instead.
 */
class SemesterGroupAdapter(private val viewModel: SemesterViewModel) :
    RecyclerView.Adapter<SemesterGroupAdapter.GroupHolder>() {

    private val groups = mutableListOf<SemesterYearGroup>()
    private var editMode = false
    private var onSemesterChange: ((SemesterInfo) -> Unit)? = null
    private var onSemesterDelete: ((SemesterInfo) -> Unit)? = null
    private var onSemesterCourseClear: ((SemesterInfo) -> Unit)? = null

    fun setOnSemesterChangeListener(listener: (SemesterInfo) -> Unit) {
        onSemesterChange = listener
    }

    fun setOnSemesterDeleteListener(listener: (SemesterInfo) -> Unit) {
        onSemesterDelete = listener
    }

    fun setOnSemesterCourseClearListener(listener: (SemesterInfo) -> Unit) {
        onSemesterCourseClear = listener
    }

    fun updateData(newGroups: List<SemesterYearGroup>?) {
        groups.clear()
        newGroups?.let { groups.addAll(it) }
        notifyDataSetChanged()
    }

    /** Rebinds only the groups that hold one of the given semesters. */
    fun updateDataRange(semesters: List<SemesterInfo>) {
        val ids = semesters.map { it.id }.toSet()
        groups.forEachIndexed { index, group ->
            if (group.semesters.any { it.id in ids }) notifyItemChanged(index)
        }
    }

    fun setEditMode(isEditMode: Boolean) {
        if (editMode == isEditMode) return
        editMode = isEditMode
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = groups.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_semester_group, parent, false)
        return GroupHolder(view)
    }

    override fun onBindViewHolder(holder: GroupHolder, position: Int) {
        val group = groups[position]
        holder.yearTv.text = "${group.startYear}-${group.endYear}"
        holder.semesterRv.layoutManager = LinearLayoutManager(holder.itemView.context)
        holder.semesterRv.adapter = SemesterAdapter(group.semesters)
    }

    class GroupHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val yearTv: TextView = itemView.findViewById(R.id.tv_semester)
        val semesterRv: RecyclerView = itemView.findViewById(R.id.semester_rv)
    }

    inner class SemesterAdapter(private val semesters: List<SemesterInfo>) :
        RecyclerView.Adapter<SemesterHolder>() {

        override fun getItemCount(): Int = semesters.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SemesterHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_semester, parent, false)
            return SemesterHolder(view)
        }

        override fun onBindViewHolder(holder: SemesterHolder, position: Int) {
            val semester = semesters[position]
            val isCurrent = viewModel.currentSemester.value?.id == semester.id
            holder.nameTv.text = "${semester.startYear}-${semester.endYear} ${semester.term}"
            holder.nameTv.setTypeface(null, if (isCurrent) Typeface.BOLD else Typeface.NORMAL)
            holder.deleteView.visibility = if (editMode) View.VISIBLE else View.GONE
            holder.clearView.visibility = if (editMode && semester.hasCourse == true) View.VISIBLE else View.GONE
            holder.itemView.setOnClickListener {
                if (!editMode && !isCurrent) onSemesterChange?.invoke(semester)
            }
            holder.deleteView.setOnClickListener { onSemesterDelete?.invoke(semester) }
            holder.clearView.setOnClickListener { onSemesterCourseClear?.invoke(semester) }
        }
    }

    class SemesterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameTv: TextView = itemView.findViewById(R.id.tv_semester)
        val deleteView: View = itemView.findViewById(R.id.iv_delete)
        val clearView: View = itemView.findViewById(R.id.tv_clear)
    }
}
