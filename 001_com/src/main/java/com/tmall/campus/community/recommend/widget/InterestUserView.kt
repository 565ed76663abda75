/*
 * Horizontal strip of recommended users: setData drops null entries from a RecommendUserInfo and
 * submits the rest to an InterestUserAdapter shown in a horizontal RecyclerView. Tapping a row
 * logs a recommend-card click and opens that user's profile page. Tapping a row's ll_follow child
 * logs a follow or unfollow click and sends an attention request through AttentionManager, with
 * this view passed as its AttentionCallback. updateFollowView writes a new follow status back into
 * the matching row and refreshes it. POSITION turns a configured 1-based slot into a 0-based
 * index.
 */
package com.tmall.campus.community.recommend.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tmall.campus.community.PostDetailUtils
import com.tmall.campus.community.R
import com.tmall.campus.community.post.manager.AttentionManager
import com.tmall.campus.community.recommend.adapter.InterestUserAdapter
import com.tmall.campus.logger.Logger
import com.chad.library.adapter4.BaseQuickAdapter
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.bean.FollowStatus
import com.tmall.campus.ui.bean.PostUserInfo
import com.tmall.campus.ui.bean.RecommendUserInfo
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.enums.FollowChannal
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.util.UTDataUtil
import com.tmall.campus.ui.widget.community.AttentionCallback
import com.tmall.campus.utils.ToastUtils

class InterestUserView : FrameLayout,
    BaseQuickAdapter.OnItemClickListener<PostUserInfo>,
    BaseQuickAdapter.OnItemChildClickListener<PostUserInfo>, AttentionCallback {
    /**
     * Property initializers run before the constructor body, so the adapter already exists when
     * initView wires it into the list.
     */
    private var adapter: InterestUserAdapter = InterestUserAdapter()
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(
        context: Context,
        attributeSet: AttributeSet?,
        defStyle: Int,
    ) : super(context, attributeSet, defStyle) {
        initView(context)
    }

    private fun initView(context: Context) {
        // With attachToRoot true, the layout is added into this FrameLayout and the returned view
        // is this view, so rv is looked up inside it.
        val view = LayoutInflater.from(context).inflate(R.layout.view_interest_user, this, true)
        val rv = view.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv)
        rv.adapter = adapter
        rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rv.addItemDecoration(object : androidx.recyclerview.widget.RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: androidx.recyclerview.widget.RecyclerView,
                state: androidx.recyclerview.widget.RecyclerView.State,
            ) {
                val pos = parent.getChildAdapterPosition(view)
                // Only the first and last items get a left inset of dp_10, and every other item
                // keeps zero offsets; with 5 items, positions 0 and 4 are inset.
                if (pos == 0 || pos == adapter.itemCount - 1) {
                    outRect.left = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_10).toInt()
                }
            }
        })
        adapter.setOnItemClickListener(this)
        // Only clicks on the ll_follow child reach onItemClick, while taps elsewhere on the row go
        // to onClick.
        adapter.addOnItemChildClickListener(R.id.ll_follow, this)
    }

    fun setData(data: RecommendUserInfo?) {
        // Null data, a null list or null entries all drop out, so the worst case submits an empty
        // list and clears the strip.
        val list = ArrayList<PostUserInfo>()
        data?.list?.forEach {
            if (it != null) {
                list.add(it)
            }
        }
        adapter.submitList(list)
    }

    override fun onClick(
        adapter: BaseQuickAdapter<PostUserInfo, *>,
        view: View,
        position: Int,
    ) {
        // A position with no item ends the handler before anything is logged.
        val rec = adapter.getItem(position) ?: return
        Logger.viewClick(
            "Page_zdz_homepage",
            BlockEnum.RECOMMEND_CARD.block,
            UTDataUtil.getArgsData(null, rec)
        )
        // Without an id the click is still logged, but no profile page opens.
        rec.id?.apply {
            PostDetailUtils.goProfilePostPage(context, false, this)
        }
    }

    override fun onItemClick(
        adapter: BaseQuickAdapter<PostUserInfo, *>,
        view: View,
        position: Int,
    ) {
        if (view.id == R.id.ll_follow) {
            // A non-null id is required before anything is logged or sent.
            val id = adapter.getItem(position)?.id ?: return
            val rec1 = adapter.getItem(position)
            val follow = rec1?.followedStatus

            // UNFOLLOW and FANS_FOLLOWED count as a follow action, and ALL_FOLLOWED and FOLLOWED
            // count as an unfollow; any other status logs nothing, but the request below may still
            // be sent with that status.
            if (follow == FollowStatus.UNFOLLOW.status || follow == FollowStatus.FANS_FOLLOWED.status) {
                //点击关注
                Logger.viewClick("Page_zdz_homepage", BlockEnum.RECOMMEND_FOLLOW_BUTTON_FOLLOW.block)
            } else if (follow == FollowStatus.ALL_FOLLOWED.status || follow == FollowStatus.FOLLOWED.status) {
                //点击取关
                Logger.viewClick("Page_zdz_homepage", BlockEnum.RECOMMEND_FOLLOW_BUTTON_UNFOLLOW.block)
            }

            (context as? BaseActivity)?.let {
                // Outside a BaseActivity no request is sent.
                AttentionManager(it, this).postAttention(
                    id,
                    follow,
                    FollowChannal.POST_RECOMMEND_FOLLOW
                )
            }
        }
    }

    override fun updateFollowView(havanaId: String, followStatus: String) {
        // The row is looked up by havanaId and only changed when the status really differs.
        val pos = adapter.items.indexOfFirst { it.id == havanaId }
        // If no row has havanaId, pos is -1 and the let body only runs when getItem still returns
        // a row.
        adapter.getItem(pos)?.let {
            if (it.followedStatus != followStatus) {
                it.followedStatus = followStatus
                adapter.notifyItemChanged(pos)
                // Only a change into FOLLOWED or ALL_FOLLOWED shows the success toast, so an
                // unfollow updates the row silently.
                if (followStatus == FollowStatus.FOLLOWED.status || followStatus == FollowStatus.ALL_FOLLOWED.status) {
                    ToastUtils.showToast(Resource.getString(R.string.attention_success))
                }
            }
        }

    }

    /**
     * Read once, when the companion is first used: the default 6 gives index 5, and 0 or a
     * negative value is clamped to 0, the same index as 1.
     */
    companion object {
        /**
         * 配置中的位置从1开始计数，这里转换为从0开始的下标
         */
        val POSITION: Int =
            com.tmall.campus.configcenter.ConfigUtils.readIntConfig("recommend_user_index", 6).let {
                if (it < 1) {
                    0
                } else {
                    it - 1
                }
            }
    }
}
