/*
 * Each `type` string equals its constant name, so valueOf(type) and a search on `type` find the
 * same constant.
 */
package com.tmall.campus.ui.enums

enum class CommunitySourceType(val type: String) {
    IMG("IMG"),
    VID("VID"),
    LIVE("LIVE"),
    AUD("AUD")
}
