/*
 * Cover types for the share panel, each backed by a lowercase string.
 */
package com.tmall.campus.route.share

/**
 * @Description: sharePanel封面类型
 */
enum class ShareCoverType(val type: String) {
    IMAGE("image"),
    VIDEO("video"),
    DEFAULT("default")
}
