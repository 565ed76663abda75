/*
 * One phone number with its description, kept as a serializable value.
 */
package com.tmall.campus.messager.service.api

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class CustomerPhone(
    val phone: String?,
    val phoneDesc: String?
) : Serializable
