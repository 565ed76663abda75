/*
 * Holds the nullable response payload found in PrintDataWrapper's data field.
 */
package com.tmall.campus.receiveshare.api

import androidx.annotation.Keep

@Keep
data class PrintData (
    val response: PrintResponse?
)
