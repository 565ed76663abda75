/*
 * Models JSON read by fastjson, with activities nested under data under the seckill-banner key;
 * every field is nullable, and all times and flags stay raw strings.
 */
package com.tmall.campus.home.seckill.bean

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Keep
data class SeckillResourceCode(
    @JSONField(name = "seckill-banner")
    val seckillCode: SeckillCode?
) {
    @Keep
    data class SeckillCode(
        val data: SeckillActivities?
    )

    @Keep
    data class SeckillActivities(
        val activities: List<SeckillActivity>?
    )

    @Keep
    data class SeckillActivity(
        val imgUrl: String?,
        val countDownColor: String?,
        val preheatTime: String?,
        val preheatText: String?,
        val showCountDown: String?,
        val activeTime: String?,
        val activeText: String?,
        val name: String?,
        val endTime: String?,
        val jumpUrl: String?
    )
}
