/*
 * Feed tab kinds, each paired with a fixed integer type code.
 */
package com.tmall.campus.community

enum class PostTabType(val type: Int) {
    FOLLOW_TAB(1),
    FIND_TAB(2),
    SAME_CITY(3),
    SAME_CAMPUS(4)
}
