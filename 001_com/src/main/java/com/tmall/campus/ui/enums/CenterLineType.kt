/*
 * Chooses where a center line is drawn: across a RecyclerView or across the whole screen.
 */
package com.tmall.campus.ui.enums

enum class CenterLineType {
    //recyclerView中间画线
    RECYCLER_VIEW,

    //全屏画线
    SCREEN
}
