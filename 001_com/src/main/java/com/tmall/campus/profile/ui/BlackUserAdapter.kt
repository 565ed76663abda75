/*
 * Binds blocked-user entries to list rows that show a circular avatar, a nickname, a remove
 * control and a divider, and passes remove taps to a callback. The callback gets the entry's
 * blockHavanaId and the row's adapter position at the moment of the tap. Each bind also sets click
 * logging and an exposure tag keyed by the row index, and hides the divider on the last row.
 */
package com.tmall.campus.profile.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.tmall.campus.profile.R
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.BeanUtils
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.user.biz.BlackUserResourceData

class BlackUserAdapter : BaseQuickAdapter<BlackUserResourceData.BlackUserInfo, BlackUserAdapter.VH>() {

    /**
     * Gets the blocked user's id and the row position. While it is null, a tap is still logged but
     * nothing else happens.
     */
    var onRemoveBlackUserListener: ((String,Int) -> Unit)? = null

    fun setRemoveListener(listener: ((String,Int) -> Unit)?) {
        onRemoveBlackUserListener = listener
    }

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_black_user, parent, false)
        return VH(view)
    }

    /**
     * Fields that are null reset the recycled view to the placeholder avatar and an empty name.
     */
    override fun onBindViewHolder(holder: VH, position: Int, item: BlackUserResourceData.BlackUserInfo?) {
        val url = item?.avatarUrl
        if (url != null) {
            // Passes the placeholder, a circle crop and CenterCrop to the project's load
            // extension.
            holder.ivBalckUser.load(
                url = url,
                placeHolder = com.tmall.campus.ui.R.drawable.avatar_placeholder,
                isCircle = true,
                transformation = CenterCrop()
            )
        } else {
            // Clears any pending Glide request first, so an earlier load for a recycled row cannot
            // finish over the placeholder.
            Glide.with(holder.ivBalckUser).clear(holder.ivBalckUser)
            holder.ivBalckUser.setImageResource(com.tmall.campus.ui.R.drawable.avatar_placeholder)
        }
        holder.tvNickName.text = item?.campusNickName ?: ""
        // Position is read when the row is tapped, so it stays current after inserts or removals.
        holder.clRemove.setOnThrottleClickListener {
            val currentPosition = holder.bindingAdapterPosition
            // A row that is being removed or is not yet laid out reports NO_POSITION, so the tap
            // is dropped and no log or callback receives -1.
            if (currentPosition == RecyclerView.NO_POSITION) return@setOnThrottleClickListener
            Logger.viewClick(
                "Page_unblock", BlockEnum.SETTING_UNBLOCK.block,
                UTDataUtil.getArgsData(currentPosition, item ?: this)
            )
            // Entries without a blockHavanaId are logged but never reach the callback.
            item?.blockHavanaId?.let { userId ->
                onRemoveBlackUserListener?.invoke(userId, currentPosition)
            }
        }
        // Unlike the click handler, the exposure tag uses the position at bind time; the fourth
        // row, for example, gets "tmindex3".
        Logger.bindExposureTag(holder.itemView, BlockEnum.SETTING_UNBLOCK.block,
            "tmindex" + position.toString(), BeanUtils.beanToMap(item ?: this))
        // With 5 items, only position 4 hides its divider, and the other rows show theirs again
        // after recycling.
        if (position == itemCount - 1) {
            holder.dividerLine.gone()
        } else {
            holder.dividerLine.visible()
        }
    }

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        val ivBalckUser: ImageView = view.findViewById(R.id.iv_black_user)
        val tvNickName: TextView = view.findViewById(R.id.tv_nikename)
        val clRemove: ConstraintLayout = view.findViewById(R.id.cl_remove)
        val dividerLine: View = view.findViewById(R.id.divider_line)
    }
}
