/*
 * Shows a single user-info card in a chat screen. The adapter inflates the item layout and passes
 * its one ExtUserInfo item to VH.bind, which fills in the avatar, introduction, label rows,
 * background and sex icon. Tapping the avatar calls toUserPage, which encrypts the uid and routes
 * to the profile page. commonLabelList is adapter state read during bind, so a change to it shows
 * only after the item is bound again.
 */
package com.tmall.campus.messager.chat

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.didi.drouter.api.DRouter
import com.tmall.campus.imageloader.load
import com.tmall.campus.messager.R
import com.tmall.campus.route.bean.ExtUserInfo
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.chad.library.adapter4.BaseSingleItemAdapter
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.community.PersonalTagView
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.DecryptUtil
import com.tmall.campus.utils.ToastUtils

class UserInfoAdapter : BaseSingleItemAdapter<ExtUserInfo, UserInfoAdapter.VH>() {

    // 共同标签列表
    var commonLabelList: List<String>? = null

    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): VH {
        return VH(LayoutInflater.from(context).inflate(R.layout.item_chat_user_info, parent, false))
    }

    override fun onBindViewHolder(holder: VH, item: ExtUserInfo?) {
        holder.bind(item)
    }

    /**
     * Inner so the holder can read commonLabelList and call toUserPage on the adapter.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Each view is looked up once, on first access, and that reference is reused on later
         * binds of the same holder.
         */
        private val avatarIv: ImageView by lazy { view.findViewById(R.id.avatar_iv) }
        val bgIv: ImageView by lazy { view.findViewById(R.id.bg_iv) }
        val otherIntroTv: TextView by lazy { view.findViewById(R.id.other_intro_tv) }
        val otherLabelContainer: View by lazy { view.findViewById(R.id.other_labels_container) }
        val commonLabelContainer: View by lazy { view.findViewById(R.id.common_labels_container) }
        val otherLabelsView: PersonalTagView by lazy { view.findViewById(R.id.other_labels_view) }
        val commonLabelsView: PersonalTagView by lazy { view.findViewById(R.id.common_labels_view) }
        private val sexIv: ImageView by lazy { view.findViewById(R.id.sex_iv) }

        fun bind(item: ExtUserInfo?) {
            // A null item hides the whole card instead of showing empty fields.
            if (item == null) {
                itemView.gone()
                return
            }
            itemView.visible()

            // A null or empty avatar URL falls back to the default avatar from UserCenter.
            val avatar = item.avatar?.takeIf { it.isNotEmpty() } ?: UserCenter.getDefaultAvatar()

            avatarIv.load(avatar, com.tmall.campus.ui.R.drawable.avatar_placeholder)
            avatarIv.setOnClickListener {
                toUserPage(item)
            }

            if (item.introduction.isNullOrEmpty()) {
                otherIntroTv.text = context.getString(R.string.chat_user_intro_default)
            } else {
                otherIntroTv.text = item.introduction
            }

            // 为空时直接隐藏，不显示默认状态
            val labels = item.labels
            // Hiding the common-label row here is not final, because the common-label block below
            // runs afterwards and sets that row's visibility from commonLabelList.
            if (labels.isNullOrEmpty()) {
                otherLabelContainer.gone()
                commonLabelContainer.gone()
            } else {
                otherLabelContainer.visible()
                // Null entries are mapped to empty strings so setData gets a List<String>.
                otherLabelsView.setData(labels.map { it ?: "" })
            }

            // 为空时直接隐藏，不显示默认状态
            val commonLabels = commonLabelList?.ifEmpty {
                null
            }
            if (commonLabels != null) {
                commonLabelsView.setData(commonLabels)
                commonLabelContainer.visible()
            } else {
                commonLabelContainer.gone()
            }

            bgIv.load(url = DEFAULT_BG_ANIM, transformation = FitCenter())

            // Only the exact strings "male" and "female" show an icon; any other value, including
            // null, hides it.
            if (item.sex == "male") {
                sexIv.setImageResource(com.tmall.campus.ui.R.drawable.ic_male)
                sexIv.visible()
            } else if (item.sex == "female") {
                sexIv.setImageResource(com.tmall.campus.ui.R.drawable.ic_female)
                sexIv.visible()
            } else {
                sexIv.gone()
            }
        }
    }

    /**
     * A null item, a null uid, a null encrypted id or any exception in the block each show the
     * same server-error toast and return without navigating.
     */
    fun toUserPage(item: ExtUserInfo?) {
        // The try expression yields the encrypted id, and each return inside it exits toUserPage
        // itself.
        val enUid = try {
            if (item == null) {
                ToastUtils.showToast(Resource.getString(com.tmall.campus.ui.R.string.common_server_error_toast))
                return
            }

            val uid = item.uid
            if (uid == null) {
                ToastUtils.showToast(Resource.getString(com.tmall.campus.ui.R.string.common_server_error_toast))
                return
            }

            val enUid = DecryptUtil.encryptUserId(uid)
            if (enUid == null) {
                ToastUtils.showToast(Resource.getString(com.tmall.campus.ui.R.string.common_server_error_toast))
                return
            }
            enUid
        } catch (e: Exception) {
            ToastUtils.showToast(Resource.getString(com.tmall.campus.ui.R.string.common_server_error_toast))
            return
        }

        // The profile route gets the encrypted id, not the raw uid, with postScene set to CHAT.
        DRouter.build("/user/profile")
            .putExtra("uid", enUid)
            .putExtra("postScene", "CHAT")
            .start(context)
    }

    companion object {
        /**
         * Animated background that every bind loads into bgIv with a FitCenter transformation.
         */
        const val DEFAULT_BG_ANIM =
            "https://gw.alicdn.com/imgextra/i3/O1CN01wpNpxN25akRcpX9xr_!!6000000007543-1-tps-702-184.gif"
    }

}
