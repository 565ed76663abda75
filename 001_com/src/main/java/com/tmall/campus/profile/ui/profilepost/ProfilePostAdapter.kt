/*
 * Binds a list of posts to rows that each hold one FindPartnerView, which draws the post; the
 * adapter only inflates rows and feeds them data and callbacks. Callbacks and an optional
 * FragmentManager are kept in adapter fields and copied into a row on every full bind. Partial
 * updates arrive as Bundle payloads whose keys, the companion constants, choose whether the
 * attention, comment, download or vote part is refreshed. Post position and post lookups by id
 * scan the adapter's items.
 */
package com.tmall.campus.profile.ui.profilepost

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.tmall.campus.profile.R
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.bean.DownloadInfo
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.community.FindPartnerSource
import com.tmall.common.community.FindPartnerView
import com.tmall.common.community.VideoViewHolder

class ProfilePostAdapter : BaseQuickAdapter<PostInfo, ProfilePostAdapter.VH>() {
    /**
     * Stays null until setFragmentManager is called; while null, bind hands no manager to the row,
     * so rows bound earlier get it only at their next bind.
     */
    private var supportFragmentManager: FragmentManager? = null

    fun setFragmentManager(supportFragmentManager: FragmentManager) {
        this.supportFragmentManager = supportFragmentManager
    }

    /**
     * Each listener defaults to null and is copied as is on bind, so a null value also replaces
     * whatever listener the recycled row held before.
     */
    var onAvatarClickListener: ((isOfficial: Boolean, userId: String) -> Unit)? = null
    var onLinkTagClickListener: ((topicId: String) -> Unit)? = null
    var onVoteOptionClickListener: ((postId: String, voteId: String, voteOptionId: String) -> Unit)? = null
    var onLoginVerifyRefreshListener: (() -> Unit)? = null
    var onReportListener: ((postId: String?, type: String?) -> Unit)? = null
    var onSendFlowerListener: ((postId: String, userId: String) -> Unit)? = null
    var onLikePostListener: ((postId: String, attitude: Boolean) -> Unit)? = null
    var onAttentionListener: ((userId: String, toFollow: String) -> Unit)? = null
    var onDeletePostListener: ((postId: String?) -> Unit)? = null
    var onPublicPostListener: ((postId: String?) -> Unit)? = null
    var onCommentOnListener: ((post: PostInfo) -> Unit)? = null
    var onGuideUpgradeListener: (() -> Unit)? = null
    var onSpecialLinkClickListener: ((link: String) -> Unit)? = null
    var onShareListener: ((postId: String) -> Unit)? = null
    var onChatListener: ((post: PostInfo) -> Unit)? = null

