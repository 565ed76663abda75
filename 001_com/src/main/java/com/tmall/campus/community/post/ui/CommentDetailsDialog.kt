package com.tmall.campus.community.post.ui

import android.annotation.SuppressLint
import android.taobao.windvane.util.ScreenUtil
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.community.R
import com.tmall.campus.community.post.PostViewModel
import com.tmall.campus.community.post.adapter.CommentDetailsAdapter
import com.tmall.campus.community.post.adapter.MainCommentAdapter
import com.tmall.campus.community.post.bean.PostUserInfoMapper
import com.chad.library.adapter4.QuickAdapterHelper
import com.chad.library.adapter4.loadState.LoadState
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.bean.PostUserInfo
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.user.UserCenter

/**
 * Bottom sheet that shows one main comment with its replies and keeps the reply count in the title
 * in step with add and delete events; as the trailing load listener it asks the view model for
 * more replies when the list end is reached or a failed load is retried.
 */
class CommentDetailsDialog : BaseBottomDialog(), TrailingLoadStateAdapter.OnTrailingListener {
    /**
     * The provider is given the dialog itself, so the view model is scoped to this dialog rather
     * than to the hosting activity.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(PostViewModel::class.java) }
    private val mapper by lazy { PostUserInfoMapper() }
    lateinit var commentRv: RecyclerView
    lateinit var closeIv: ImageView
    lateinit var titleTv: TextView
    lateinit var commentEd: EditText
    lateinit var adapter: CommentDetailsAdapter
    lateinit var adapterHelper: QuickAdapterHelper
    /**
     * Starts as the comment passed in the arguments and is replaced by the parent comment of each
     * detail result; its childCommentCount is the counter that local adds and deletes adjust.
     */
    lateinit var mainComment: PostInfo.Comment
    lateinit var headerAdapter: MainCommentAdapter
    lateinit var postId: String
    lateinit var postUserId: String
    lateinit var postInfo: PostInfo
    override fun getDialogLayoutId() = R.layout.dialog_comment_details

    override fun initData() {
        // Each argument is read only if the ones before it were found; a missing one returns early
        // and leaves it and every later field unset, and reading an unset lateinit throws.
        mainComment = arguments?.getSerializable(KEY_COMMENT) as? PostInfo.Comment ?: return
        postId = arguments?.getString(KEY_POST_ID) ?: return
        postUserId = arguments?.getString(KEY_POST_USER_ID) ?: return
        postInfo = arguments?.getSerializable(KEY_POST_INFO) as? PostInfo ?: return
    }

    override fun initView(view: View) {
        closeIv = view.findViewById(R.id.iv_close)
        titleTv = view.findViewById(R.id.title_tv)
        commentRv = view.findViewById(R.id.comment_rv)
        commentEd = view.findViewById(R.id.et_comment)
        // Order matters: the views must be found before the adapters are built, and the adapters
        // and helper must exist before the observers and the first load that write into them.
        initRecyclerView()
        handleInputClick()
        registerEvents()
        startWork()
    }

    private fun registerEvents() {
        LiveEventBus.on(CommentDeleteEvent::class.java).observe(this) {
            // The count is lowered before the id check, so it drops even when the deleted comment
            // is the main one.
            updateCommentNum(false)
            // The event id is a Long while the main id is a String, so the main id is parsed
            // first; for example main id "42" and event id 42 close the dialog.
            if (mainComment.id?.toLongOrNull() == it.commentId) {
                // 主评论已删除，关闭弹窗
                dismiss()
            } else {
                adapter.deleteCommentById(it.commentId.toString())
            }
        }
        LiveEventBus.on(CommentAddEvent::class.java).observe(this) {
            it.run {
                insertNewComment(commentId, parentCommentId, refCommentId, refUser, content)
            }
        }
        viewModel.commentDetailResult.observe(this, Observer { wrapper ->
            wrapper ?: return@Observer
            val result = wrapper.result ?: return@Observer
            val parentComment = result.parentComment ?: return@Observer
            mainComment = parentComment
            val commentCount = parentComment.childCommentCount ?: 0
            val hasMore = wrapper.hasMore
            val endOfPaginationReached = !hasMore
            // With no more pages the state is None, so no footer is shown; otherwise
            // NotLoading(false) lets the trailing adapter call onLoad near the end of the list.
            adapterHelper.trailingLoadState = if (endOfPaginationReached)
                LoadState.None
            else
                LoadState.NotLoading(endOfPaginationReached = endOfPaginationReached)

            // The header and the count title are shown only when the parent reports at least one
            // reply.
            if (commentCount > 0) {
                updateTitle(commentCount)
                // 添加头部
                adapterHelper.addBeforeAdapter(headerAdapter)
                headerAdapter.setItem(parentComment, null)
            }
            // 添加数据
            adapter.submitList(result.childCommentList)
        })
    }

