/*
 * Exposes community features to other modules through the ICommunityProvider service registered
 * with DRouter. Most methods forward to community helpers: PostUtils, PostDetailUtils,
 * CommunityUserUtils, PostDetailHandler, dialogs and fragments, and PostDetailCacheHelper for the
 * post-detail cache. Only the attention and vote calls keep state, one manager each, created on
 * first use and then reused.
 */
package com.tmall.campus.community

import android.content.Context
import android.taobao.windvane.jsbridge.WVCallBackContext
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.didi.drouter.annotation.Service
import com.luck.picture.lib.entity.LocalMedia
import com.tmall.campus.community.community.ui.PostMediaDetailFragment
import com.tmall.campus.community.post.PostDetailCacheHelper
import com.tmall.campus.community.post.manager.AttentionManager
import com.tmall.campus.community.post.manager.VoteManager
import com.tmall.campus.community.post.widget.ConfirmPurchaseDialog
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.bean.PurchasePostInfo
import com.tmall.campus.ui.enums.FollowChannal
import com.tmall.campus.ui.widget.community.AttentionCallback
import com.tmall.campus.ui.widget.community.ICommunityProvider

@Service(function = [ICommunityProvider::class])
class CommunityService : ICommunityProvider {
    /**
     * Built on the first postVoteManager call and kept, so later votes reuse the activity given
     * that first time.
     */
    var voteManager: VoteManager? = null
    /**
     * Likewise kept after the first postAttentionManager call, so a later call's activity and
     * callback are not used for the manager itself.
     */
    var manager: AttentionManager? = null

    override fun getAIPostCategory(categoryId: Long): String? {
        return PostUtils.getAIPostCategory(categoryId)
    }

    override fun postAttentionManager(
        activity: FragmentActivity,
        callback: AttentionCallback,
        homepageHavanaId: String,
        lastFollowStatus: String?,
        scene:FollowChannal
    ) {
        if (manager == null) {
            manager = AttentionManager(activity, callback=callback)
        }
        manager?.postAttention(homepageHavanaId,lastFollowStatus,scene)
    }

    override fun postVoteManager(
        activity: FragmentActivity,
        postId: String,
        voteId: String,
        voteOptionId: String
    ) {
        if (voteManager == null) {
            voteManager = VoteManager(activity)
        }
        voteManager?.postVote(postId, voteId, voteOptionId)
    }

    /**
     * Answers as VoteManager.isAllowVote does, whether or not postVoteManager has run: the check
     * needs no activity.
     */
    override fun isAllowVote(voteOptions: MutableList<PostInfo.VoteOptions>?): Boolean? {
        // True when no option's userVoted is exactly "true" under strict parsing. ["false", null]
        // gives true and ["false", "true"] gives false. "TRUE" counts as not voted, an empty list
        // gives true and a null list gives false.
        return voteOptions?.none { it.userVoted?.toBooleanStrictOrNull() == true } ?: false
    }

    override fun postShowUpgrade(activity: FragmentActivity) {
        PostDetailUtils.showUpgrade(activity)
    }

    /**
     * Suspends until PostDetailUtils.doChat returns; both this and checkSendFlower must be called
     * from a coroutine.
     */
    override suspend fun doChat(activity: FragmentActivity, userId: String) {
        PostDetailUtils.doChat(activity, userId)
    }

    override fun sendPostDetailMessage(list: List<PostInfo>?) {
        PostDetailHandler.sendPostDetailMessage(list)
    }

    override suspend fun checkSendFlower(
        activity: FragmentActivity,
        bizType: String?,
        listener: () -> Unit
    ) {
        PostUtils.checkSendFlower(activity, bizType, listener)
    }

    override fun checkAuthentication(
        activity: FragmentActivity,
        callback: WVCallBackContext?,
        action: (() -> Unit)?
    ) {
        CommunityUserUtils.checkAuthentication(activity, callback, action)
    }

    override fun previewPic(
        activity: Context,
        position: Int,
        mediaList: ArrayList<LocalMedia>,
        postInfo: PostInfo
    ) {
        PostMediaDetailFragment.newInstance(activity, position, mediaList, postInfo)
    }

    override fun confirmPurchaseDialog(
        supportFragmentManager: FragmentManager,
        havanId: String,
        postId: String,
        title: String,
        purchasedCount: String,
        price: String,
        onPurchaseSuccessListener: ((PurchasePostInfo) -> Unit)?
    ) {
        // Creates the dialog from the post's id, title, count and price strings and shows it at
        // once under a null tag.
        ConfirmPurchaseDialog.newInstance(
            havanId,
            postId,
            title,
            purchasedCount,
            price,
            onPurchaseSuccessListener = onPurchaseSuccessListener
        ).show(supportFragmentManager, null)
    }

    override fun isCacheOpen(): Boolean {
        return PostDetailCacheHelper.isDiskCacheOpen()
    }

    /**
     * The cache methods below never consult isCacheOpen. Each passes its key, and put's object,
     * straight to PostDetailCacheHelper, with getCache's type T inferred from the caller.
     */
    override fun <T> putCache(key: String, obj: T) {
        PostDetailCacheHelper.put(key, obj)
    }

    override fun <T> getCache(key: String): T? {
        return PostDetailCacheHelper.getObject(key)
    }

    override fun hasCache(key: String?): Boolean {
        return PostDetailCacheHelper.hasCacheForKey(key)
    }

    override fun removeCache(key: String) {
        PostDetailCacheHelper.remove(key)
    }
}
