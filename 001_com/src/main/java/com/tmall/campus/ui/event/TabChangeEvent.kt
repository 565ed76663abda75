package com.tmall.campus.ui.event

/**
 * tab 变更
 * @param sorted tab 对应的值
 */
class TabChangeEvent(val sorted: Int?)
