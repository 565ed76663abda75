/*
 * Shows a bottom sheet of actions for a long-pressed chat message: copy its text, recall it, or
 * cancel. newInstance packs the message, conversation id and customer-service flag into the
 * fragment arguments. initData reads them back and takes the message id from the message's origin.
 * initView then shows only the operations getMessageOp returns for that flag and wires the clicks,
 * which close the sheet once their work is done.
 */
package com.tmall.campus.messager.chat

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.tmall.campus.im.DingPaaS
import com.tmall.campus.messager.R
import com.tmall.campus.messager.chat.bean.ChatMessageInfo
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.utils.ClipboardUtil
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers

class MessageLongClickDialog : BaseBottomDialog() {

    private var content: ChatMessageInfo? = null
    private var cid: String? = null
    /**
     * Message id used for recall, read from content.origin in initData.
     */
    private var mid: String? = null
    private var isCustomerService = false

    lateinit var tvCancel: TextView
    lateinit var tvRecall: TextView
    lateinit var tvCopy: TextView

    companion object {
        const val KEY_CONTENT = "content"
        const val KEY_CID = "cid"
        const val KEY_IS_CUSTOMER_SERVICE = "isCustomerService"

        /**
         * 用于快速创建dialog
         */
        fun newInstance(
            content: ChatMessageInfo?,
            cid: String?,
            isCustomerService: Boolean
        ): MessageLongClickDialog {
            // The values travel as fragment arguments in a Bundle so they outlive recreation of
            // the fragment; content goes in through putSerializable.
            val fragment = MessageLongClickDialog()
            val bundle = Bundle()
            bundle.putSerializable(KEY_CONTENT, content)
            bundle.putString(KEY_CID, cid)
            bundle.putString(KEY_CID, cid)
            bundle.putBoolean(KEY_IS_CUSTOMER_SERVICE, isCustomerService)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getDialogLayoutId() = R.layout.dialog_message_long_click

    override fun initData() {
        content = arguments?.getSerializable(KEY_CONTENT) as? ChatMessageInfo
        cid = arguments?.getString(KEY_CID)
        mid = content?.origin?.mid
        // Null arguments give false, as getBoolean does for an absent key.
        isCustomerService = arguments?.getBoolean(KEY_IS_CUSTOMER_SERVICE) ?: false
    }

    override fun canCancelableOutside(): Boolean {
        return true
    }

    override fun initView(view: View) {
        tvCancel = view.findViewById(R.id.tv_cancel)
        tvRecall = view.findViewById(R.id.tv_recall)
        tvCopy = view.findViewById(R.id.tv_copy)

        // Without a message the list is empty, so Copy and Recall are both hidden and only Cancel
        // remains.
        val showOps = content?.getMessageOp(isCustomerService) ?: mutableListOf()
        if (showOps.contains(MessageOp.Copy)) {
            tvCopy.visible()
        } else {
            tvCopy.gone()
        }
        if (showOps.contains(MessageOp.Recall)) {
            tvRecall.visible()
        } else {
            tvRecall.gone()
        }

        tvRecall.setOnThrottleClickListener {
            // A missing conversation or message id makes the tap do nothing, and the dialog stays
            // open.
            val cid = this.cid ?: return@setOnThrottleClickListener
            val mid = this.mid ?: return@setOnThrottleClickListener
            // dismiss is called only after recallMessage returns, on the main dispatcher.
            launch(Dispatchers.Main) {
                DingPaaS.recallMessage(cid, mid)
                dismiss()
            }
        }
        tvCancel.setOnThrottleClickListener {
            dismiss()
        }
        tvCopy.setOnThrottleClickListener {
            // With no text nothing is copied and no toast shows, but the dialog still closes.
            content?.text?.let { text ->
                ClipboardUtil.copyToClipboard(view.context, text)
                ToastUtils.showToast(Resource.getString(R.string.copy_to_clipboard_tooltip))
            }
            dismiss()
        }
    }
}
