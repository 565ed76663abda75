/*
 * On a failed connection, releases resources, records CONNECT_FAILED, then reports the error.
 */
package com.tmall.campus.doorlock

/**
 * 连接失败时走这里
 */
internal suspend inline fun VocLockHelper.handleConnectionFailed() {
    release()
    onErrorRecord(VOCError.CONNECT_FAILED)
    onErrorReturn()
}
