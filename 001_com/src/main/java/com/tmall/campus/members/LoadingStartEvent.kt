package com.tmall.campus.members

/**
 * 加载开始事件
 */
class LoadingStartEvent
