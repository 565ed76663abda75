/*
 * Describes one supported device template and picks the image and texts shown at each binding
 * stage from its optional extension data.
 */
package com.tmall.campus.ainote.bean

import androidx.annotation.Keep

@Keep
data class SupportDeviceTypeInfo(
    val templateCode: String? = null,
    val templateName: String? = null,
    val icon: String? = null,
    val templateExtend: AINoteDevice.TemplateExtend? = null,
) {

    fun getMainImageUrl(): String? {
        // Uses the bind-specific main image when present and otherwise the template icon; null
        // only if both are missing.
        return templateExtend?.bindImages?.main ?: icon
    }

    /**
     * Searching, connecting and bind-success images each fall back to getMainImageUrl, so a
     * template with only an icon shows that icon at every stage.
     */
    fun getSearchingImageUrl(): String? {
        return templateExtend?.bindImages?.searching ?: getMainImageUrl()
    }

    fun getConnectingImageUrl(): String? {
        return templateExtend?.bindImages?.connecting ?: getMainImageUrl()
    }

    fun getBindSuccessImageUrl(): String? {
        return templateExtend?.bindImages?.bindSuccess ?: getMainImageUrl()
    }

    fun getBindTexts(): AINoteDevice.BindTexts? {
        return templateExtend?.bindTexts
    }

    fun getBlePrefix(): String? {
        return templateExtend?.blePrefix
    }
}
