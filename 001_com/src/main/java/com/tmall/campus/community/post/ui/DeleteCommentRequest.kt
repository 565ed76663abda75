/*
 * Sends a delete call for one comment id through CommunityApiService and returns the response
 * body, or null when deleteComment yields no call or the body is null.
 */
package com.tmall.campus.community.post.ui

import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.community.api.CommunityApiService
import com.tmall.campus.community.post.bean.PublicOrDeleteResult

internal class DeleteCommentRequest(private val id: Long) {
    suspend fun execute(): PublicOrDeleteResult? =
        APICenter.get().create(CommunityApiService::class.java).deleteComment(id)?.execute()?.body()
}
