/*
 * Feeds a RecyclerView with rows that each show a section number and its time, inflating
 * item_section_number per row and writing the entry's no and time into two text views. A tap on a
 * row reports that row's position to the single lambda set through setOnItemClickListener. If no
 * lambda is set, taps do nothing. A null list gives zero rows.
 */
package com.tmall.campus.course

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class CourseSectionNoAdapter(context: Context?, private val dataList: List<CourseSectionNoInfo>?) : RecyclerView.Adapter<CourseSectionNoAdapter.MyCommentViewHolder>() {
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private var mListener: ((Int) -> Unit)? = null

    inner class MyCommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var numberTv: TextView = itemView.findViewById(R.id.tv_number)
        var timeTv: TextView = itemView.findViewById(R.id.tv_time)
    }

    interface OnItemClickListener {
        fun onClick(position: Int)
    }

    fun setOnItemClickListener(listener: (Int) -> Unit) {
        mListener = listener
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): MyCommentViewHolder {
        val view = mInflater.inflate(R.layout.item_section_number, viewGroup, false)
        return MyCommentViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyCommentViewHolder, position: Int) {
        // getItemCount returns 0 for a null list, so this is only reached with a real list. An
        // entry of no = 3 shows "3", and a missing time shows as empty text.
        val info = dataList?.get(position)
        val sectionNo = info?.no?.toString() ?: ""
        val time = info?.time ?: ""

        holder.numberTv.text = sectionNo
        holder.timeTv.text = time

        // The position is captured when the row is bound, so the callback gets the index the row
        // had at its last bind.
        holder.itemView.setOnClickListener {
            mListener?.invoke(position)
        }
    }

    override fun getItemCount(): Int {
        return dataList?.size ?: 0
    }
}
