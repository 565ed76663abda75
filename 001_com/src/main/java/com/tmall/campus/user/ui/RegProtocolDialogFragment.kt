/*
 * Builds this app's registration consent dialog. It sets the agree and reject labels before the
 * base view is created. It then builds a title that names the service and privacy protocols,
 * adding the one-key protocol when both its name and URL are set. Each protocol title is mapped to
 * its link, and the list is rendered with a color chosen by useOrangeColor.
 */
package com.tmall.campus.user.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ali.user.mobile.register.ProtocolModel
import com.ali.user.mobile.utils.ProtocolHelper
import com.taobao.login4android.ui.TaobaoRegProtocolDialogFragment
import com.tmall.campus.permission.PrivacyLinkProvider
import com.tmall.campus.user.R
import com.tmall.campus.utils.AppInfo

import java.util.HashMap

class RegProtocolDialogFragment : TaobaoRegProtocolDialogFragment(){
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Set before super.onCreateView, so the labels are already in place when the base class
        // builds the view; the strings come from the application context.
        setNegativeBtnText(AppInfo.getAppContext().getString(R.string.protocol_reject_btn_text))
        setPostiveBtnText(AppInfo.getAppContext().getString(R.string.protocol_agree_btn_text))
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun generateContent(view: View?){
        var content: String = getString(R.string.aliuser_reg_potocol_content)
        var protocolModel = ProtocolModel()
        val protocolItems: MutableMap<String, String> = HashMap()
        if(protocolItems.isEmpty()){
            protocolItems[getString(R.string.aliuser_tb_protocal)] = PrivacyLinkProvider.userServiceLink
            protocolItems[getString(R.string.aliuser_policy_protocal)] = PrivacyLinkProvider.privacyLink
            // The two names are joined with a single space after the base content string.
            content += getString(R.string.aliuser_tb_protocal) + " " + getString(R.string.aliuser_policy_protocal)
        }
        // Needs both a name and a URL. Example: a name X makes the title end in 《X》 and maps X to
        // its URL.
        if (!TextUtils.isEmpty(mOneKeyProtocol) && !TextUtils.isEmpty(mOneKeyProtocolUrl)){
            content += "《" + mOneKeyProtocol + "》"
            protocolItems[mOneKeyProtocol] = mOneKeyProtocolUrl
        }
        // When first is set, the auto-registration sentence is appended after all protocol names.
        protocolModel.protocolTitle = if (first) content + getString(R.string.aliuser_reg_protocol_autoreg) else content
        protocolModel.protocolItems = protocolItems
        // useOrangeColor picks the activated edit-text color for the protocol items; otherwise the
        // regular edit-text color is used.
        if(useOrangeColor){
            protocolModel.protocolItemColor = R.color.aliuser_edittext_bg_color_activated
        }else{
            protocolModel.protocolItemColor = R.color.aliuser_new_edit_text_color
        }
        ProtocolHelper.generateProtocol(protocolModel, activity, mContentTV, mPageName, mPageSpm, false)
    }

    override fun getLayoutContent(): Int {
        return R.layout.aliuser_reg_protocol_dialog
    }
}
