package com.tmall.campus.video

/**
 * 视频处理结果回调
 */
interface VideoProcessCallback {
    /**
     * 处理成功回调
     * @param outputPath 处理结果文件路径
     */
    fun onSuccess(outputPath: String)

    /**
     * 处理失败回调
     * @param message 处理失败原因
     */
    fun onFailure(message: String)

    /**
     * 处理进度回调
     * @param progress 处理进度
     */
    fun onProgress(progress: Int)
}
