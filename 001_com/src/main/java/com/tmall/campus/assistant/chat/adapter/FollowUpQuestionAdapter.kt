/*
 * Shows a list of follow-up question strings in a RecyclerView and reports which one the user
 * taps. setData replaces the whole list, each row puts its string into tv_question, and a tap
 * reads the string at the row's current position and passes it to onItemClickListener.
 */
package com.tmall.campus.assistant.chat.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.assistant.R

class FollowUpQuestionAdapter : RecyclerView.Adapter<FollowUpQuestionAdapter.ViewHolder>() {

    private val data: MutableList<String> = mutableListOf()

    var onItemClickListener: ((String) -> Unit)? = null

    @SuppressLint("NotifyDataSetChanged")
    fun setData(data: List<String>) {
        this.data.clear()
        this.data.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_followup_question, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data.getOrNull(position) ?: return
        holder.bindData(item)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvQuestion: TextView = itemView.findViewById(R.id.tv_question)

        init {
            itemView.setOnClickListener {
                // bindingAdapterPosition is NO_POSITION while the row is detached or being
                // removed, so such taps are ignored.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    val item = data.getOrNull(position) ?: return@setOnClickListener
                    onItemClickListener?.invoke(item)
                }
            }
        }

        fun bindData(item: String) {
            tvQuestion.text = item
        }
    }

}
