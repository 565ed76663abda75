package com.tmall.campus.utils.bean

import androidx.annotation.Keep

/**
 * @info: 下发配置信息
 **/
@Keep
data class ConfigInfo(
    val enableGrayMode: Boolean?,
    val enablePhotoSolving: Boolean?
)
