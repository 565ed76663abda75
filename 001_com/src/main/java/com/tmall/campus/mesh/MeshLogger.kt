/*
 * Sends mesh event reports through Logger.info under the fixed tag meshLight, passing every
 * argument through unchanged.
 */
package com.tmall.campus.mesh

import com.tmall.campus.logger.Logger

/**
 * Mesh SDK 数据上报工具类
 * 提供 mesh 设备相关的事件上报功能
 */
object MeshLogger {
    fun report(subpoint:String,eventId: Int, isSuccess: Boolean,vararg args: String){
        Logger.info("meshLight",subpoint,eventId,isSuccess,*args)
    }
}
