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

    val mainImageUrl: String? get() {
        // Uses the bind-specific main image when present and otherwise the template icon; null
        // only if both are missing.
        return templateExtend?.bindImages?.main ?: icon
    }

    /**
     * Searching, connecting and bind-success images each fall back to getMainImageUrl, so a
     * template with only an icon shows that icon at every stage.
     */
    val searchingImageUrl: String? get() {
        return templateExtend?.bindImages?.searching ?: mainImageUrl
    }

    val connectingImageUrl: String? get() {
        return templateExtend?.bindImages?.connecting ?: mainImageUrl
    }

    val bindSuccessImageUrl: String? get() {
        return templateExtend?.bindImages?.bindSuccess ?: mainImageUrl
    }

    val bindTexts: AINoteDevice.BindTexts? get() {
        return templateExtend?.bindTexts
    }

    val blePrefix: String? get() {
        return templateExtend?.blePrefix
    }
}
