/*
 * Returns the view's host activity cast to FragmentActivity; the unchecked as-cast throws
 * ClassCastException if the host is any other type.
 */
package com.tmall.campus.community.post.ui

import androidx.fragment.app.FragmentActivity
import com.tmall.campus.ui.hostActivity

private class HostActivityProvider(private val view: CommentItemView) :
    Function0<FragmentActivity> {
    override fun invoke(): FragmentActivity {
        return view.hostActivity as FragmentActivity
    }
}
