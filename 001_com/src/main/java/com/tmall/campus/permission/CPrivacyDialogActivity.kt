/*
 * Supplies the privacy consent screen for the privacy library's dialog activity. The library calls
 * createPrivacyDialog and then show, which builds a PrivacyInfo from string resources and wires
 * two dialogs into a loop. The grant dialog, whose text turns keywords into links, is shown first.
 * Declining it shows a tips dialog, and accepting the tips dialog brings the grant dialog back.
 * Only accepting the grant dialog or declining the tips dialog reaches the library's listener.
 */
package com.tmall.campus.permission

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.alibaba.android.intl.privacy.activity.PrivacyDialogActivity
import com.alibaba.android.intl.privacy.interfaces.PrivacyDialogActionListener
import com.alibaba.android.intl.privacy.interfaces.PrivacyDialogInterface
import com.tmall.campus.ui.widget.dialog.ConfirmDialog
import com.tmall.campus.utils.ProtocolClickListener
import com.tmall.campus.utils.ProtocolUtils

class CPrivacyDialogActivity : PrivacyDialogActivity() {
    @JvmField
    var actionListener: PrivacyDialogActionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fixAndroid10NPE()
    }

    /**
     * 修复Android10 NPE问题，在Android10启动时，oriIntent的Action可能为null
     */
    fun fixAndroid10NPE() {
        try {
            // The lookup is made on the parent class because the field is declared there, so this
            // subclass cannot find it. Any failure, such as the field being absent or not an
            // Intent, is caught below and only printed.
            val intentField = PrivacyDialogActivity::class.java.getDeclaredField("oriIntent")
            intentField.isAccessible = true
            val oriIntent = intentField.get(this) as? Intent
            Log.d(TAG, "origin action: ${oriIntent?.action}")
            // Only a null action is replaced, and an action that is already set is left unchanged.
            // If the field itself is null, nothing is written.
            if (oriIntent?.action == null) {
                oriIntent?.action = ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun createPrivacyDialog(): PrivacyDialogInterface {
        return object : PrivacyDialogInterface {
            override fun show(listener: PrivacyDialogActionListener) {
                actionListener = listener
                val privacyInfo = createPrivacyInfo()
                val tipsDialog = createTipsDialog(privacyInfo)
                val privacyDialog = createGrantDialog(privacyInfo)
                tipsDialog.setOnDismissListener { confirm ->
                    if (confirm) {
                        privacyDialog.show(supportFragmentManager, TAG)
                    } else {
                        actionListener?.onDisAgreeAction()
                    }
                }
                // True reports agreement. False reports nothing yet and shows the tips dialog, so
                // the user can cycle between the two dialogs any number of times before giving a
                // final answer.
                privacyDialog.setOnDismissListener { confirm ->
                    if (confirm) {
                        actionListener?.onAgreeAction()
                    } else {
                        tipsDialog.show(supportFragmentManager, TAG)
                    }
                }
                // Only the grant dialog opens first, and the tips dialog appears only through the
                // callback above. Both dialogs use TAG as their fragment tag.
                privacyDialog.show(supportFragmentManager, TAG)
            }

            override fun hide() {}
        }
    }

    fun createGrantDialog(privacyInfo: PrivacyInfo): ConfirmDialog {
        val dialog = PrivacyDialog()
        dialog.privacyInfo = privacyInfo
        val args = Bundle()
        args.putString("title", privacyInfo.title)
        args.putString("content", privacyInfo.content)
        args.putString("positive_text", privacyInfo.agreeBtn)
        args.putString("negative_text", privacyInfo.disagreeBtn)
        dialog.arguments = args
        return dialog
    }

    fun createTipsDialog(privacyInfo: PrivacyInfo): ConfirmDialog {
        val dialog = ConfirmDialog()
        val args = Bundle()
        args.putString("title", privacyInfo.title)
        args.putString("content", getString(R.string.privacy_tips))
        args.putString("positive_text", getString(R.string.privacy_tips_agree_btn))
        args.putString("negative_text", getString(R.string.privacy_tips_disagree_btn))
        dialog.arguments = args
        return dialog
    }

    fun createPrivacyInfo(): PrivacyInfo {
        return PrivacyInfo().apply {
            title = getString(R.string.privacy_title)
            content = getString(R.string.privacy_content)
            agreeBtn = getString(R.string.privacy_agree_btn)
            disagreeBtn = getString(R.string.privacy_disagree_btn)
            // Maps each keyword's display text to its URL string resource. For example, the
            // user-service keyword maps to user_agreement_url.
            keywords = mapOf(
                getString(R.string.privacy_keyword_user_service) to resources.getString(R.string.user_agreement_url),
                getString(R.string.privacy_keyword_user_privacy) to resources.getString(R.string.privacy_policy_url)
            )
            color = getString(R.string.privacy_keyword)
        }
    }

    class PrivacyDialog : ConfirmDialog(), ProtocolClickListener {
        var privacyInfo: PrivacyInfo? = null

        override fun updateView(title: String?, content: String?, positiveBtnText: String?, negativeBtnText: String?) {
            super.updateView(title, content, positiveBtnText, negativeBtnText)
            // privacyInfo lives only in this field, not in the arguments bundle. An instance whose
            // field was never set keeps the plain content from super.updateView, without links.
            if (privacyInfo != null) {
                ProtocolUtils.generateProtocol(tvContent, privacyInfo!!.content, privacyInfo!!.keywords, privacyInfo!!.color, false, this)
            }
        }

        override fun getDialogLayoutId(): Int {
            return R.layout.privacy_dialog_confirm
        }

        override fun onKeywordClick(url: String, keyword: String) {
            val intent = Intent(context, PrivacyWebActivity::class.java).apply {
                putExtra("url", url)
                putExtra("title", keyword)
            }
            context?.startActivity(intent)
        }
    }

    companion object {
        const val TAG = "PrivacyDialog"
    }
}
