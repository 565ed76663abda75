package com.tmall.campus.ainote.bean

import androidx.annotation.Keep

/*
* 获取笔记列表 响应体
* */
@Keep
data class AINoteListResponse(
    val total: String?,
    val stats: MyNoteInfo?,
    val list: List<AINoteItem>?
) {
    /*
    * 我的笔记信息
    * */
    @Keep
    data class MyNoteInfo(
        val myNoteCount: String?,
        val totalDurationMs: Long?
    )
}
