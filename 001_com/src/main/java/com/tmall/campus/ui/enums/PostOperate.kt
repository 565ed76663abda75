package com.tmall.campus.ui.enums

/**
 * @Description: 帖子发帖和删除状态
 */
enum class PostOperate {
    //公开
    MAKE_PUBLIC,

    //删除
    DELETE
}
