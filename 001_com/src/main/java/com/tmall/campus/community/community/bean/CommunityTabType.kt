package com.tmall.campus.community.community.bean

/**
 * Kinds of tab page shown in the community section.
 */
enum class CommunityTabType {
    /**
     * 搭子广场Tab
     */
    PARTNER_SQUARE,
    /**
     * 话题Tab
     */
    HOT_TOPIC,
    /**
     * web Tab
     */
    WEB,
    /**
     * 话题详情Tab
     */
    TOPIC_DETAIL
}
