package com.tmall.campus.home.main.bean

/**
 * 主页tab联动事件。
 */
class MainTabEvent
