/*
 * Feeds a RecyclerView list of PostInfo records and shows each as one of three row kinds: a
 * recommended-user card, a banner carousel or a post. getItemViewType picks the kind from the
 * record's fields, onCreateViewHolder inflates the matching layout, and onBindViewHolder hands the
 * record to that holder's bindView. A retracted pinned post shows a short collapsed row instead of
 * the full post view, and tapping its unfold area clears the flag and rebinds the row. Callers set
 * the public listener fields, which post rows copy onto their post view at each bind, and can
 * refresh parts of a post row by notifying with a Bundle payload keyed by the KEY_ constants.
 */
package com.tmall.campus.community.community.adapter

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.community.CommunityUtils
import com.tmall.campus.community.PostDetailUtils
import com.tmall.campus.community.R
import com.tmall.campus.community.margin12
import com.tmall.campus.community.margin6
import com.tmall.campus.community.recommend.widget.InterestUserView
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.bean.DownloadInfo
import com.tmall.campus.ui.bean.PartnerSquareBannerResourceCode
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.widget.banner.Banner
import com.tmall.campus.ui.widget.community.FindPartnerSource
import com.tmall.campus.ui.widget.community.TopExposureManager
import com.tmall.campus.ui.widget.community.TopPostRetractManager
import com.tmall.common.community.FindPartnerView
import com.tmall.common.community.VideoViewHolder

/**
 * The fragment manager and source go to each post row's view when its holder is created; source
 * also picks the page name and is passed along with each post.
 */
