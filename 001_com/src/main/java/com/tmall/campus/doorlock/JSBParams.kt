/*
 * Parameters carrying a MAC address, activation key and advertisement string.
 */
package com.tmall.campus.doorlock

import androidx.annotation.Keep

@Keep
data class JSBParams(val macAddress: String?, val activationKey: String?, val advertisString: String?)
