/*
 * Note processing and sync states, with separate failed, paused and in-progress values.
 */
package com.tmall.campus.ainote.bean

enum class NoteStatus {
    DONE,
    STREAMING,
    ANALYZING, //分析笔记中
    FAILED, //失败
    SYNCING, //同步中
    UPLOADING, //上传中
    SYNC_PAUSED, //同步暂停
    SYNC_FAILED, // 同步失败
    UPLOAD_FAILED //上传失败
}
