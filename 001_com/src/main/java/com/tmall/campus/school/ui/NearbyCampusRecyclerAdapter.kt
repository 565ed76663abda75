/*
 * Shows campus rows in a RecyclerView. A row is labelled when its name matches the current campus,
 * and the first match of a search keyword is coloured. setData replaces the whole list and
 * refreshes every row. setColoredWord only stores the keyword, so it reaches rows bound after it
 * is set. Call it before setData to colour a new list.
 */
package com.tmall.campus.school.ui

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.baseschool.SchoolUtils
import com.tmall.campus.baseschool.bean.CampusInfo
import com.tmall.campus.school.R
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible

class NearbyCampusRecyclerAdapter :
    RecyclerView.Adapter<NearbyCampusRecyclerAdapter.ViewHolder>() {

    /**
     * The adapter's own list: setData copies the entries, so later changes to the caller's list do
     * not show until setData is called again.
     */
    private val data = mutableListOf<CampusInfo>()
    private var keyword: String? = null

    /**
     * Does not notify the adapter. Rows already on screen keep their old colouring until they are
     * bound again.
     */
    fun setColoredWord(keyword: String?) {
        this.keyword = keyword
    }

    fun setData(data: List<CampusInfo>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Read when a row is tapped, so it can be set or replaced after rows are bound.
     */
    var onItemClickListener: ((CampusInfo) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_nearby_campus, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.bind(data[position])
    }

    override fun getItemCount(): Int = data.size

    inner class ViewHolder(val itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvCampus = itemView.findViewById<TextView>(R.id.tv_campus)
        val tvLabel = itemView.findViewById<TextView>(R.id.tv_label)

        fun bind(campusInfo: CampusInfo) {
            // A blank name clears the row's text, label and click listener, then returns.
            if (campusInfo.campusName.isNullOrBlank()) {
                tvCampus.text = null
                tvLabel.gone()
                itemView.setOnClickListener(null)
                return
            }
            // Compares by name only. When no current campus exists, the comparison fails and the
            // label is hidden.
            if (campusInfo.campusName == SchoolUtils.currentCampus?.campusName) {
                tvLabel.visible()
            } else {
                tvLabel.gone()
            }
            // Colours only when the keyword is non-blank and the name contains it, compared case
            // by case; otherwise the plain name is shown.
            if (!keyword.isNullOrBlank() && !campusInfo.campusName.isNullOrBlank()) {
                if (campusInfo.campusName!!.contains(keyword!!)) {
                    try {
                        val builder = SpannableStringBuilder(campusInfo.campusName)
                        // Only the first match is coloured: for "North Campus" with keyword
                        // "Campus", start is 6 and end is 12.
                        val colorStartIndex = campusInfo.campusName!!.indexOf(keyword!!)
                        val colorEndIndex = colorStartIndex + keyword!!.length
                        val keywordSpan =
                            ForegroundColorSpan(Resource.getColor(com.tmall.campus.ui.R.color.color_FF2842))
                        val noMatchSpan =
                            ForegroundColorSpan(Resource.getColor(com.tmall.campus.ui.R.color.color_191919))

                            // Applies the base colour before the match, then the highlight on the
                            // match, then the base colour up to the end of the name.
                            builder.setSpan(
                                noMatchSpan,
                                0,
                                colorStartIndex + 1,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )

                            builder.setSpan(
                                keywordSpan,
                                colorStartIndex,
                                colorEndIndex,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )


                            builder.setSpan(
                                noMatchSpan,
                                colorEndIndex - 1,
                                campusInfo.campusName!!.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        tvCampus.text = builder
                    } catch (e: Exception) {
                    }
                } else {
                    tvCampus.text = campusInfo.campusName
                }
            } else {
                tvCampus.text = campusInfo.campusName
            }
            // Set again on every bind, so a recycled view always reports the campus it now shows;
            // taps are throttled by the helper.
            itemView.setOnThrottleClickListener { onItemClickListener?.invoke(campusInfo) }
        }
    }
}
