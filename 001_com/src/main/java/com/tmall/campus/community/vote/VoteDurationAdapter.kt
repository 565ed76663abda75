/*
 * Shows a fixed list of four vote-duration labels and keeps exactly one of them marked as
 * selected. A tap on a row moves the selection by rebinding only the old row and the new row. Each
 * bind records the label at the selected position in selectedDuration, and its getter turns that
 * label into a VoteDuration name. setDuration goes the other way, from a VoteDuration name to a
 * row index.
 */
package com.tmall.campus.community.vote

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.community.R
import com.tmall.campus.community.vote.bean.VoteDuration
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource

class VoteDurationAdapter : RecyclerView.Adapter<VoteDurationAdapter.ViewHolder>() {

    /**
     * Both start at 0, so the first label stays selected until setDuration or a tap changes them;
     * lastSelectedPosition is the row to redraw on the next tap.
     */
    private var currentSelectedPosition = 0
    private var lastSelectedPosition = 0
    private val data: List<String> = mutableListOf(
        Resource.getString(R.string.vote_one_day),
        Resource.getString(R.string.vote_three_days),
        Resource.getString(R.string.vote_seven_days),
        Resource.getString(R.string.vote_two_weeks)
    )
    /**
     * Stores the display label, not the enum name, and stays null until the first bind.
     */
    var selectedDuration: String? = null
        get() = field?.let { VoteDuration.findVoteDuration(it).name }

    fun setDuration(time:String){
        // VoteDuration.valueOf throws for a name that is not an enum constant, and the constant's
        // ordinal is used directly as the row index, so the enum order must match the order of
        // data.
        val voteDuration = VoteDuration.valueOf(time)
        currentSelectedPosition = voteDuration.ordinal
        lastSelectedPosition = voteDuration.ordinal
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_vote_duration, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.bind(position)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class ViewHolder(val itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTime: TextView = itemView.findViewById(R.id.tv_vote_duration)

        @SuppressLint("NotifyDataSetChanged")
        fun bind(position: Int) {
            tvTime.text = data[position]
            tvTime.isSelected = position == currentSelectedPosition
            // Every bind re-records the label at the selected row, so once a tap rebinds rows,
            // selectedDuration follows the new choice.
            selectedDuration = data[currentSelectedPosition]

            tvTime.setOnThrottleClickListener {
                currentSelectedPosition = position
                // Example: with row 0 selected, tapping row 2 rebinds rows 0 and 2, which clears
                // the mark on 0 and sets it on 2; tapping the row that is already selected redraws
                // nothing.
                if (position != lastSelectedPosition) {
                    notifyItemChanged(lastSelectedPosition)
                    notifyItemChanged(position)
                }

                lastSelectedPosition = position
            }
        }
    }
}
