/*
 * Wraps one nullable Boolean, so callers may see true, false or null.
 */
package com.tmall.campus.user.biz

import androidx.annotation.Keep

@Keep
data class CommonStatus(val result: Boolean?)
