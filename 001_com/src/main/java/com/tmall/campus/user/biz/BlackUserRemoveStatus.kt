/*
 * Wraps one nullable result string whose allowed values are not checked here.
 */
package com.tmall.campus.user.biz

import androidx.annotation.Keep

@Keep
data class BlackUserRemoveStatus(val result: String?)
