/*
 * Enumerates three campus update kinds, each paired with a matching string value.
 */
package com.tmall.campus.school.bean

enum class CampusUpdateType(val value: String) {
    LOGIN("LOGIN"),

    REFRESH("REFRESH"),

    SELECT("SELECT")
}