    /**
     * Every viewType inflates the same item_profile_post layout, so all rows share one holder
     * type.
     */
    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): VH = VH(
        LayoutInflater.from(parent.context).inflate(R.layout.item_profile_post, parent, false)
    )

    /**
     * Full bind. Every listener is pushed into the row on each bind, so a listener assigned after
     * rows are created takes effect at their next bind. The post info is set last, after all
     * listeners are in place. onShareListener is the exception: the row shares a post itself and
     * takes no share listener.
     */
    override fun onBindViewHolder(holder: VH, position: Int, item: PostInfo?) {
        // Set on every bind, so any background a recycled row carried is replaced with white.
        holder.itemView.setBackgroundColor(Resource.getColor(R.color.white))
        supportFragmentManager?.let { holder.findPartner.setFragmentManager(it) }
        holder.findPartner.onPublicPostListener = onPublicPostListener
        holder.findPartner.onDeletePostListener = onDeletePostListener
        holder.findPartner.onReportListener = onReportListener
        holder.findPartner.onSendFlowerListener = onSendFlowerListener
        holder.findPartner.onMoreLoginVerifyListener = onLoginVerifyRefreshListener
        holder.findPartner.onLikePostListener = onLikePostListener
        holder.findPartner.onCommentOnListener = onCommentOnListener
        holder.findPartner.onGuideUpgradeListener = onGuideUpgradeListener
        holder.findPartner.onVoteOptionClickListener = onVoteOptionClickListener
        holder.findPartner.onLinkTagClickListener = onLinkTagClickListener
        holder.findPartner.onAvatarClickListener = onAvatarClickListener
        holder.findPartner.onAttentionListener = onAttentionListener
        holder.findPartner.onSpecialLinkClickListener = onSpecialLinkClickListener
        holder.findPartner.onChatListener = onChatListener
        // The item is passed even when null, always tagged with the personal page source.
        holder.findPartner.setPostInfo(item, FindPartnerSource.PERSONAL_PAGE)
    }

    /**
     * Partial rebind: an empty payload list falls back to the full bind. Otherwise every Bundle
     * payload is read in order; payloads of any other type are ignored.
     */
    override fun onBindViewHolder(holder: VH, position: Int, item: PostInfo?, payloads: List<Any>) {
        if (payloads.isNullOrEmpty()) {
            super.onBindViewHolder(holder, position, item, payloads)
        } else {
            try {
                // One Bundle may carry several keys; each is handled in keySet order, and unknown
                // keys match no branch and are skipped.
                for (bundle in payloads.filterIsInstance<Bundle>()) for (key in bundle.keySet()) {
                    when (key) {
                        KEY_ATTENTION -> {
                            // A missing attention value becomes an empty string and is still
                            // passed to the row.
                            val attention = bundle.getString(KEY_ATTENTION, "")
                            holder.findPartner.updateAttentionView(attention)
                        }
                        // The bundle's value for this key is not read; the row refreshes from the
                        // item, so the item must already hold the new comment state when the
                        // payload is sent.
                        KEY_COMMENT -> {
                            item?.let {
                                holder.findPartner.updateCommentStatus(item)
                            }
                        }
                        KEY_DOWNLOAD_FILE -> {
                            // The row is refreshed only when both the item and a DownloadInfo
                            // parcel are present.
                            val downloadInfo:DownloadInfo? = bundle.getParcelable(KEY_DOWNLOAD_FILE)
                            item?.let {
                                downloadInfo?.let {
                                    holder.findPartner.updateDownloadStatus(item, downloadInfo)
                                }
                            }
                        }
                        KEY_VOTE -> {
                            // A missing vote value becomes an empty string, passed along with the
                            // item.
                            val vote = bundle.getString(KEY_VOTE, "")
                            item?.let { holder.findPartner.updateVoteView(item, vote) }
                        }
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Linear scan returning the first match, so duplicate ids resolve to the earliest post; for
     * ids a, b, c, asking for b gives 1, and an unknown id gives -1.
     */
    fun getIndexById(postId: String):Int {
        items.forEachIndexed { index: Int, postInfo: PostInfo ->
            if (postInfo.id == postId) {
                return index
            }
        }
        return -1
    }


    /**
     * Maps the -1 miss from getIndexById to null, otherwise returns the item at that position.
     */
    fun getPostInfoById(postId: String): PostInfo? {
        val index = getIndexById(postId)
        if (index == -1) {
            return null
        } else {
            return items[index]
        }
    }

    class VH(convertView: View) : RecyclerView.ViewHolder(convertView), VideoViewHolder {
        /**
         * The layout must contain a FindPartnerView with id find_partner, or lookup fails when the
         * holder is built.
         */
        val findPartner: FindPartnerView = convertView.findViewById(R.id.find_partner)
        init {
            // Set once when the holder is created, not on each bind.
            findPartner.setAppPage("Page_zdz_mine")
        }
        /**
         * Offers the row as a video view only while it is VISIBLE; when it is INVISIBLE or GONE,
         * callers get null.
         */
        override fun getVideoView(): FindPartnerView? {
            return if (findPartner.visibility == View.VISIBLE) findPartner else null
        }
    }

    /**
     * Payload Bundles must be built with these exact keys, or the partial bind ignores them.
     */
    companion object {
        const val KEY_ATTENTION = "key_attention"
        const val KEY_VOTE = "key_vote"
        const val KEY_COMMENT = "key_comment"
        const val KEY_DOWNLOAD_FILE = "key_download_file"
    }
}
