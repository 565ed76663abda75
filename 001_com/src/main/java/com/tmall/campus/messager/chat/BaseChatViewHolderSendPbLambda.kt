/*
 * Looks up sending_pb in the given item view, returning null when that layout lacks it.
 */
package com.tmall.campus.messager.chat

import android.view.View
import android.widget.ProgressBar
import com.tmall.campus.messager.R

internal class BaseChatViewHolderSendPbLambda(
    private val itemView: View
) : () -> ProgressBar? {
    override fun invoke(): ProgressBar? {
        return itemView.findViewById(R.id.sending_pb)
    }
}