    fun updateTitle(commentCount: Int) {
        titleTv.text = Resource.getString(R.string.comment_reply_details_title, commentCount.toString())
    }

    private fun startWork() {
        // The callback turns on the state view, so the empty layout can appear once the first
        // request has been made, not while the list is first drawn.
        viewModel.loadCommentDetails(postId, mainComment.id) {
            adapter.isStateViewEnable = true
        }
    }

    private fun initRecyclerView() {
        // The list is fixed at 85% of the screen height, for example 2000 px gives 1700 px.
        val wmHeight = ScreenUtil.getScreenHeight() * 0.85f
        val params = commentRv.layoutParams
        params.height = wmHeight.toInt()
        commentRv.layoutParams = params

        val manager = LinearLayoutManager(context)
        commentRv.layoutManager = manager
        adapter = CommentDetailsAdapter(postId, postUserId)
        adapter.setStateViewLayout(requireActivity(), R.layout.view_comment_empty)
        headerAdapter = MainCommentAdapter(postId, postUserId)
        // The helper wraps the reply adapter with a trailing load-state adapter that reports to
        // this dialog, and the RecyclerView is given the combined adapter, not the raw one.
        adapterHelper = QuickAdapterHelper.Builder(adapter)
            .setTrailingLoadStateAdapter(this)
            .build()
        commentRv.adapter = adapterHelper.adapter
    }

    override fun onStart() {
        super.onStart()
        // 将弹窗的折叠高度设为内容高度
        view?.let { view ->
            val parent = view.parent as View
            val behavior = BottomSheetBehavior.from(parent)
            // Posting waits until the view has been measured; setting the peek height to that
            // height opens the sheet at the full height of its content.
            view.post {
                val peekHeight = view.measuredHeight
                behavior.peekHeight = peekHeight
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun handleInputClick() {
        // With no attached activity, input handling is not set up.
        activity?.let {
            CommentHelper(it).handleInputClick(commentEd, postId, mainComment)
        }
    }

    /**
     * 插入新评论记录
     */
    fun insertNewComment(
        commentId: String?,
        parentId: String?,
        refId: String?,
        refUser: PostUserInfo?,
        content: String?
    ) {
        val time = System.currentTimeMillis().toString()
        // Null when no user is signed in; otherwise the current user is mapped with -1 as the
        // second argument.
        val accountInfo = UserCenter.userLiveData.value?.let {
            mapper.transform(it, -1)
        }
        val comment = PostInfo.Comment(
            commentId,
            content,
            time,
            "true",
            accountInfo,
            "false",
            "0",
            parentId,
            refId,
            refUser,
            0,
            null, null, null, null, null
        )
        adapter.insertComment(comment)
        // 评论个数更新; this also sets the title to the reply count.
        updateCommentNum(true)
    }

    /**
     * 更新评论数量
     */
    fun updateCommentNum(plus: Boolean) {
        // A null count counts as 0; for example 3 becomes 4 on an add and 2 on a delete, and the
        // title shows the new value.
        val commentNum = mainComment.childCommentCount ?: 0
        val newCount = if (plus) commentNum + 1 else commentNum - 1
        mainComment.childCommentCount = newCount
        updateTitle(newCount)
    }

    override fun onLoad() {
        // Paging and retry both send the same request, built from the post id and the main comment
        // id.
        viewModel.loadCommentDetails(postId, mainComment.id)
    }

    override fun onFailRetry() {
        viewModel.loadCommentDetails(postId, mainComment.id)
    }

    companion object {
        /**
         * Callers must put all four keys in the arguments; initData reads them in this order.
         */
        const val KEY_COMMENT = "mainComment"
        const val KEY_POST_ID = "postId"
        const val KEY_POST_USER_ID = "postUserId"
        const val KEY_POST_INFO = "postInfo"
    }
}
