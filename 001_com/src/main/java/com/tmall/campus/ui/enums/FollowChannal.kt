package com.tmall.campus.ui.enums

/**
 * 关注渠道
 */
enum class FollowChannal(val value: String) {
    /**
     * 首页
     */
    POST_TAB("zdz_homepage"),

    /**
     * 推荐关注
     */
    POST_RECOMMEND_FOLLOW("zdz_recommend_follow"),

    /**
     * 帖子详情
     */
    POST_DETAIL("zdz_pagedetail"),

    /**
     * 动态详情/近期聊天
     */
    POST_CHAT_DETAIL("zdz_chat"),

    /**
     * 我的主页
     */
    POST_PROFILE("zdz_minepage"),

    /**
     * 关注&粉丝
     */
    POST_FOLLOW_AND_FANS("zdz_myfans"),

    /**
     * 话题详情
     */
    POST_TOPIC_DETAIL("zdz_topic"),

    /**
     * 新人关注
     */
    POST_NEW_FOLLOW("zdz_new_follow")
}
