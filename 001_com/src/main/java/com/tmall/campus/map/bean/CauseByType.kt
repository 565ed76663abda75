/*
 * Cause of a map change, each paired with its lowercase string value.
 */
package com.tmall.campus.map.bean

enum class CauseByType(val value: String) {
    DRAG("drag"),
    SCALE("scale")
}
