/*
 * Declares the contract for community features: a generic key-value cache, follow, vote and
 * purchase actions, chat, image preview and authentication checks. Only signatures are shown, so
 * each result depends on the implementing class. The suspend members must be called from a
 * coroutine.
 */
package com.tmall.campus.ui.widget.community

import android.content.Context
import android.taobao.windvane.jsbridge.WVCallBackContext

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.luck.picture.lib.entity.LocalMedia
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.bean.PurchasePostInfo
import com.tmall.campus.ui.enums.FollowChannal

interface ICommunityProvider {

    fun isCacheOpen(): Boolean

    fun postAttentionManager(
        activity: FragmentActivity,
        callback: AttentionCallback,
        homepageHavanaId: String,
        lastFollowStatus: String?,
        scene: FollowChannal,
    )

    /**
     * Returns a nullable Boolean, so callers must handle a third, null outcome besides true and
     * false.
     */
    fun isAllowVote(voteOptions: MutableList<PostInfo.VoteOptions>?): Boolean?

    fun getAIPostCategory(categoryId: Long): String?

    fun <T> getCache(key: String): T?

    fun <T> putCache(key: String, obj: T)

    fun removeCache(key: String)

    /**
     * Unlike the other cache methods, this one accepts a null key.
     */
    fun hasCache(key: String?): Boolean

    fun postVoteManager(
        activity: FragmentActivity,
        postId: String,
        voteId: String,
        voteOptionId: String,
    )

    fun previewPic(activity: Context, position: Int, mediaList: ArrayList<LocalMedia>, postInfo: PostInfo)

    suspend fun doChat(activity: FragmentActivity, userId: String)

    /**
     * Default values declared on interface members apply to every implementation, and an
     * overriding function may not restate them. This means bizType, the purchase listener and the
     * WindVane callback always default to null when omitted.
     */
    suspend fun checkSendFlower(
        activity: FragmentActivity,
        bizType: String? = null,
        listener: () -> Unit,
    )

    fun sendPostDetailMessage(list: List<PostInfo>?)

    fun postShowUpgrade(activity: FragmentActivity,)

    fun confirmPurchaseDialog(
        supportFragmentManager: FragmentManager,
        havanId: String,
        postId: String,
        title: String,
        purchasedCount: String,
        price: String,
        onPurchaseSuccessListener:((PurchasePostInfo) -> Unit)? = null,
    )

    fun checkAuthentication(
        activity: FragmentActivity,
        callback: WVCallBackContext? = null,
        action: (() -> Unit)?,
    )
}
