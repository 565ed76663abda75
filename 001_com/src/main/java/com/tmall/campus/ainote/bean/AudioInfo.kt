/*
 * Holds an audio duration read from the JSON key "Duration".
 */
package com.tmall.campus.ainote.bean

import androidx.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

@Keep
data class AudioInfo(

    @JSONField(name = "Duration")
    val duration: Long?

)
