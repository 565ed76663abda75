/*
 * A found place with its name and coordinates; the address may be null.
 */
package com.tmall.campus.map.bean

import androidx.annotation.Keep

@Keep
data class FoundLocation(
    val name: String,
    val latitude: Double,
    val longitude: Double,
    val address: String?) {
}
