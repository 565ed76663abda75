/*
 * Marker categories. Each value string equals its constant's name, so the name and the value map
 * one to one.
 */
package com.tmall.campus.map.bean

enum class MarkerType(val value: String) {
    VEHICLE("VEHICLE"),
    PARKING("PARKING"),
    NO_STOPPING("NO_STOPPING"),
    START("START"),
    END("END"),
    SCOOTER("SCOOTER"),
    NO_RUNNING("NO_RUNNING"),
    BICYCLE("BICYCLE"),
    CABINET("CABINET"),
    CHANGE_CAR_PARKING("CHANGE_CAR_PARKING"),
}
