/*
 * Names each stage and failure outcome of sharing a file to print, with the text shown for it.
 * Stages come in pairs such as Upload and UploadRetry, the second meaning the stage failed and may
 * be retried. The Fail states name why content could not be printed.
 */
package com.tmall.campus.receiveshare

import com.tmall.campus.ui.util.Resource

/**
 * 打印过程的状态机
 */
enum class PrintState(var text: String = "") {
    /**
     * Each text is read from string resources once, when the enum class is first initialised, and
     * text is a var that can be changed later.
     */
    PreCheck(Resource.getString(R.string.pre_check)), // 预处理
    PreCheckRetry(Resource.getString(R.string.pre_check_fail_retry)), // 预处理失败，可重试
    Upload(Resource.getString(R.string.uploading)), // 上传
    UploadRetry(Resource.getString(R.string.upload_fail_retry)), // 上传失败，可重试
    Encode(Resource.getString(R.string.encoding)), // 编码中
    EncodeRetry(Resource.getString(R.string.encode_fail_retry)), // 编码失败，可重试
    AddToList(Resource.getString(R.string.adding_to_list)), // 加入打印队列中
    AddToListRetry(Resource.getString(R.string.add_to_list_fail_retry)), // 加入打印队列失败，可重试
    /**
     * Success and Fail take the default empty text.
     */
    Success, // 成功
    FailFileError(Resource.getString(R.string.share_content_error)), // 分享内容错误
    FailFileInvalid(Resource.getString(R.string.share_content_invalid)), // 分享内容无效
    FailFileOversize(Resource.getString(R.string.share_content_oversize)), // 分享内容过大
    FailSpaceNotEnough(Resource.getString(R.string.space_not_enough)), // 空间不足
    FailNotSelectCampus(Resource.getString(R.string.not_select_campus)), // 未选择校园
    Fail // 已失败
}
