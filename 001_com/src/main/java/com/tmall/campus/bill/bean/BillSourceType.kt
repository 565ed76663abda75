/*
 * Lists three bill source modes, each paired with a fixed lowercase string value.
 */
package com.tmall.campus.bill.bean

enum class BillSourceType(val value: String) {
    CREATE("create"),
    EDIT("edit"),
    SELECT("select")
}
