/*
 * Renders mentionable users as list rows: onCreateViewHolder inflates item_mention_user, and
 * ViewHolder caches its four views. onBindViewHolder passes each non-null item, plus a fullness
 * flag, to bind. The flag is set once checkedCount reaches five, and bind turns it and the item's
 * isChecked into one of three check icons.
 */
package com.tmall.common.community.mention.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.R
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.common.community.R as CommunityR
import com.tmall.common.community.mention.MentionUserInfo

/**
 * Adapter for the list of users that can be mentioned.
 */
class MentionUserAdapter : BaseQuickAdapter<MentionUserInfo, MentionUserAdapter.ViewHolder>() {

    companion object

    /**
     * Count of checked users, read on every bind. This class never changes it, so callers that
     * toggle isChecked must update it and rebind the rows.
     */
    var checkedCount = 0

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(CommunityR.layout.item_mention_user, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, item: MentionUserInfo?) {
        item?.let {
            // At most five users can be checked; unchecked items show as disabled once full
            holder.bind(it, checkedCount >= 5)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivAvatar: ImageView = view.findViewById(CommunityR.id.iv_avatar)
        val tvNickName: TextView = view.findViewById(CommunityR.id.tv_nick_name)
        val tvDesc: TextView = view.findViewById(CommunityR.id.tv_desc)
        val ivCheck: ImageView = view.findViewById(CommunityR.id.iv_check)

        fun bind(item: MentionUserInfo, isFull: Boolean) {
            ivAvatar.load(item.avatar ?: "", isCircle = true)
            tvNickName.text = item.nickName ?: ""
            // visible() is called on the non-empty branch because a recycled holder may have been
            // hidden by gone() for an earlier item.
            if (item.description.isNullOrEmpty()) {
                tvDesc.gone()
            } else {
                tvDesc.visible()
                tvDesc.text = item.description
            }
            // A checked item always shows ic_checked. Otherwise, with checkedCount at 5 isFull is
            // true and ic_check_dis shows; with checkedCount at 4 the row shows ic_uncheck.
            if (item.isChecked) {
                ivCheck.setImageResource(R.drawable.ic_checked)
            } else {
                if (isFull) {
                    ivCheck.setImageResource(R.drawable.ic_check_dis)
                } else {
                    ivCheck.setImageResource(R.drawable.ic_uncheck)
                }
            }
        }
    }
}
