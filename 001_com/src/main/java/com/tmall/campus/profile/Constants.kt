/*
 * Holds the MTOP API name strings used by profile requests.
 */
package com.tmall.campus.profile

object Constants {

    const val PROFILE_MTOP_API = "mtop.tmall.campus.guide.app.userprofile.framework"
    const val MTOP_API_BLACKLIST = "mtop.tmall.campus.member.user.relation.blacklist.get"
}
