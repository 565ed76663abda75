package com.tmall.campus.and.main.bean

/**
 * FUNCTION homepage 更新消息
 */
class MainTabUpdateEvent
