/*
 * Contract with one no-argument, no-result call named getGrandPromotionConfig.
 */
package com.tmall.campus.route

interface IConfigProvider {
    fun getGrandPromotionConfig()
}
