/*
 * Holds IM connection settings. The long-link, file-upload and media-host addresses are each read
 * at call time from the config center under a CONFIG_ key, with an empty string as the default;
 * nothing is cached, so a config change shows on the next call.
 */
package com.tmall.campus.im

import com.tmall.campus.configcenter.ConfigUtils

object IMSettings {
    /**
     * app id and key
     */
    const val APP_ID = "YOUR_APP_ID"
    const val APP_KEY = "YOUR_APP_KEY"

    /**
     * 长连地址
     */
    const val LONG_LINK_ADDER_PRE = "https://pre-panama-long.dingtalk.com:443"
    const val CONFIG_LONG_LINK_ADDRESS = "im_long_link_address"
    fun getLongLinkAddress(): String {
        return ConfigUtils.readStringConfig(CONFIG_LONG_LINK_ADDRESS, "")
    }

    /**
     * 文件服务器前缀
     */
    const val FILE_UPLOAD_SERVICE = "https://lws-short-pre-impaas.dingtalk.com"
    const val CONFIG_FILE_UPLOAD_SERVICE = "im_file_upload_service"
    fun getFileUploadService(): String {
        return ConfigUtils.readStringConfig(CONFIG_FILE_UPLOAD_SERVICE, "")
    }

    /**
     * 文件下载前缀
     */
    const val MEDIA_HOST = "https://pre-down-impaas.dingtalk.com"
    const val CONFIG_MEDIA_HOST = "im_media_host"
    fun getMediaHost(): String {
        return ConfigUtils.readStringConfig(CONFIG_MEDIA_HOST, "")
    }
}
