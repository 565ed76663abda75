package com.tmall.campus.home.main.bean

/**
 * 主页 tab 点击事件
 */
class HomeTabClickEvent
