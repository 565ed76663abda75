package com.tmall.campus.community.portrait.bean

/**
 * Steps of making a photo. The upload can fail before generation starts.
 */
enum class AIPhotoMakingState {
    // 初始化
    INITIALIZED,
    // 上传图片中
    PHOTO_UPLOADING,
    // 上传图片失败
    PHOTO_UPLOAD_FAILED,
    // 上传图片成功
    PHOTO_UPLOAD_SUCCESS,
    // AI 生成中
    PORTRAIT_GENERATING
}
