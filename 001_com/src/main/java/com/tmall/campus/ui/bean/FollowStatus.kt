/*
 * Lists follow states; each constant's status string is the same text as its own name.
 */
package com.tmall.campus.ui.bean

enum class FollowStatus(val status:String){
    UNKNOWN("UNKNOWN"),
    FOLLOWED("FOLLOWED"),//至少关注了一个
    UNFOLLOW("UNFOLLOW"),//未关注任何人
    FANS_FOLLOWED("FANS_FOLLOWED"),//所有粉丝都关注了
    ALL_FOLLOWED("ALL_FOLLOWED"),//关注了所有人
}
