package com.tmall.campus.community.post.bean

/**
 * 发布过程
 */
enum class PublishProcess {
    
    /**
     * 发布中
     */
    PUBLISH_START,

    /**
     * 发布成功
     */
    PUBLISH_SUCCESS,

    /**
     * 发布失败
     */
    PUBLISH_FAILED
}
