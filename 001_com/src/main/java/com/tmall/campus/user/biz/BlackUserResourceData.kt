/*
 * Carries a nullable list of user entries, and each entry's three fields may also be null.
 */
package com.tmall.campus.user.biz

import androidx.annotation.Keep

@Keep
data class BlackUserResourceData(val users: List<BlackUserInfo>?) {
    @Keep
    data class BlackUserInfo(val blockHavanaId: String?, val campusNickName: String?, val avatarUrl: String?)
}
