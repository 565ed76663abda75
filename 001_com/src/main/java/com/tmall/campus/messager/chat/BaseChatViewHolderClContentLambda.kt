/*
 * Looks up cl_content in the given item view, returning null when that layout lacks it.
 */
package com.tmall.campus.messager.chat

import android.view.View
import com.tmall.campus.messager.R

internal class BaseChatViewHolderClContentLambda(
    private val itemView: View
) : () -> View? {
    override fun invoke(): View? {
        return itemView.findViewById(R.id.cl_content)
    }
}
