/*
 * Enumerates two quick-link sources, MAIN and PROFILE, as constant values.
 */
package com.tmall.campus.ui

enum class QuickLinkSource {
    MAIN,
    PROFILE
}
