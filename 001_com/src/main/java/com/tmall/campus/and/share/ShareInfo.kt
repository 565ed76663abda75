package com.tmall.campus.and.share

import androidx.annotation.Keep

/**
 * 分享参数的具体json schema:
 * {
 *   "platform": "xxx",                                                        //分享平台
 *   data: {
 *    "title": "文章标题",                                                       //分享标题
 *    "description": "文章描述",                                                  //分享描述
 *    "thumbImage": "https://xxx/xxx.png",                                     //分享预览图
 *    "webpageUrl": "https://xxx/xxx.jpg",                                     //分享的落地页面
 *    "token": "xxxxxxxxx",
 *   },
 *   "utLog": "{key:value, evenid: 'xxx'}"                                     //发送ut日志的验证参数
 * }
 */
@Keep
data class ShareInfo(
    val platform: String?,              // 第三方平台
    val data: ShareData?,               // 基础数据内容
    val utLog: String?                  // 上报ut所需内容
) {
    /**
     * Uses blank checks, so "  " fails for platform and utLog, while nested data fields only need
     * to be non-empty. A null data short-circuits before data.isValid() is called.
     */
    fun isValid(): Boolean {
        return !platform.isNullOrBlank() &&
                data != null && data.isValid() &&
                !utLog.isNullOrBlank()
    }
}