class LBSPostAdapter(private val fragmentManager: FragmentManager, private val source: FindPartnerSource) :
    BaseQuickAdapter<PostInfo, RecyclerView.ViewHolder>() {
    companion object {
        const val TAG = "LBSPostAdapter"
        /**
         * View-type codes returned by getItemViewType and switched on in onCreateViewHolder.
         */
        const val TYPE_POST = 0
        const val TYPE_RECOMMEND_USER = 1
        const val TYPE_BANNER = 2

        /**
         * Bundle keys read by the payload overload of onBindViewHolder; each key names one partial
         * refresh of a post row.
         */
        const val KEY_DOWNLOAD_FILE = "key_download_file"
        const val KEY_VOTE = "key_vote"
        const val KEY_ATTENTION = "key_attention"
        const val KEY_COMMENT = "key_comment"
        const val KEY_HUHU = "key_huhu"
    }

    /**
     * These listeners are copied onto each non-retracted post row at bind time, so a listener
     * assigned after a row is bound reaches that row only when it is bound again.
     */
    var onAvatarClickListener: ((isMyself: Boolean, uid: String) -> Unit)? = null
    var onCommentOnListener: ((postInfo: PostInfo) -> Unit)? = null
    var onLikePostListener: ((postId: String, reactionId: Boolean) -> Unit)? = null
    var onPublicPostListener: ((postId: String?) -> Unit)? = null
    var onDeletePostListener: ((postId: String?) -> Unit)? = null
    var onReportListener: ((postId: String?, uid: String?) -> Unit)? = null
    var onTopRetractListener: ((postId: String) -> Unit)? = null
    var onLoginVerifyRefreshListener: (() -> Unit)? = null
    var onAttentionListener: ((postId: String, attention: String) -> Unit)? = null
    var onSendFlowerListener: ((postId: String, uid: String) -> Unit)? = null
    /**
     * Private, but set through setOnStartChatListener and then copied onto post rows like the
     * public listeners.
     */
    private var onChatListener: ((postInfo: PostInfo) -> Unit)? = null
    var onShareListener: ((postId: String) -> Unit)? = null

    var onGuideUpgradeListener: (() -> Unit)? = null

    var onVoteOptionClickListener: ((postId: String, tabId: String, optionId: String) -> Unit)? = null

    var onLinkTagClickListener: ((postId: String) -> Unit)? = null

    var onSpecialLinkClickListener: ((url: String) -> Unit)? = null

    /**
     * Tri-state cache: true means a recommend-user record was found; false or null means the list
     * must be scanned again.
     */
    private var _haveRecommendUser: Boolean? = false
    /**
     * Only a true result is kept for reuse; a false result is rescanned on every call, so a
     * recommend-user record added later is still found. Returns false for an empty list.
     */
    fun haveRecommendUser(): Boolean {
        if (_haveRecommendUser == true) {
            return true
        }
        _haveRecommendUser = items.firstOrNull { it.recommendUserInfo != null } != null
        return _haveRecommendUser ?: false
    }

    /**
     * Clearing the cache after the new list is submitted makes haveRecommendUser scan the new
     * items.
     */
    override fun submitList(list: List<PostInfo>?) {
        super.submitList(list)
        _haveRecommendUser = null
    }

    fun setOnStartChatListener(onStartChatListener: ((postInfo: PostInfo) -> Unit)?) {
        this.onChatListener = onStartChatListener
    }

    /**
     * Linear scan that returns the index of the first record whose id equals the given id, or -1.
     * The labelled return only ends the current lambda, not the loop, so the result < 0 check is
     * what skips later duplicates.
     */
    private fun getIndexById(id: String): Int {
        var result = -1
        items.forEachIndexed { index, postInfo ->
            if (result < 0 && postInfo.id == id) {
                result = index
                return@forEachIndexed
            }
        }
        return result
    }

    /**
     * Returns null for an unknown id; with duplicate ids, the first record wins.
     */
    fun getPostInfoById(id: String): PostInfo? {
        val index: Int = getIndexById(id)
        if (index == -1) {
            return null
        }
        return items[index]
    }

    fun setOnHeaderClickListener(clickListener: ((isMyself: Boolean, uid: String) -> Unit)?) {
        onAvatarClickListener = clickListener
    }

    /**
     * Order settles ties: a record with both recommendUserInfo and a non-empty bannerList becomes
     * a recommend-user row. A record with a null or empty bannerList and no recommend info becomes
     * a post.
     */
    override fun getItemViewType(position: Int, data: List<PostInfo>): Int {
        return when {
            data[position].recommendUserInfo != null -> TYPE_RECOMMEND_USER
            data[position].bannerList?.isNotEmpty() == true -> TYPE_BANNER
            else -> TYPE_POST
        }
    }

    /**
     * Any type code other than the two special ones falls back to the post layout.
     */
    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_RECOMMEND_USER -> RecommendUserViewHolder(LayoutInflater.from(context).inflate(R.layout.item_recommend_user, parent, false))
            TYPE_BANNER -> BannerViewHolder(LayoutInflater.from(context).inflate(R.layout.item_community_banner, parent, false))
            else -> ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_community_post, parent, false))
        }
    }

    /**
     * A null item binds nothing, so the holder keeps its previous content.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, item: PostInfo?) {
        when (holder) {
            is ViewHolder -> item?.let { holder.bindView(it, position) }
            is RecommendUserViewHolder -> item?.let { holder.bindView(it) }
            is BannerViewHolder -> item?.let { holder.bindView(it) }
        }
    }

    /**
     * An empty payload list means a full rebind. Otherwise only the first payload is read, and
     * only for post rows; a payload that is not a Bundle ends the update. Each key in the Bundle
     * is handled in turn, and unknown keys are ignored.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, item: PostInfo?, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, item, payloads)
        } else {
            try {
                when (holder) {
                    is ViewHolder -> {
                        val paramsBundle = payloads[0] as? Bundle ?: return
                        for (key in paramsBundle.keySet()) {
                            when (key) {
                                KEY_DOWNLOAD_FILE -> {
                                    // A missing DownloadInfo skips only this key and moves on to
                                    // the next one.
                                    val downloadInfo: DownloadInfo =
                                        paramsBundle.getParcelable(key) ?: continue
                                    item?.let {
                                        holder.fvPost.updateDownloadStatus(
                                            it,
                                            downloadInfo
                                        )
                                    }
                                }
                                KEY_VOTE -> {
                                    val voteStatus: String = paramsBundle.getString(key, "") ?: return
                                    item?.let {
                                        holder.fvPost.updateVoteView(
                                            it,
                                            voteStatus
                                        )
                                    }
                                }
                                // Updates the follow state by uid alone, so it runs even when item
                                // is null.
                                KEY_ATTENTION -> {
                                    val uid: String = paramsBundle.getString(key, "") ?: return
                                    holder.fvPost.updateAttentionView(uid)
                                }
                                KEY_COMMENT -> {
                                    item?.let {
                                        holder.fvPost.updateCommentStatus(it)
                                    }
                                }
                                // Only a record whose isGreet is the string "true" gets the flag
                                // set and the flower guide run; any other value leaves the row
                                // unchanged.
                                KEY_HUHU -> {
                                    if (item?.isGreet == "true") {
                                        item.showFlowerGuideByHuhu = true
                                        holder.fvPost.processFlowerGuide()
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure while applying a payload is printed and swallowed, so the row keeps
                // whatever keys were applied before the exception.
                e.printStackTrace()
            }
        }
    }

    /**
     * Each holder builds its own banner adapter from the adapter's context.
     */
    inner class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val banner = itemView.findViewById<Banner<PartnerSquareBannerResourceCode.BannerInfo>>(R.id.banner)
        private val bannerAdapter = FindTabBannerAdapter(context)
        public fun bindView(data: PostInfo) {
            Log.d(TAG, "bindView: ${data.bannerList}")
            // The adapter is set again on every bind, before the data, and the data is set only
            // when bannerList is non-null.
            banner.setAdapter(bannerAdapter)

            data.bannerList?.let { banner.setData(it) }
        }
    }

    /**
     * Shows the record's recommended users only if the inflated root is an InterestUserView;
     * otherwise binding does nothing.
     */
    inner class RecommendUserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        public fun bindView(data: PostInfo) {
            (itemView as? InterestUserView)?.setData(data.recommendUserInfo)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        VideoViewHolder {
        /**
         * Returns the post view only while it is visible, so a retracted pinned row offers no
         * video view.
         */
        override fun getVideoView(): FindPartnerView? {
            return if (fvPost.visibility == View.VISIBLE) fvPost else null
        }

        val fvPost: FindPartnerView = itemView.findViewById(R.id.fv_post)
        private val llTopping = itemView.findViewById<LinearLayout>(R.id.ll_topping_post)
        private val tvContent = itemView.findViewById<TextView>(R.id.tv_content)
        private val groupTop = itemView.findViewById<Group>(R.id.group_top)
        private val viewUnfold = itemView.findViewById<View>(R.id.view_unfold)
        /**
         * Runs once per holder: HOME_PAGE_TAB gets one page name and every other source gets the
         * other.
         */
        init {
            fvPost.setAppPage(if (source == FindPartnerSource.HOME_PAGE_TAB) "Page_zdz_homepage" else "page_topic_detail")
            fvPost.setFragmentManager(fragmentManager)
        }
        public fun bindView(data: PostInfo, position: Int) {
            // The post info is set even for a retracted row, whose full view is then hidden.
            fvPost.setPostInfo(data, source)
            if (data.isRetract) {
                groupTop.visible()
                fvPost.gone()
                val layoutParams = llTopping.layoutParams as ConstraintLayout.LayoutParams
                // The first pinned row, right after the banner rows, gets margin12 on top and each
                // later one margin6; e.g. with bannerCount 1, position 1 gets margin12 and
                // positions 2 and 3 get margin6.
                layoutParams.topMargin = if (position == CommunityUtils.bannerCount) margin12 else margin6
                // The last pinned post, at index bannerCount + topPostCount - 1, gets a 12 bottom
                // margin and every other pinned row 0, so a recycled view never keeps an old one;
                // e.g. with 1 banner row and 3 pinned posts, positions 1..3 are pinned and
                // position 3 closes the block. The first pinned row may also be the last.
                layoutParams.bottomMargin =
                    if (position == CommunityUtils.bannerCount + CommunityUtils.topPostCount - 1) margin12 else 0
                llTopping.layoutParams = layoutParams

                // Null or blank content shows empty text, so a recycled row never keeps an earlier
                // post's text.
                if (data.content.isNullOrBlank()) {
                    tvContent.text = ""
                } else {
                    tvContent.text = data.content
                }

                llTopping.setOnThrottleClickListener {
                    PostDetailUtils.goPostDetail(
                        context,
                        data.id,
                        data.preload,
                        data
                    )
                }

                // Unfolding clears the retract flag on the record itself, drops the id from the
                // retracted set and records it as unfolded. It then notifies the change, so the
                // row rebinds through the else branch and shows the full post. The steps that use
                // the id are skipped when it is null.
                viewUnfold.setOnThrottleClickListener {
                    data.isRetract = false
                    data.id?.let {
                        TopPostRetractManager.removeRetractPost(it)
                    }
                    data.id?.let {
                        TopExposureManager.addUnFoldPost(it)
                    }
                    notifyItemChanged(position)
                }
            } else {
                // Hides the collapsed group and shows the full post, undoing the state a recycled
                // holder may carry from a retracted post.
                groupTop.gone()
                fvPost.visible()
                // Listeners are reassigned on every bind, so a null adapter listener also clears
                // any listener the view held before.
                fvPost.apply {
                    onChatListener = this@LBSPostAdapter.onChatListener
                    onPublicPostListener = this@LBSPostAdapter.onPublicPostListener
                    onDeletePostListener = this@LBSPostAdapter.onDeletePostListener
                    onReportListener = this@LBSPostAdapter.onReportListener
                    onSendFlowerListener = this@LBSPostAdapter.onSendFlowerListener
                    onAvatarClickListener = 
                        this@LBSPostAdapter.onAvatarClickListener
                    
                    onMoreLoginVerifyListener = onLoginVerifyRefreshListener
                    onLikePostListener = this@LBSPostAdapter.onLikePostListener
                    onTopRetractListener = this@LBSPostAdapter.onTopRetractListener
                    onCommentOnListener = this@LBSPostAdapter.onCommentOnListener
                    onAttentionListener = this@LBSPostAdapter.onAttentionListener
                    onGuideUpgradeListener = this@LBSPostAdapter.onGuideUpgradeListener
                    onVoteOptionClickListener = this@LBSPostAdapter.onVoteOptionClickListener
                    onLinkTagClickListener = this@LBSPostAdapter.onLinkTagClickListener
                    onSpecialLinkClickListener = this@LBSPostAdapter.onSpecialLinkClickListener
                }
            }
        }
    }
}
