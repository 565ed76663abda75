package com.tmall.campus.community.community.bean

/**
 * tab切换成功事件
 */
class CommunityTabSelectEvent(
    /**
     * 目标tab下标
     */
    val targetIndex: Int?,

    /**
     * 目标tab名字
     */
    val targetTabName: String?,

    /**
     * 浏览任务id
     */
    val browseTaskId: String? = null,

    /**
     * 浏览时长
     */
    val browseTime: Int? = null,
)
