/*
 * Names campus update kinds; each carries an identical string value.
 */
package com.tmall.campus.baseschool.bean

enum class CampusUpdateType(val value: String) {
    LOGIN("LOGIN"),
    REFRESH("REFRESH"),
    SELECT("SELECT")
}
