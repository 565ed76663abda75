/*
 * Declares the remote call that fetches the user list for mentions, bound to an endpoint name and
 * version.
 */
package com.tmall.common.community.mention

import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API

interface MentionApiService {
    @API(
            value = "mtop.tmall.campus.content.mention.user.list",
            version = "1.0")
    /**
     * Returns a nullable call wrapper, so callers must check for null first.
     */
    fun getMentionUserList(): APICall<MentionUserListResult>?
}
