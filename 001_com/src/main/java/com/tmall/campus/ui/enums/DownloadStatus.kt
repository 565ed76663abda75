package com.tmall.campus.ui.enums

/**
 * Only the constant names are declared; BUSY is a separate state from PROGRESS for a download
 * already running.
 */
enum class DownloadStatus {
    START,//开始
    PROGRESS,//进度
    SUCCESS,//成功
    ERROR,//失败
    BUSY,//正在下载
}
