package com.tmall.campus.ui.fullspan

/**
 * 如果ViewType实现这个接口，就表示是要占满一整行
 */
interface FullSpanAdapterType
