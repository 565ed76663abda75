/*
 * Shows a popup dialog for voting on a post. newInstance packs a PostInfo and a VotePostArgument
 * into the fragment arguments, initData reads them back, and initView passes them to the embedded
 * VotePostView with the POPUP source. When the user votes from that view, the click is checked
 * against the post's vote time window. Inside the window the host's onVoteClickListener receives
 * the post; outside it a toast is shown, and the dialog closes either way. When the view reports
 * that no tickets are left, the dialog closes after a short delay.
 */
package com.tmall.campus.community.topic.detail

import android.os.Bundle
import android.os.Parcelable
import android.widget.ImageView
import com.tmall.campus.community.R
import com.tmall.campus.community.topic.bean.VotePostArgument
import com.tmall.campus.community.topic.bean.VotePostViewSource
import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.utils.ToastUtils

class VotePostDialog : BaseDialogFragment() {

    companion object {
        const val KEY_POST_INFO = "post_info"
        const val KEY_VOTE_ARGUMENT = "vote_argument"

        /**
         * Both values go into the fragment arguments rather than plain fields, so initData can
         * read them back after the fragment is recreated.
         */
        fun newInstance(postInfo: PostInfo, votePostArgument: VotePostArgument): VotePostDialog {
            return VotePostDialog().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_POST_INFO, postInfo)
                    putParcelable(KEY_VOTE_ARGUMENT, votePostArgument)
                }
            }
        }
    }

    private lateinit var votePostView: VotePostView
    private lateinit var ivClose: ImageView

    private var postInfo: PostInfo? = null
    private var votePostArgument: VotePostArgument? = null

    var onVoteClickListener: ((postInfo: PostInfo?) -> Unit)? = null

    override fun getDialogLayoutId(): Int {
        return R.layout.dialog_vote_post
    }

    override fun initData() {
        arguments?.let {
            // The safe casts leave a field null if its key is missing or holds another type.
            postInfo = it.getSerializable(KEY_POST_INFO) as? PostInfo
            votePostArgument = it.getParcelable<Parcelable>(KEY_VOTE_ARGUMENT) as? VotePostArgument
        }
    }

    override fun initView() {
        rootView.apply {
            votePostView = findViewById(R.id.vote_post_view)
            ivClose = findViewById(R.id.iv_close)
            ivClose.setOnThrottleClickListener {
                dismiss()
            }
            // With a null postInfo the vote view is never filled and gets no listeners, so only
            // the close button does anything.
            postInfo?.let { postInfo ->
                votePostView.setData(postInfo, votePostArgument, VotePostViewSource.POPUP)
                // Begin and end are parsed from strings, and missing or unparsable values become
                // 0. For example, begin "1000" with end missing gives the empty range 1000..0, so
                // every click shows the toast.
                votePostView.onVoteClickListener = { _, _, _ ->
                    val voteBeginTime = this@VotePostDialog.postInfo?.postVote?.voteBeginTime?.toLongOrNull() ?: 0L
                    val voteEndTime = this@VotePostDialog.postInfo?.postVote?.voteEndTime?.toLongOrNull() ?: 0L
                    val currentTime = System.currentTimeMillis()
                    if (currentTime in voteBeginTime..voteEndTime) {
                        // The host callback runs before dismiss, while the dialog is still
                        // attached.
                        onVoteClickListener?.invoke(this@VotePostDialog.postInfo)
                        dismiss()
                    } else {
                        ToastUtils.showToast(Resource.getString(R.string.not_in_vote_time))
                        dismiss()
                    }
                }
                votePostView.onNoTicketsLeft = {
                    this@apply.postDelayed({
                        this@VotePostDialog.dismiss()
                    }, 200)
                }
            }
        }
    }
}
