/*
 * Lists programmatic ad types (banner, in-list and insert), each with its string type.
 */
package com.tmall.campus.ad.enums

/**
 * 程序化广告类型
 */

enum class AdProgramType(val type: String) {
    BANNER("banner"), INLIST("inlist"), INSERT("insert")
}
