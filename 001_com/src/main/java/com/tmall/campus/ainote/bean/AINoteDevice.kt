package com.tmall.campus.ainote.bean

import androidx.annotation.Keep

/*
* 用户绑定设备 响应实体
* */
@Keep
data class AINoteDevice(
    val deviceSn: String? = null,
    val templateCode: String? = null,
    val templateName: String? = null,
    val icon: String? = null,
    val templateExtend: TemplateExtend? = null,
    val deviceName: String? = null,
    val bindToken: String? = null,
    val bindAt: String? = null,
    val lastStatus: LastStatus? = null
) {

    /*
    * 模版扩展信息
    * */
    @Keep
    data class TemplateExtend(
        val storage: Int? = null,
        val bindImages: BindImages? = null,
        val bindTexts: BindTexts? = null,
        val blePrefix: String? = null
    )

    /*
    * 绑定动作图片
    * */
    @Keep
    data class BindImages(
        val main: String? = null,
        val searching: String? = null,
        val connecting: String? = null,
        val bindSuccess: String? = null
    )

    /*
    * 绑定过程文案
    * */
    @Keep
    data class BindTexts(
        val searching: String? = null,
        val notFound: String? = null,
        val bindSuccess: String? = null
    )

    /*
    * 最后状态
    * */
    @Keep
    data class LastStatus(
        val firmware: String? = null,
        val storageUsed: String? = null
    )
}
