/*
 * Handles taps on one action link in a server tip message and styles its text. A click parses the
 * action URL and picks a branch: a non-blank numbers query parameter opens a phone chooser dialog,
 * the route /chat/transferToAgent sends the action text through the adapter, and any other URL
 * goes to the navigator service. Unless a branch returns early, the touch is then logged;
 * exceptions are caught and printed.
 */
package com.tmall.campus.messager.chat

import android.graphics.Color
import android.net.Uri
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import com.didi.drouter.api.DRouter
import com.tmall.campus.logger.Logger
import com.tmall.campus.messager.R
import com.tmall.campus.messager.chat.bean.Action
import com.tmall.campus.messager.chat.bean.ChatMessageInfo
import com.tmall.campus.messager.chat.bean.ChatTipTouchEvent
import com.tmall.campus.messager.service.ChoosePhoneNumberDialog
import com.tmall.campus.messager.service.api.CustomerPhone
import com.tmall.campus.messager.service.api.CustomerServiceInfo
import com.tmall.campus.route.INavigator
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.getHostActivity
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.ToastUtils

class ServerTipHolderClickableSpan(
    private val action: Action,
    private val holder: ChatAdapter.ServerTipHolder,
    private val itemInfo: ChatMessageInfo,
    private val adapter: ChatAdapter,
) : ClickableSpan() {
    override fun onClick(widget: View) {
        // A blank or null URL makes the tap do nothing at all, including no logging.
        if (action.url.isNullOrBlank()) return
        try {
            val uri = Uri.parse(action.url)
            // Host plus path forms the route, e.g. a URL with host chat and path /transferToAgent
            // gives /chat/transferToAgent.
            val uriStr = "/${uri.host}${uri.path}"
            val numbers = uri.getQueryParameter("numbers")
            if (!numbers.isNullOrBlank()) {
                // A null parse result ends the click without logging; malformed JSON throws and is
                // caught below.
                val numbers = JSON.parseArray(numbers, CustomerPhone::class.java) ?: return
                val customerServiceInfo = CustomerServiceInfo(numbers)
                // Without a host activity no dialog appears, but the event is still logged.
                val activity =
                    holder.itemView.getHostActivity() as FragmentActivity?
                activity?.supportFragmentManager?.let {
                    ChoosePhoneNumberDialog.newInstance(customerServiceInfo).show(it, null)
                }
            } else if (uriStr == "/chat/transferToAgent") {
                // Message age in milliseconds; the limit is 10,800,000 ms, so a message sent 3 h 1
                // min ago only shows the toast.
                val diff =
                    System.currentTimeMillis() - itemInfo.origin.createdAt
                // the transfer link can only be used within three hours of the message
                if (diff > 1000 * 60 * 60 * 3) {
                    ToastUtils.showToast(
                        adapter.context.getString(R.string.time_over_to_click)
                    )
                    return
                }
                // A null action text returns before sending or logging; an unset sendTextMsg sends
                // nothing but logging continues.
                adapter.sendTextMsg?.invoke(action.text ?: return)
            } else {
                DRouter.build(INavigator::class.java).service?.openPage(
                    adapter.context,
                    uri
                )
            }

            val conv = adapter.conv
            val userId = UserCenter.getUIDSync()
            // Null map values become empty strings, and a missing user id becomes an empty
            // havanaId.
            val extraParam = ChatTipTouchEvent(
                sessionId = itemInfo.origin.cid,
                msgId = itemInfo.origin.mid,
                value = action,
                bizType = conv?.bizType,
                havanaId = userId ?: ""
            ).toEventMap().mapValues { it.value.orEmpty() }
            Logger.viewClick(
                "page_customer_service_detail",
                BlockEnum.CHAT_TIP_MESSAGE_TOUCH.block,
                extraParam
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.isUnderlineText = false
        // Black is used only when color is null; parseColor expects a string such as #RRGGBB or
        // #AARRGGBB.
        ds.color = Color.parseColor(action.color ?: "#000000")
        ds.isFakeBoldText = false
    }
}
