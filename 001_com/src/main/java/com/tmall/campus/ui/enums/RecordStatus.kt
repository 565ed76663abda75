/*
 * `value` is the lower-case form of each name, so valueOf("issued") throws
 * IllegalArgumentException; finding a constant from such a string means comparing `value`.
 */
package com.tmall.campus.ui.enums

enum class RecordStatus(val value: String) {
    //已发放
    ISSUED("issued"),

    //未发放
    UNISSUED("unissued")
}
