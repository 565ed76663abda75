package com.tmall.campus.community.post

import android.content.Context
import android.taobao.windvane.jsbridge.WVCallBackContext
import com.tmall.campus.community.post.config.PublishConfig

/*
* desc:发帖服务统一接口
*/
interface IPublisher {
    /**
     * 打开发帖页面
     * @param context 上下文
     * @param publishConfig 发帖配置
     * @param callback 回调
     */
    fun openPublisher(
        context: Context,
        publishConfig: PublishConfig? = null,
        callback: WVCallBackContext? = null
    )
}
