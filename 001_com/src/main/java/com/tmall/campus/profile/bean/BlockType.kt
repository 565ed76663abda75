package com.tmall.campus.profile.bean

/**
 * Two-state action; UNBLOCK reverses BLOCK.
 */
enum class BlockType {
    BLOCK,      // 屏蔽
    UNBLOCK     // 解除屏蔽
}
