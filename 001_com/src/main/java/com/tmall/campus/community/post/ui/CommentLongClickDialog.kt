/*
 * Shows a bottom sheet of actions for one comment after a long press. It previews the commenter's
 * name and text, and shows or hides the send-flower, copy, report and delete rows based on who
 * wrote the comment and the isAuthor flag. newInstance packs the post id, comment and author flag
 * into the arguments, initData reads them back into fields, and initView must run after that
 * because it reads those fields to set visibility and wire clicks. Report, delete and send-flower
 * only call callbacks that the host assigns, while copy and reply act here, and every row except
 * the preview closes the dialog.
 */
package com.tmall.campus.community.post.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.community.R
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.bean.PostInfo
import com.tmall.campus.ui.expression.setExpressionText
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.ClipboardUtil
import com.tmall.campus.utils.DecryptUtil
import com.tmall.campus.utils.ToastUtils

class CommentLongClickDialog : BaseBottomDialog() {

    private lateinit var tvContent: TextView
    private lateinit var tvReport: TextView
    private lateinit var tvDelete: TextView
    private lateinit var tvCancel: TextView
    private lateinit var tvReply: TextView
    private lateinit var tvCopy: TextView
    private lateinit var clSendFlower: ConstraintLayout

    private var postId: String? = null
    private var comment: PostInfo.Comment? = null
    /**
     * When true, delete is shown for every comment, and report is hidden only for the viewer's own
     * comments.
     */
    private var isAuthor: Boolean = false

    /**
     * The host assigns these. If one is left null, its row only dismisses the dialog.
     */
    var onReportClickListener: (() -> Unit)? = null
    var onDeleteClickListener: (() -> Unit)? = null
    var onSendFlowerListener: (() -> Unit)? = null

    companion object {
        const val KEY_COMMENT = "post_comment"
        const val KEY_IS_AUTHOR = "is_author"
        const val KEY_POST_ID = "postId"

        /**
         * The comment travels as a Serializable in the Bundle. A null postId makes the reply row
         * only dismiss.
         */
        fun newInstance(postId: String?, comment: PostInfo.Comment, isAuthor: Boolean): CommentLongClickDialog {
            return CommentLongClickDialog().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_COMMENT, comment)
                    putBoolean(KEY_IS_AUTHOR, isAuthor)
                    putString(KEY_POST_ID, postId)
                }
            }
        }
    }

    override fun getDialogLayoutId(): Int = R.layout.dialog_comment_long_click

    /**
     * Any missing argument keeps its default (null or false). A stored value that is not a
     * PostInfo.Comment becomes null through the safe cast.
     */
    override fun initData() {
        arguments?.apply {
            postId = getString(KEY_POST_ID)
            comment = getSerializable(KEY_COMMENT) as? PostInfo.Comment
            isAuthor = getBoolean(KEY_IS_AUTHOR, false)
        }
    }

    override fun initView(view: View) {
        tvContent = view.findViewById(R.id.tv_content)
        tvReport = view.findViewById(R.id.tv_report)
        tvDelete = view.findViewById(R.id.tv_delete)
        tvCancel = view.findViewById(R.id.tv_cancel)
        tvReply = view.findViewById(R.id.tv_reply)
        tvCopy = view.findViewById(R.id.tv_copy)
        clSendFlower = view.findViewById(R.id.cl_send_flower)

        // If comment is null this block is skipped, so the rows keep whatever visibility the
        // layout gives them.
        comment?.apply {
            // The preview is written only when the nickname is non-blank. Otherwise tvContent is
            // left untouched.
            if (!user?.campusNickName.isNullOrBlank()) {
                val audioContent = this.audioMediaInfo
                // For content "hi" with audio attached, the text becomes "hi" followed by the
                // voice_message string. For null content and no audio it is empty, giving "@nick:
                // ".
                val content = this.content.orEmpty() + if (audioContent != null) {Resource.getString(R.string.voice_message)} else ""
                val text = "@${this.user?.campusNickName}: $content"
                tvContent.setExpressionText(text)
            }
            // The comment's user id is compared with the current UID after encryption, so the
            // viewer cannot send a flower to their own comment.
            if (this.user?.id == DecryptUtil.encryptUserId(UserCenter.getUIDSync())) {
                clSendFlower.gone()
            } else {
                clSendFlower.visible()
            }

            // Only text can be copied, so the copy row is hidden for voice comments.
            if (this.audioMediaInfo != null) {
                tvCopy.gone()
            } else {
                tvCopy.visible()
            }

            // isOneself is a string parsed strictly, so only exactly "true" counts as the viewer's
            // own comment; null or any other value is treated as someone else's. Author with own
            // comment: delete only. Author with another's comment: delete and report. Non-author
            // with own comment: delete only. Non-author with another's comment: report only.
            if (isAuthor) {
                tvDelete.visible()
                if (isOneself?.toBooleanStrictOrNull() == true) {
                    tvReport.gone()
                } else {
                    tvReport.visible()
                }
            } else {
                if (isOneself?.toBooleanStrictOrNull() == true) {
                    tvReport.gone()
                    tvDelete.visible()
                } else {
                    tvReport.visible()
                    tvDelete.gone()
                }
            }
        }
        // The callback runs before dismiss(), while the dialog is still attached.
        clSendFlower.setOnThrottleClickListener {
            onSendFlowerListener?.invoke()
            dismiss()
        }

        tvReport.setOnThrottleClickListener {
            onReportClickListener?.invoke()
            dismiss()
        }

        tvDelete.setOnThrottleClickListener {
            onDeleteClickListener?.invoke()
            dismiss()
        }

        tvCancel.setOnThrottleClickListener {
            dismiss()
        }
        // If the content is null, nothing is copied and no toast appears, but the dialog still
        // closes.
        tvCopy.setOnThrottleClickListener {
            comment?.content?.let {
                ClipboardUtil.copyToClipboard(view.context, it)
                ToastUtils.showToast(Resource.getString(R.string.copy_to_clipboard_tooltip))
            }
            dismiss()

        }

        // Reply needs both a host activity and a post id. Without either, the tap only dismisses.
        tvReply.setOnThrottleClickListener {
            activity?.let { activity ->
                postId?.let { postId ->
                    CommentHelper(activity).commentReply(postId, comment)
                }
            }
            dismiss()
        }
    }

    override fun canCancelableOutside(): Boolean = true
}
