package com.tmall.campus.ui.event

/**
 * 文件下载进度改变通知
 */
class DownloadEvent(
    val fileId: String,    //文件唯一标识
    val status: String,    //当前状态
    val progress: Int? = null    //当前进度
)
