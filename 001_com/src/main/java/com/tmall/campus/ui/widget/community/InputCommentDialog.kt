/*
 * Collects a comment or reply for one post in a dialog, and keeps unsent text as a draft between
 * openings. initViews loads any draft stored under the key DraftKeyHelper builds from postId into
 * the edit text. initEditText then wires up the keyboard helper, the hint and the send button.
 * Pressing send marks the dialog as sent and dismisses it. onDismiss normalizes the text and
 * either clears the draft and hands the text to the dismiss listener, or saves the text back as
 * the draft.
 */
package com.tmall.campus.ui.widget.community

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import app.core.base.ui.comment.draft.DraftKeyHelper
import app.core.base.ui.res.ColorResolver
import app.core.base.util.KeyboardHelper
import app.core.base.util.KeyboardStateObserver
import app.core.base.util.storage.DraftStorage
import app.core.base.util.text.InputTextUtils
import com.tmall.campus.ui.R
import com.tmall.campus.ui.base.BaseDialogFragment
import com.tmall.campus.ui.expression.MessageEditText

class InputCommentDialog : BaseDialogFragment(), KeyboardStateObserver.Listener {

    private var postId: String? = null
    private var commentUserName: String? = null
    private var inputText: String? = null
    private lateinit var messageEditText: MessageEditText
    private var dismissListener: ((String) -> Unit)? = null
    /**
     * Only the send button sets this to true; null and false both make onDismiss store the text as
     * a draft instead of delivering it.
     */
    private var sent: Boolean? = null
    private var keyboardHelper: KeyboardHelper? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_input_comment_and_reply
    }

    override fun parseArguments() {
        // Bundle.getString with a default returns "" when the argument is absent or was put as
        // null, so newInstance(postId = null) leaves postId as "" here, not null.
        postId = arguments?.getString(ARG_POST_ID, "")
        commentUserName = arguments?.getString(ARG_COMMENT_USER_NAME, "")
    }

    fun setOnDismissListener(listener: (String) -> Unit): InputCommentDialog {
        dismissListener = listener
        return this
    }

    override fun initViews() {
        messageEditText = getContentView().findViewById(R.id.et_message)
        // No draft is read when buildKey returns null, which also leaves inputText null, so the
        // send button's block does not run.
        DraftKeyHelper.buildKey(postId)?.let {
            inputText = DraftStorage.getString(it, "")
            if (!inputText.isNullOrBlank()) {
                messageEditText.setText(inputText)
                // Places the cursor after the restored text; for example, a 5-character draft puts
                // the selection at index 5.
                inputText?.let { text -> messageEditText.setSelection(text.length) }
            }
        }
        initEditText()
    }

    override fun getDialogBackground(): Drawable {
        return ColorDrawable(ColorResolver.getColor(R.color.cb_feature_guide_dialog))
    }

    override fun onStart() {
        super.onStart()
        if (dialog?.window != null) {
            dialog!!.window?.let { window ->
                window.setBackgroundDrawableResource(android.R.color.transparent) // 设置背景为透明
                val attributes = window.attributes
                // A dim amount of 0 leaves the content behind the dialog undimmed.
                attributes.dimAmount = 0.0f
                window.attributes = attributes
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        }
    }

    /**
     * initViews must have run first, because reading the lateinit messageEditText before it is set
     * throws. Inside the block, the built draft key shadows postId, so every storage call uses
     * that key.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        DraftKeyHelper.buildKey(postId)?.let { postId ->
            messageEditText.text?.let { text ->
                InputTextUtils.normalize(text.toString())?.let {
                    inputText = it

                    if (sent == true) {
                        // 覆写发送时，删除草稿
                        if (DraftStorage.contains(postId)) {
                            DraftStorage.remove(postId)
                        }

                        // The listener receives the normalized text, not the raw contents of the
                        // edit text.
                        inputText?.let { text -> dismissListener?.invoke(text) }
                    } else {
                        // Every dismissal not triggered by send overwrites the stored draft with
                        // the normalized text.
                        DraftStorage.putString(postId, inputText)
                    }
                }
            }
        }
    }

    override fun shouldAdjustForKeyboard(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Asks for the soft keyboard whenever the window is focused, and resizes the window to fit
        // around it.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    /**
     * Both keyboard callbacks ignore the height argument and act only on the expression board.
     */
    override fun onKeyboardVisibilityChanged(height: Int) {
        messageEditText.dismissExpressionBoard()
    }

    override fun onKeyboardHeightChanged(height: Int) {
        messageEditText.hideExpressionBoard()
        messageEditText.resetExpressionBoard()
    }

    private fun showSoftInput() {
        try {
            val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.showSoftInput(messageEditText, InputMethodManager.SHOW_IMPLICIT)
        } catch (ignored: Exception) {
        }
    }

    private fun initEditText() {
        keyboardHelper = KeyboardHelper(this)
        keyboardHelper?.setListener(this)
        messageEditText.setKeyboardHelper(keyboardHelper)
        messageEditText.getFocus()

        commentUserName?.let {
            // Because parseArguments defaults to "", a missing user name keeps the layout's own
            // hint.
            if (it.isNotEmpty()) {
                messageEditText.setHint(ColorResolver.getString(
                        R.string.post_comment_default_hint, it
                ))
            }
        }

        messageEditText.setOnSendClick {
            // Send acts only when inputText is non-null. The delivered text is re-read from the
            // edit text in onDismiss, so sent must be set before dismiss() triggers that.
            inputText?.let {
                sent = true
                dismiss()
            }
        }
    }

    companion object {

        const val TAG = "InputCommentDialog"
        const val ARG_POST_ID = "post_id"
        /**
         * 可能为空
         */
        const val ARG_COMMENT_USER_NAME = "comment_user_name"

        /**
         * Both arguments are stored even when null, and parseArguments turns a null into "".
         */
        fun newInstance(
                postId: String? = null,
                commentUserName: String? = null
        ) = InputCommentDialog().apply {
            arguments = Bundle().apply {
                putString(ARG_POST_ID, postId)
                putString(ARG_COMMENT_USER_NAME, commentUserName)
            }
        }
    }
}
