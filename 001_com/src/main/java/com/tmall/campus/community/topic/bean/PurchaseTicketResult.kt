/*
 * Ticket purchase outcome; every field is nullable and counts are held as strings.
 */
package com.tmall.campus.community.topic.bean

import androidx.annotation.Keep

@Keep
data class PurchaseTicketResult(
    val success: Boolean?,
    val pointTicketBoughtNum: String?,
    val totalTicketLeft: String?,
    val cycleTicketLeft: String?
)
