/*
 * Lists inspiration photo items, each drawn by an InspirationView that gets the item's data and
 * the adapter's generate callback. The callback takes a photo, a content text and a diaryId. It is
 * handed to each view only when that row binds.
 */
package com.tmall.campus.community.post.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.community.R
import com.tmall.campus.community.portrait.bean.InspirationResource
import com.tmall.campus.community.post.widget.InspirationView
import com.chad.library.adapter4.BaseQuickAdapter

class FindInspirationAdapter : BaseQuickAdapter<InspirationResource.AIPhotoItem, FindInspirationAdapter.InspirationHolder>() {

    /**
     * Read at bind time, so setting or changing it affects only rows bound afterwards; rows
     * already on screen keep the value they were given.
     */
    var onGenerateListener: ((photo: String, content: String, diaryId: String) -> Unit)? = null

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): InspirationHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_find_inspiration, parent, false)
        return InspirationHolder(view)
    }

    override fun onBindViewHolder(holder: InspirationHolder, position: Int, item: InspirationResource.AIPhotoItem?) {
        item?.let { holder.bindData(it) }
    }

    inner class InspirationHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val inspirationView = itemView.findViewById<InspirationView>(R.id.inspirationView)

        fun bindData(item: InspirationResource.AIPhotoItem) {
            inspirationView.setInspirationInfo(item)
            // Passed again on every bind, including null, so a recycled view never holds the
            // callback from an older adapter state.
            inspirationView.setOnGenerateListener(onGenerateListener)
        }
    }
}
