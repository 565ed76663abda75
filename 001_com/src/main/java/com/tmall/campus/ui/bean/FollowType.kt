package com.tmall.campus.ui.bean

/**
 * Lists the two follow actions; each type string is the same text as the constant's name.
 */
enum class FollowType(val type:String){
    FOLLOW("FOLLOW"),
    UNFOLLOW("UNFOLLOW")
}
