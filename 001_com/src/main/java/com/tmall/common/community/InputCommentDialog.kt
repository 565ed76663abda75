/*
 * A dialog fragment for writing a comment or reply, with an optional voice file, on one post.
 * newInstance puts the post id and reply name into arguments; initData reads them back, and
 * initView restores any saved text and voice draft from CommentKVPreferences under keys built from
 * the post id. Pressing send sets result and dismisses. onDismiss then either clears the drafts
 * and hands the text and voice path to the listener, or saves the drafts for next time. Soft
 * keyboard callbacks switch the editor's expression and recent boards.
 */
package com.tmall.common.community

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import com.tmall.campus.ui.R as CBUIR
import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.community.CommunityUIUtils
import com.tmall.campus.utils.DialogSoftKeyBoardHelper
import com.tmall.campus.utils.SoftKeyBoardHelper
import com.tmall.campus.utils.extensions.removeLineBreakAndSpace
import com.tmall.campus.utils.kv.CommentKVPreferences

class InputCommentDialog : BaseDialogFragment(),
    SoftKeyBoardHelper.OnSoftKeyBoardChangeListener {

    private var postId: String? = null
    private var userName: String? = null

    private var comment: String? = null
    private var voiceFilePath: String? = null

    /**
     * Stays null until send is pressed. Only true counts as a send, so closing with back or an
     * outside tap saves the draft instead.
     */
    private var result: Boolean? = null
    /**
     * Called only after a send, with the text from removeLineBreakAndSpace (empty string if none)
     * and the voice path captured at the send click.
     */
    private var onDismissListener: ((String, String?) -> Unit)? = null

    /**
     * Returns this so the call can be chained onto newInstance.
     */
    fun setOnDismissListener(onDismissListener: (String, String?) -> Unit): InputCommentDialog {
        this.onDismissListener = onDismissListener
        return this
    }

    private var keyboardHelper: DialogSoftKeyBoardHelper? = null
    private lateinit var messageEditText: MessageEditText

    override fun getDialogLayoutId(): Int {
        return R.layout.dialog_input_comment_and_reply
    }

    override fun getDialogBackground(): Drawable {
        return ColorDrawable(Resource.getColor(CBUIR.color.cb_feature_guide_dialog))
    }

    override fun initData() {
        // Bundle.getString returns the default when the stored value is null, so names passed as
        // null to newInstance come back as empty strings.
        postId = arguments?.getString(KEY_POST_ID, "")
        userName = arguments?.getString(KEY_USER_NAME, "")
    }

    override fun initView() {
        messageEditText = rootView.findViewById(R.id.et_message)

        val postIDKey = CommunityUIUtils.getPostIDKey(postId)
        if (postIDKey != null) {
            comment = CommentKVPreferences.get(postIDKey, "")

            // Only non-blank drafts are restored. The cursor moves to the end so typing continues
            // after the draft.
            if (!comment.isNullOrBlank()) {
                messageEditText.setText(comment)
                comment?.let { messageEditText.setSelection(it.length) }
            }
        }

        // The voice draft is stored under its own key and restored separately from the text.
        val postVoiceKey = CommunityUIUtils.getPostVoiceKey(postId)
        if (postVoiceKey != null) {
            val voicePath = CommentKVPreferences.get(postVoiceKey, "")
            if (!voicePath.isNullOrBlank())
                messageEditText.setVoiceFile(voicePath)
        }
        initEditText()
    }

    private fun initEditText() {
        // The same helper is given to the editor, so the dialog and the editor react to one
        // keyboard state.
        this.keyboardHelper = DialogSoftKeyBoardHelper(this)
        keyboardHelper?.setListener(this)
        messageEditText.keyboardHelper = keyboardHelper
        messageEditText.getFocus()
        userName?.let {
            if (it.isNotEmpty())
                messageEditText.setHint(
                    Resource.getString(
                        CBUIR.string.post_comment_default_hint,
                        it
                    )
                )
        }
        // result must be set before dismiss(), because onDismiss runs during dismiss and checks it
        // to pick the send branch.
        messageEditText.onSendClick = {
            result = true
            voiceFilePath = messageEditText.getVoiceFile()
            dismiss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ADJUST_RESIZE keeps the input above the keyboard, and ALWAYS_VISIBLE opens the keyboard
        // together with the dialog.
        dialog?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
        )
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val postIDKey = CommunityUIUtils.getPostIDKey(postId)
        val postVoiceKey = CommunityUIUtils.getPostVoiceKey(postId)
        // The raw text is what gets saved as a draft. Only the listener gets the cleaned text.
        val rawComment = messageEditText.getText()?.toString()
        comment =
            rawComment?.removeLineBreakAndSpace()
        val voiceFile = messageEditText.getVoiceFile()
        // After a send, this post's text and voice drafts are removed. Otherwise the raw text and
        // the current voice file are saved, and initView restores them when a dialog for the same
        // postId opens.
        if (result == true) {
            if (CommentKVPreferences.containsKey(postIDKey))
                CommentKVPreferences.remove(postIDKey)
            if (CommentKVPreferences.containsKey(postVoiceKey))
                CommentKVPreferences.remove(postVoiceKey)
            onDismissListener?.invoke(comment.orEmpty(), voiceFilePath)
        } else {
            CommentKVPreferences.put(postIDKey, rawComment)
            CommentKVPreferences.put(postVoiceKey, voiceFile)
        }
    }

    private fun showKeyBoard() {
        try {
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(messageEditText, InputMethodManager.SHOW_IMPLICIT)
        } catch (e: Exception) {
        }

    }

    override fun keyBoardShow(height: Int) {
        //键盘才是你展开的时候，需要把表情面板隐藏掉
        messageEditText.hideExpressionBoard()
        // The recent board stays visible only while the keyboard is up; keyBoardHide hides it
        // again.
        messageEditText.showRecentBoard()
    }

    override fun keyBoardHide(height: Int) {
        messageEditText.hideRecentBoard()
    }

    /**
     * 初始化该Dialog时，自动触发到onStart函数
     * 而此时Dialog对应的Window已经被创建出来
     * 可以设置Window的样式等操作
     */
    override fun onStart() {
        super.onStart()
        val window = dialog?.window ?: return
        // 设置Dialog背景
        window.setBackgroundDrawableResource(android.R.color.transparent)
        val params = window.attributes
        // A dim amount of 0 leaves the screen behind the dialog undimmed.
        params.dimAmount = 0.0f
        window.attributes = params
        // 状态栏使用浅色模式（深色图标）
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    /**
     * An outside tap closes the dialog without setting result, so the draft is saved.
     */
    override fun canCancelableOutside(): Boolean = true

    companion object {
        const val TAG = "InputCommentDialog"
        const val KEY_POST_ID = "post_id"
        const val KEY_USER_NAME = "comment_user_name"

        fun newInstance(
            postId: String? = null,
            userName: String? = null, // 回复对象的用户名
        ): InputCommentDialog {
            // These argument keys are read back in initData.
            return InputCommentDialog().apply {
                arguments = Bundle().apply {
                    putString(KEY_POST_ID, postId)
                    putString(KEY_USER_NAME, userName)
                }
            }
        }
    }

}
