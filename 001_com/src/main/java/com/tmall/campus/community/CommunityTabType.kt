package com.tmall.campus.community

enum class CommunityTabType(val type: Int) {
    // 关注Tab
    FOLLOW_TAB(1),
    // 找搭子Tab
    FIND_TAB(2),
    // 同城tab
    SAME_CITY(3),
    // 同校Tab
    SAME_CAMPUS(4)
}
