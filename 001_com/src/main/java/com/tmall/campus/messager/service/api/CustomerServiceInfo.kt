/*
 * Response body for customer service info: a possibly null list of phones.
 */
package com.tmall.campus.messager.service.api

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class CustomerServiceInfo(
    val customerPhoneList: List<CustomerPhone>?
) : Serializable
