/*
 * Looks up the pag_view view in the AIThinkingHolder's item view on every invocation, returning a
 * PAGView.
 */
package com.tmall.campus.messager.chat

import com.tmall.campus.messager.R
import org.libpag.PAGView

internal class AIThinkingHolderPagViewLambda(
    private val holder: ChatAdapter.AIThinkingHolder
) : () -> PAGView {
    override fun invoke(): PAGView {
        return holder.itemView.findViewById(R.id.pag_view)
    }
}
