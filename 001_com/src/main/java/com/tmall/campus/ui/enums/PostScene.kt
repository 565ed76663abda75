package com.tmall.campus.ui.enums

/**
 * Only the constant names are declared, so ordinal and name are all that identify the entry scene.
 */
enum class PostScene {
    //用户点击聊天页面我的发帖
    CHAT,

    //用户在树洞页点击
    POST_TAB,

    //用户在profile页点击查看全部发帖
    PROFILE
}
