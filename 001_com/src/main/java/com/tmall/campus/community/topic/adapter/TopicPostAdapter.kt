/*
 * BaseQuickAdapter for TopicResourceCode items with a single row type, each row inflated from
 * item_comment_main and held in a TopicPostViewHolder.
 */
package com.tmall.campus.community.topic.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.community.R
import com.tmall.campus.community.post.bean.TopicResourceCode
import com.chad.library.adapter4.BaseQuickAdapter

class TopicPostAdapter : BaseQuickAdapter<TopicResourceCode, TopicPostAdapter.TopicPostViewHolder>() {
    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int,
    ): TopicPostViewHolder {
        // attachToRoot is false because RecyclerView adds each item view to the parent itself.
        return TopicPostViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_comment_main, parent, false)
        )
    }

    override fun onBindViewHolder(holder: TopicPostViewHolder, position: Int, item: TopicResourceCode?) {

    }

    inner class TopicPostViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    }
}
