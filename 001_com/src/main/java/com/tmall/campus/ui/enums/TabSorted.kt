/*
 * Tab positions, numbered 0 to 4 from home to profile.
 */
package com.tmall.campus.ui.enums

//tab 的排列顺序
enum class TabSorted(val sorted: Int) {
    HOME(0),
    MALL(1),
    COMMUNITY(2),
    FLOWER(3),
    PROFILE(4),
}
