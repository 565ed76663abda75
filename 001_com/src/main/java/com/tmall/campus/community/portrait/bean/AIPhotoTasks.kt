package com.tmall.campus.community.portrait.bean

import androidx.annotation.Keep

import java.io.Serializable

/**
 * AI 照片任务列表数据
 */
@Keep
data class AIPhotoTasks(
    val advertising: Advertising?,
    val myTasks: List<AIPhotoDetailResource.AIPhotoDetailInfo>?
) : Serializable
