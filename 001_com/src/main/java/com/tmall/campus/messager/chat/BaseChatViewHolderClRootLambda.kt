/*
 * Looks up cl_root in the given item view as a ConstraintLayout, returning null when that layout
 * lacks it.
 */
package com.tmall.campus.messager.chat

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.tmall.campus.messager.R

internal class BaseChatViewHolderClRootLambda(
    private val itemView: View
) : () -> ConstraintLayout? {
    override fun invoke(): ConstraintLayout? {
        return itemView.findViewById(R.id.cl_root)
    }
}
