package com.tmall.campus.community.post

/**
 * Treats span as milliseconds and truncates to whole minutes, e.g. 150000 gives "2".
 */
fun toMinutes(span: Long): String {
    return (span / 1000 / 60).toString()
}

/**
 * Truncates to whole hours, e.g. 5400000 gives "1".
 */
fun toHours(span: Long): String {
    return (span / 1000 / 3600).toString()
}
