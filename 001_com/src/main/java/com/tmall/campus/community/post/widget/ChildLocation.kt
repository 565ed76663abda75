/*
 * Immutable holder for four integer edge coordinates: left, top, right and bottom.
 */
package com.tmall.campus.community.post.widget

data class ChildLocation(
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int
)
