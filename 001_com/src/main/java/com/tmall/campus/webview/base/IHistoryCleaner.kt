/*
 * One no-argument clean call, with no result, for implementations to provide.
 */
package com.tmall.campus.webview.base

/**
 * H5栈容器对外抽象清理方法，用于扩展
 */
interface IHistoryCleaner {

    fun clean()

}
