/*
 * Shows a read-only list of topic names in a RecyclerView. setData copies the given topics into
 * the adapter's own list and rebinds every row, and onBindViewHolder hands each row's topic to its
 * view holder, which writes the topic name into its text view. Rows get no click handling here.
 */
package com.tmall.campus.community.post.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.community.R
import com.tmall.campus.community.post.config.ConfigInfo

class UndeletableTopicAdapter :
    RecyclerView.Adapter<UndeletableTopicAdapter.ViewHolder>() {

    private val data = mutableListOf<ConfigInfo.TopicInfo>()

    fun setData(data: List<ConfigInfo.TopicInfo>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_undeletable_topic,
                parent,
                false
            )
        )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(data[position])
    }

    override fun getItemCount() = data.size

    inner class ViewHolder(val itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvTopic = itemView.findViewById<TextView>(R.id.tv_topic)

        /**
         * Only the name is shown; other fields of the topic are ignored.
         */
        fun bindData(data: ConfigInfo.TopicInfo) {
            tvTopic.text = data.topicName
        }

    }

}
