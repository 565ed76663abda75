/*
 * Names two kinds of recommended active-star entries.
 */
package com.tmall.campus.ui.bean

enum class RecommendType {
    GREAT_ACTIVE_STAR,
    COMMON_ACTIVE_STAR
}
