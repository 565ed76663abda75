package com.tmall.campus.community.post

/**
 * Treats the value as milliseconds and truncates to whole minutes, e.g. 150000 gives "2".
 */
fun Long.toMinutes(): String {
    return (this / 1000 / 60).toString()
}

/**
 * Truncates to whole hours, e.g. 5400000 gives "1".
 */
fun Long.toHours(): String {
    return (this / 1000 / 3600).toString()
}
