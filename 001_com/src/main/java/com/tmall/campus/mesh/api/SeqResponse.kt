/*
 * Holds the sequence value returned by the get call, which may be null.
 */
package com.tmall.campus.mesh.api

import androidx.annotation.Keep

@Keep
data class SeqResponse(val seq: Long?)
