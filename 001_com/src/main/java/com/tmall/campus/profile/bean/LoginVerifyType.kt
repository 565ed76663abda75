package com.tmall.campus.profile.bean

/**
 * Its BLOCK is a separate constant from BlockType.BLOCK.
 */
enum class LoginVerifyType {
    BLOCK, // 屏蔽
    CHAT, // 聊天
    USER_REPORT // 举报用户
}
