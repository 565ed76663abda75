/*
 * One service item in an order; every field, prices and amounts included, is nullable text.
 */
package com.tmall.campus.messager.service.api

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class ServiceItemDTO(
    val attrName: String?,
    val buyAmount: String?,
    val linePriceFee: String?,
    val linePriceFeeYuan: String?,
    val serviceItemId: String?,
    val serviceItemName: String?,
    val unitPrice: String?
) : Serializable
