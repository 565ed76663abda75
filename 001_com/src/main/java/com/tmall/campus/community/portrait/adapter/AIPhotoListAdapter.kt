/*
 * Shows a list of AI photo generation tasks as RecyclerView rows. BaseQuickAdapter holds the
 * items, onCreateViewHolder inflates one row layout, and onBindViewHolder hands each non-null item
 * to ViewHolder.bind. bind sets the title and then picks one of three looks from the status
 * string. Each branch sets the same group of views (status text and colour, retry, image, overlay,
 * fail icon, generating label), so a recycled row takes on the new item's look in full.
 */
package com.tmall.campus.community.portrait.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.tmall.campus.community.R
import com.tmall.campus.community.portrait.bean.AIPhotoDetailResource
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.util.Resource

class AIPhotoListAdapter : BaseQuickAdapter<AIPhotoDetailResource.AIPhotoDetailInfo, AIPhotoListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ai_photo_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        item: AIPhotoDetailResource.AIPhotoDetailInfo?
    ) {
        // Only a non-null item is bound; for null the row's views are not touched.
        item?.let { holder.bind(it) }
    }

    /**
     * The views are looked up once when the holder is created, so each later bind only sets values
     * on them.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv = itemView.findViewById<ShapeableImageView>(R.id.iv)
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        val tvStatus = itemView.findViewById<TextView>(R.id.tv_status)
        val tvRetry = itemView.findViewById<TextView>(R.id.tv_retry)
        val tvGen = itemView.findViewById<TextView>(R.id.tv_gen)
        val ivFail = itemView.findViewById<ImageView>(R.id.iv_fail)

        // A null URL clears the image view, so it does not keep a picture from an earlier
        // recycled item.
        private fun loadOrClear(url: String?) {
            if (url != null) {
                iv.load(url)
            } else {
                Glide.with(iv).clear(iv)
                iv.setImageDrawable(null)
            }
        }

        /**
         * The status is compared as exact strings, so a null or unrecognised status falls to the
         * last branch and is shown as waiting.
         */
        fun bind(item: AIPhotoDetailResource.AIPhotoDetailInfo) {
            tvTitle.text = item.styleTitle
            when (item.status) {
                "SUCCESS" -> {
                    tvStatus.setText(R.string.generated)
                    tvStatus.setTextColor(Color.parseColor("#999999"))
                    tvRetry.gone()
                    // If the thumbnail URL is null the image view is cleared, so it does not keep a
                    // picture from an earlier recycled item.
                    loadOrClear(item.generateThumbnailImage)
                    // The foreground is reset here because the other branches set an overlay, and
                    // this holder may have shown one of them before.
                    iv.foreground = null
                    ivFail.gone()
                    tvGen.gone()
                }
                "FAILED" -> {
                    tvStatus.setText(R.string.generate_fail)
                    tvStatus.setTextColor(Color.parseColor("#FF2842"))
                    tvRetry.visible()
                    loadOrClear(item.originalThumbnailImage)
                    iv.foreground = Resource.getDrawable(R.drawable.fg_black_corner_8)
                    ivFail.visible()
                    tvGen.gone()
                }
                else -> {
                    tvStatus.setText(R.string.wait_for_generation)
                    tvStatus.setTextColor(Color.parseColor("#999999"))
                    tvRetry.gone()
                    loadOrClear(item.originalThumbnailImage)
                    iv.foreground = Resource.getDrawable(R.drawable.fg_black_corner_8)
                    ivFail.gone()
                    tvGen.visible()
                }
            }
        }
    }
}
