/*
 * Looks up send_fail_status_tv in the given item view, returning null when that layout lacks it.
 */
package com.tmall.campus.messager.chat

import android.view.View
import android.widget.TextView
import com.tmall.campus.messager.R

internal class BaseChatViewHolderSendFailTvLambda(
    private val itemView: View
) : () -> TextView? {
    override fun invoke(): TextView? {
        return itemView.findViewById(R.id.send_fail_status_tv)
    }
}
