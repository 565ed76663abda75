/*
 * Renders a list of followed users or fans, each row showing an avatar, a nickname, an optional
 * campus name and a follow button whose label and style reflect the relationship. The
 * quick-adapter base creates rows from item_follow_fans and passes each non-null item to the
 * ViewHolder's bind. That method sets every view on each call, so a recycled row carries nothing
 * over from the user it showed before.
 */
package com.tmall.campus.community.community.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.community.R
import com.tmall.campus.imageloader.load
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.bean.FollowStatus
import com.tmall.campus.ui.bean.FollowedUser
import com.tmall.campus.ui.enums.AuthStatus
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.user.UserCenter

class FollowFansAdapter : BaseQuickAdapter<FollowedUser, FollowFansAdapter.ViewHolder>() {

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_follow_fans, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, item: FollowedUser?) {
        // A null item leaves the row as it was last bound.
        item?.let {
            holder.bind(it)
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Each view is looked up on first use and then cached for the life of the holder.
         */
        private val iv: ImageView by lazy {
            view.findViewById(R.id.iv_avatar)
        }
        private val tvName: TextView by lazy {
            view.findViewById(R.id.tv_name)
        }
        private val tvCampus: TextView by lazy {
            view.findViewById(R.id.tv_campus)
        }
        private val tvFollow: TextView by lazy {
            view.findViewById(R.id.tv_follow)
        }

        fun bind(followedUser: FollowedUser) {
            // A missing avatar URL falls back to the user center's default avatar instead of
            // leaving the image empty.
            iv.load(followedUser.avatarUrl ?: UserCenter.getDefaultAvatar())
            tvName.text = followedUser.campusNickName
            // The campus is shown only when the user is authenticated and the campus name is not
            // blank. Otherwise the view is hidden, so a recycled row never shows another user's
            // campus.
            if (!followedUser.campusName.isNullOrBlank()
                && followedUser.authStatus == AuthStatus.AUTHENTICATED.value
            ) {
                tvCampus.visible()
                tvCampus.text = followedUser.campusName
            } else {
                tvCampus.gone()
            }
            followedUser.followedStatus.let {
                // Two visual styles are used: FOLLOWED and ALL_FOLLOWED get the message-action
                // background with grey text, while FANS_FOLLOWED and UNFOLLOW get the selected
                // background with white text.
                when(it) {
                    FollowStatus.FOLLOWED.status -> {
                        // 已关注
                        tvFollow.text = Resource.getString(R.string.followed)
                        tvFollow.setBackgroundResource(R.drawable.bg_message_action_btn)
                        tvFollow.setTextColor(Resource.getColor(com.luck.picture.lib.R.color.ps_color_66))
                    }
                    FollowStatus.FANS_FOLLOWED.status -> {
                        // 回关
                        tvFollow.text = Resource.getString(R.string.follow_back)
                        tvFollow.setBackgroundResource(com.tmall.campus.ui.R.drawable.bg_btn_post_selected)
                        tvFollow.setTextColor(Resource.getColor(R.color.white))
                    }
                    FollowStatus.ALL_FOLLOWED.status -> {
                        // 相互关注
                        tvFollow.text = Resource.getString(R.string.follow_together)
                        tvFollow.setBackgroundResource(R.drawable.bg_message_action_btn)
                        tvFollow.setTextColor(Resource.getColor(com.luck.picture.lib.R.color.ps_color_66))
                    }
                    FollowStatus.UNFOLLOW.status -> {
                        // 未关注
                        tvFollow.text = Resource.getString(R.string.follow)
                        tvFollow.setBackgroundResource(com.tmall.campus.ui.R.drawable.bg_btn_post_selected)
                        tvFollow.setTextColor(Resource.getColor(R.color.white))
                    }
                    else -> {
                        // Any other status value is drawn exactly like UNFOLLOW.
                        tvFollow.text = Resource.getString(R.string.follow)
                        tvFollow.setBackgroundResource(com.tmall.campus.ui.R.drawable.bg_btn_post_selected)
                        tvFollow.setTextColor(Resource.getColor(R.color.white))
                    }
                }
            }
        }
    }
}
