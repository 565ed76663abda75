/*
 * Contract for a suspending auth call on a Context, with a nullable Boolean result.
 */
package com.tmall.campus.route

import android.content.Context

interface IEcommerceService {
    suspend fun auth(context: Context): Boolean?
}
