/*
 * Shows a post's pictures in a full-screen preview with a bottom bar for liking and commenting,
 * keeping the like and comment counts in step with the rest of the app. The static openPreview
 * builds the URL list and launches the picture-selector preview with this fragment and its layout
 * injected; the PostInfo travels as a serialized argument and is read back in onCreate. Once the
 * view exists, bindViews wires the widgets, event observers and click listeners, then renders the
 * counts. Likes and comments change the fields of the shared postInfo directly and broadcast
 * events over EventBus so that other screens can update.
 */
package com.tmall.campus.community.community.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.luck.picture.lib.basic.PictureSelector
import com.tmall.campus.community.R
import com.tmall.campus.community.post.PostViewModel
import com.tmall.campus.community.post.ui.CommentHelper
import com.tmall.campus.community.post.ui.PostDetailActivity
import com.tmall.campus.photoselector.previewphoto.CustomPreviewFragment
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.widget.community.CommentPostEvent
import com.tmall.campus.ui.widget.community.LikePostEvent

import app.core.common.widget.hide
import app.core.common.widget.makeAnim
import app.core.common.widget.setDelayClickListener
import app.core.common.widget.show
import app.core.common.widget.util.ImageUrlHelper
import app.core.common.widget.util.ColorResolver
import app.core.common.widget.util.ReportHelper
import app.core.common.login.LoginChecker
import app.core.common.utils.StatusBarUtils
import app.core.common.utils.coroutine.enableUniversalSignalLaunch
import app.core.common.event.bus.EventBus
import app.core.common.feed.like.anim.PagAnimationListener
import app.core.common.feed.comment.event.CommentUpdateEvent
import app.core.common.image.ImageEngineProvider
import app.core.common.image.UrlListMerger

import i.b.ka

import org.libpag.PAGView

class PostPicDetailFragment: CustomPreviewFragment() {

