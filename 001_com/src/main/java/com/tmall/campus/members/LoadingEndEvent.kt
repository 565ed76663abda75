package com.tmall.campus.members

/**
 * 加载结束事件
 */
class LoadingEndEvent
