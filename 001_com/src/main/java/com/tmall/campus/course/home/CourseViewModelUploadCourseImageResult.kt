package com.tmall.campus.course.home

import com.tmall.campus.fileuploader.FileUploader
import com.tmall.campus.fileuploader.OssResult

/**
 * 辅助函数：上传课程图片
 *
 * @param imagePath 图片路径
 * @return 上传结果
 */
private suspend fun uploadCourseImageResult(imagePath: String): OssResult {
    // The false flag is passed straight to FileUploader.upload, and its OssResult is returned
    // unchanged.
    return FileUploader.upload(imagePath, false)
}
