/*
 * Lets an implementer redraw a post's vote view from the post, vote and option ids.
 */
package com.tmall.campus.ui.widget.community

interface VoteCallback {

    fun updateVoteView(postId: String, voteId: String, voteOptionId: String)

}
