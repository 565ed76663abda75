package com.tmall.campus.doorlock

//region gatt 回调相关
/**
 * 写完后走这里
 */
internal suspend inline fun VocLockHelper.handleWriteCompleted() {
    // Each finished write triggers the next packet, so packets go out strictly one at a time.
    this.sendNextPacket()
}
//endregion
