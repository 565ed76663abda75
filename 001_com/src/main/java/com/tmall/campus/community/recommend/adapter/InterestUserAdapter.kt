/*
 * Shows recommended users as RecyclerView rows, each built from a PostUserInfo. onBindViewHolder
 * hands each non-null item to ViewHolder.bind, which fills the avatar, the auth mark or gender
 * icon, the recommend tag, the nickname and the campus. bind then calls updateFollowStatus, which
 * sets the follow button and writes a normalised status back into the item. A holder is reused
 * across items, so bind first resets the tag's icon, pending Glide load and text colour before it
 * applies the new values.
 */
package com.tmall.campus.community.recommend.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tmall.campus.community.R
import com.tmall.campus.imageloader.load
import com.tmall.campus.logger.Logger
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.bean.FollowStatus
import com.tmall.campus.ui.bean.PostUserInfo
import com.tmall.campus.ui.enums.AuthStatus
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.util.GlideCircleBorderTransform
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.SocialAuthMarkUtil
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.ResourceUtils
import com.tmall.campus.utils.extensions.applyVipNicknameStyle

class InterestUserAdapter : BaseQuickAdapter<PostUserInfo, InterestUserAdapter.ViewHolder>() {
    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_interest_user, parent, false);
        return ViewHolder(view)
    }

    /**
     * A null item skips bind, so the holder keeps whatever the previous row put in its views.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, item: PostUserInfo?) {
        item?.apply {
            holder.bind(this)
        }

    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * This is the same object as the adapter's list item, so the status that
         * updateFollowStatus writes here changes the list entry itself.
         */
        var data: PostUserInfo? = null
        /**
         * Each view is looked up with findViewById on first access and then cached for the life of
         * the holder.
         */
        private val ivAvatar: ImageView by lazy {
            itemView.findViewById(R.id.iv_avatar)
        }
        private val ivGender: ImageView by lazy {
            itemView.findViewById(R.id.iv_gender)
        }
        val tvUserTag: TextView by lazy {
            itemView.findViewById(R.id.tv_user_tag)
        }
        private val tvName: TextView by lazy {
            itemView.findViewById(R.id.tv_name)
        }
        private val tvCampus: TextView by lazy {
            itemView.findViewById(R.id.tv_campus)
        }

        private val tvFollow: TextView by lazy {
            itemView.findViewById(R.id.tv_follow)
        }

        val ivFollow: ImageView by lazy {
            itemView.findViewById(R.id.iv_follow)
        }

        val llFollow: LinearLayout by lazy {
            itemView.findViewById(R.id.ll_follow)
        }

        /**
         * Read lazily, and first read during the reset in bind, before any tag colour is set. So
         * it holds the colour from the layout and can restore it for rows whose colour fails to
         * parse.
         */
        private val tagDefaultTextColors by lazy { tvUserTag.textColors }

        /**
         * The Glide target of the last tag-icon request, kept so the next bind can cancel it.
         */
        private var tagIconTarget: CustomTarget<Drawable>? = null

        fun bind(postUserInfo: PostUserInfo) {
            this.data = postUserInfo

            // The default avatar is used only when the URL is null; an empty string is still
            // passed to the loader.
            ivAvatar.load(
                url = postUserInfo.avatarUrl ?: UserCenter.getDefaultAvatar(),
                placeHolder = com.tmall.campus.ui.R.drawable.avatar_placeholder,
                transformation = GlideCircleBorderTransform(Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_1), Color.WHITE)
            )

            val authMark = postUserInfo.socialAuthType
            // The auth mark takes priority over gender. It needs an AUTHENTICATED status and a
            // non-blank auth type; otherwise sex "1" shows the male icon, "0" the female icon, and
            // any other value hides the view.
            if (postUserInfo.socialAuthStatus == AuthStatus.AUTHENTICATED.value && !authMark.isNullOrBlank()) {
                ivGender.visible()
                SocialAuthMarkUtil.setImageConfig(ivGender, postUserInfo.socialAuthType)
            } else if (postUserInfo.sex == "1") {
                ivGender.load(com.tmall.campus.ui.R.drawable.ic_male)
                ivGender.visible()
            } else if (postUserInfo.sex == "0") {
                ivGender.load(com.tmall.campus.ui.R.drawable.ic_female)
                ivGender.visible()
            } else {
                ivGender.gone()
            }

            // The reset runs before the try, so even if a step inside it throws, no icon or colour
            // from the row bound before stays visible.
            tagIconTarget?.let { Glide.with(tvUserTag.context).clear(it) }
            tvUserTag.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            tvUserTag.setTextColor(tagDefaultTextColors)
            // A missing or malformed tag colour makes parseColor throw, which is caught below and
            // only logged. The colour is parsed last, so the text and icon are still applied and
            // the colour stays at the default set above.
            try {
                tvUserTag.text = postUserInfo.recommendTag?.tag ?: ""
                // The icon loads asynchronously into a CustomTarget kept on the holder; the
                // previous one is cleared on each bind, so a late load cannot reach a recycled row.
                tagIconTarget = Glide.with(tvUserTag.context)
                    .asDrawable()
                    .load(postUserInfo.recommendTag?.icon)
                    .into(object : CustomTarget<Drawable>() {
                        // The icon is forced to a 12dp square. setCompoundDrawables is used rather
                        // than the intrinsic-bounds variant so that these bounds are kept.
                        override fun onResourceReady(
                            resource: Drawable,
                            transition: Transition<in Drawable>?
                        ) {
                            resource.setBounds(
                                0,
                                0,
                                ResourceUtils.dp2px(12),
                                ResourceUtils.dp2px(12)
                            )
                            tvUserTag.setCompoundDrawables(resource, null, null, null)
                        }

                        // A failed load leaves the tag with no icon.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            tvUserTag.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                        }

                        // Does nothing; any icon already attached is removed by the reset at the
                        // start of the next bind.
                        override fun onLoadCleared(placeholder: Drawable?) {

                        }
                    })
                tvUserTag.setTextColor(Color.parseColor(postUserInfo.recommendTag?.color))
            } catch (e: Exception) {
                Logger.e(TAG, "userTag error: ${e.message}")
            }
            tvName.text = postUserInfo.campusNickName
            // The VIP style is applied after the text is set and depends on vipType.
            tvName.applyVipNicknameStyle(postUserInfo.vipType)
            tvCampus.text = postUserInfo.campusName
            // A null status is shown as unfollowed, like any other unknown status.
            updateFollowStatus(postUserInfo.followedStatus ?: "")

        }

        /**
         * Matches the status against the FollowStatus values. Followed and mutual-follow hide the
         * add icon and use the unselected background. Fans-followed hides the icon, uses the
         * selected background and shows the follow-back label. Any other string, such as "", is
         * stored as UNFOLLOW and shows the add icon.
         */
        private fun updateFollowStatus(followStatus: String) {
            data?.followedStatus = followStatus

            if (followStatus == FollowStatus.FOLLOWED.status) {
                data?.followedStatus = FollowStatus.FOLLOWED.status
                tvFollow.text = Resource.getString(com.tmall.campus.ui.R.string.post_attentioned)
                ivFollow.gone()
                llFollow.background =
                    Resource.getDrawable(com.tmall.campus.community.R.drawable.bg_btn_post_unselected)
            } else if (followStatus == FollowStatus.ALL_FOLLOWED.status) {
                data?.followedStatus = FollowStatus.ALL_FOLLOWED.status
                tvFollow.text = Resource.getString(com.tmall.campus.ui.R.string.post_attention_each_other)
                ivFollow.gone()
                llFollow.background =
                    Resource.getDrawable(com.tmall.campus.community.R.drawable.bg_btn_post_unselected)
            } else if (followStatus == FollowStatus.FANS_FOLLOWED.status) {
                data?.followedStatus = FollowStatus.FANS_FOLLOWED.status
                tvFollow.text = Resource.getString(com.tmall.campus.ui.R.string.post_attention_back)
                ivFollow.gone()
                llFollow.background =
                    Resource.getDrawable(com.tmall.campus.ui.R.drawable.bg_btn_post_selected)
            } else {
                // The add icon is set and shown again here because the other branches hide it on
                // holders that get reused.
                data?.followedStatus = FollowStatus.UNFOLLOW.status
                tvFollow.text = Resource.getString(com.tmall.campus.ui.R.string.post_attention)
                ivFollow.setImageResource(com.tmall.campus.community.R.drawable.ic_white_add)
                ivFollow.visible()
                llFollow.background =
                    Resource.getDrawable(com.tmall.campus.ui.R.drawable.bg_btn_post_selected)
            }

        }

    }

    companion object {
        /**
         * Tag for the log line written when the recommend tag fails to apply.
         */
        const val TAG = "InterestUserAdapter"
    }
}
