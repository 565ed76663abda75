/*
 * Three permission outcomes, each paired with a string value. DENY's value is "denied".
 */
package com.tmall.campus.permission

enum class PermissionState(val value: String) {
    ALLOWED("allowed"),
    UNKNOWN("unknown"),
    DENY("denied"),
    ;
}
