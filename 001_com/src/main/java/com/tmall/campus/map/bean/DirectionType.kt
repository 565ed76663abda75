/*
 * Route travel modes, each mapped to a string value such as driving.
 */
package com.tmall.campus.map.bean

enum class DirectionType(val value: String) {
    DRIVE("driving"),
    WALK("walking"),
    BICYCLE("bicycling"),
}
