/*
 * Returns the comment_audio_view found in the item's itemView on every call, typed as
 * CommentAudioView through findViewById's generic inference.
 */
package com.tmall.campus.community.post.ui

import com.tmall.campus.community.R
import com.tmall.common.community.CommentAudioView

private class CommentAudioViewLookup(private val view: CommentItemView) :
    Function0<CommentAudioView> {
    override fun invoke(): CommentAudioView {
        return view.itemView.findViewById(R.id.comment_audio_view)
    }
}
