package com.tmall.campus.video

import androidx.annotation.Keep

/**
 * 转码视频外部结构体
 */
@Keep
data class TranscodeJob(
        /** 输入的原始视频路径*/
        val inputPath: String,

        /** 输出的视频地址*/
        val outputPath: String,
)
