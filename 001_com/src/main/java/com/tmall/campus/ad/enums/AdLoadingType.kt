/*
 * Declares the ad loading sources, each mapped to a string source key.
 */
package com.tmall.campus.ad.enums

enum class AdLoadingType(val source: String)  {
    FLOWER_TASK_CENTER("flowerTaskCenter") //小红花任务中心
}
