package com.tmall.campus.video

/**
 * 视频信息
 */
data class VideoInfo(
        /** 码率*/
        val bitrate: String,
        /** 视频文件格式*/
        val format: String,
        /** 视频宽度*/
        val width: Long,
        /** 视频高度*/
        val height: Long,
        /** 视频时长*/
        val duration: Float?,
        /** 视频的帧率*/
        val frameRate: Float,
)