    companion object {
        const val POST_INFO_KEY = "post_info"

        const val PAG_LIKE_ASSET = "assets://pag/big_post_like.pag"

        /**
         * Big-picture IDs are used only when imageIdList is non-empty; a null or empty list passes
         * null to the merger, so only urlList shapes the preview. startIndex picks the page shown
         * first.
         */
        fun openPreview(
            context: Context,
            startIndex: Int,
            urlList: List<String>,
            imageIdList: List<String>? = null,
            postInfo: PostInfo,
        ) {
            val realIdList =
                if (imageIdList.isNullOrEmpty()) null
                else imageIdList.map { ImageUrlHelper.processBigPicUrl(it) }

            val list = UrlListMerger.mergeList(urlList, realIdList)

            PictureSelector.create(context)
                .openPreview()
                .isPreviewFullScreenMode(false)
                .setImageEngine(ImageEngineProvider.requireEngine())
                .setInjectLayoutResourceListener { _, _ -> R.layout.fragment_post_pic_detail }
                .setInjectActivityPreviewFragment { createFragment(postInfo) }
                .startActivityPreview(startIndex, false, list)
        }

        /**
         * The post is stored as a Serializable argument so onCreate can read it back, including
         * when the system re-creates the fragment from its arguments.
         */
        private fun createFragment(postInfo: PostInfo): PostPicDetailFragment {
            return PostPicDetailFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(POST_INFO_KEY, postInfo)
                }
            }
        }
    }

    // 点赞董画
    private lateinit var pagLike: PAGView

    private lateinit var commentLayout: LinearLayout

    private lateinit var likeLayout: LinearLayout

    private lateinit var commentNumView: TextView

    private lateinit var likeNumView: TextView

    private lateinit var commentEdit: EditText

    private lateinit var likeIcon: ImageView

    private var postInfo: PostInfo? = null

    private var authorId: String? = null

    private var postId: String? = null

    private val source = PostPicDetailFragment::class.java.simpleName

    /**
     * Lazily created so the ViewModel is obtained only on the first like or unlike, after the
     * fragment is attached.
     */
    private val viewModel by lazy {
        ViewModelProvider(this).get(PostViewModel::class.java)
    }

    private fun observeCommentEvents() {
        // Observing with the fragment as lifecycle owner stops delivery once the fragment is
        // destroyed.
        EventBus.get(CommentUpdateEvent::class.java).observe(this) {
            // When PostDetailActivity has flagged a new comment, this event consumes the flag and
            // skips the local increment once; every other update adds one to the count.
            if (PostDetailActivity.isCommentNewComment) {
                PostDetailActivity.isCommentNewComment = false
            } else {
                incrementCommentCount()
            }
            updateCommentCount()
            // The count sent out is clamped, so a missing, non-numeric or negative commentCount is
            // broadcast as "0"; for example "-3" becomes 0L.
            val latestTotalCount: Long = postInfo?.commentCount?.toLongOrNull()?.coerceAtLeast(0L) ?: 0L
            postId?.let {
                EventBus.post(
                    CommentPostEvent(
                        postId = it,
                        commentCount = latestTotalCount.toString(),
                    ),
                    false,
                )
            }
        }
    }

    private fun registerListeners() {
        // Opens the comment input only when the fragment has an activity and the post has an id;
        // otherwise the tap does nothing.
        commentLayout.setDelayClickListener{
            // 点击评论
            activity?.let { acty ->
                postId?.let {
                    postId -> CommentHelper(acty).showInputDialog(postId)
                }
            }
        }
        likeLayout.setDelayClickListener { likePost() }
    }


    override fun getFragmentTag(): String? = PostPicDetailFragment::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing or wrongly typed argument leaves postInfo null, and then postId is null
            // too, which turns off commenting and like tracking.
            postInfo = it.getSerializable(POST_INFO_KEY) as? PostInfo
        }
        postId = postInfo?.id
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        // The like animation plays its asset a single time for each like.
        pagLike.apply {
            setPath(PAG_LIKE_ASSET)
            setRepeatCount(1)
        }
        // 设置自定义的沉浸式状态栏
        setupImmersiveStatusBar()

        // 设置评论输入框
        activity?.let { acty ->
            postId?.let {
                postId ->
                val commentHelper = CommentHelper(acty)
                commentHelper.setupCommentLayout(commentEdit, postId)
            }
        }
    }

    // 点赞动画
    private fun likePost(isDoubleClick: Boolean = false) {
        // Every step below runs inside this launch block, so each
        // return@enableUniversalSignalLaunch ends only the current like attempt.
        enableUniversalSignalLaunch(ka.e()) {
            if (!LoginChecker.isLoggedIn()) {
                LoginChecker.pullUpLoginPage()
                return@enableUniversalSignalLaunch
            }
            // 防抖动
            if (pagLike.isPlaying) {
                return@enableUniversalSignalLaunch
            }

            postInfo?.let {
                // Only the exact strings "true" and "false" parse, so a null or any other value
                // counts as not liked.
                val likeStatus = it.isPraise?.toBooleanStrictOrNull() ?: false
                // A double tap may only add a like and never removes one, while a single tap
                // toggles.
                if (isDoubleClick && likeStatus) {
                    // 双击并且已经点过赞 不做处理 这里可以直接返回
                    return@enableUniversalSignalLaunch
                }
                if (likeStatus) {
                    pagLike.hide()
                    updateLikeState(liked = false)
                    updateLikeView()

                    // 更新点赞数字
                    postId?.toLongOrNull()?.let { postId -> viewModel.trackLikeRecord(postId, liked = false) }
                } else {
                    ReportHelper.trackClick()
                    pagLike.show()
                    pagLike.makeAnim()
                    pagLike.addListener(PagAnimationListener(this@PostPicDetailFragment))

                    // 修改点赞状态
                    updateLikeState(liked = true)
                    updateLikeView()
                    // 更新点赞数字
                    postId?.toLongOrNull()?.let { postId -> viewModel.trackLikeRecord(postId, liked = true) }
                }
            }
        }
    }

    private fun setupImmersiveStatusBar() {
        activity?.let {
            StatusBarUtils.configureTransparent(it)
            StatusBarUtils.setLightMode(activity = it, isFontColorDark = true)
        }
    }

    private fun incrementCommentCount() {
        postInfo?.run {
            val currentCount = commentCount?.toLongOrNull() ?: 0L
            val nextCount = currentCount.coerceAtLeast(0L) + 1L
            commentCount = nextCount.toString()
        }
    }

    private fun updateCommentCount() {
        postInfo?.run {
            val countNum = commentCount?.toIntOrNull() ?: 0
            val safeCount = countNum.coerceAtLeast(0)
            if (safeCount == 0) {
                commentNumView.hide()
            } else {
                commentNumView.show()
                commentNumView.text = if (safeCount > 9999) "9999+" else commentCount
            }
        }
    }

    private fun updateLikeState(liked: Boolean) {
        // The like flag is always written, but the count and the broadcast change only as shown
        // below: liking turns "5" into "6"; unliking turns "5" into "4"; unliking at 0 leaves the
        // count at 0 and posts no event.
        val postDetails = postInfo ?: return
        val currentCount = postDetails.praiseCount?.toLongOrNull() ?: 0L
        val safeCount = currentCount.coerceAtLeast(0L)
        postDetails.isPraise = liked.toString()
        // Negative or unparsable counts are treated as 0 before the arithmetic, so the stored
        // count never drops below zero.
        when {
            liked -> {
                postDetails.id?.let {
                EventBus.post(
                    LikePostEvent(
                        postId = it,
                        isLiked = true,
                        likeCount = (safeCount + 1L).toString(),
                        source = source,
                    ),
                    false,
                )
            }
                // The event carries the same new count that is stored here, so listeners and this
                // screen agree.
                postDetails.praiseCount = (safeCount + 1L).toString()
        }
            safeCount > 0L -> {
                postDetails.id?.let {
                EventBus.post(
                    LikePostEvent(
                        postId = it,
                        isLiked = false,
                        likeCount = (safeCount - 1L).toString(),
                        source = source,
                    ),
                    false,
                )
            }
                postDetails.praiseCount = (safeCount - 1L).toString()
        }
    }
    }

    /**
     * The icon, text color and count all follow isPraise and praiseCount, so updateLikeState must
     * run first for this to show the new state.
     */
    private fun updateLikeView() {
        postInfo?.run {
            val hasPraise = isPraise?.toBooleanStrictOrNull() ?: false
            likeIcon.setImageResource(if (hasPraise) R.drawable.ic_input_liked else R.drawable.ic_post_pic_detail_like)
            likeNumView.setTextColor(ColorResolver.getColor(
                    if (hasPraise) R.color.cb_publish_failed else R.color.ct_comment_pic_detail
                ))
            val countNum = praiseCount?.toIntOrNull() ?: 0
            val safeCount = countNum.coerceAtLeast(0)
            // A zero count hides the label instead of showing "0".
            if (safeCount == 0) {
                likeNumView.hide()
            } else {
                likeNumView.show()
                // Counts above 9999 collapse to "9999+"; for example, "12000" is shown as "9999+",
                // while smaller counts show the stored string unchanged.
                likeNumView.text = if (safeCount > 9999) "9999+" else praiseCount
            }
        }
    }

    /**
     * The lateinit views must all be assigned before the observer, the listeners and bindPostInfo
     * run, since each of them reads these fields.
     */
    private fun bindViews(view: View) {
        pagLike = view.findViewById(R.id.pag_like)
        commentLayout = view.findViewById(R.id.ll_comment)
        likeLayout = view.findViewById(R.id.ll_like)
        commentNumView = view.findViewById(R.id.tv_comment_num)
        likeNumView = view.findViewById(R.id.tv_like_num)
        commentEdit = view.findViewById(R.id.et_comment)
        likeIcon = view.findViewById(R.id.iv_like)
        observeCommentEvents()
        registerListeners()
        bindPostInfo(postInfo)
    }

    private fun bindPostInfo(postInfo: PostInfo?) {
        // With no post the bar keeps its layout defaults and nothing is rendered.
        if (postInfo == null) return
        this.postInfo = postInfo
        authorId = postInfo.user?.id

        // The animation view starts hidden and is shown only when a like plays it.
        pagLike.hide()
        updateLikeView()
        updateCommentCount()
    }
}
