/*
 * Holds one nullable result string, and no values are checked here.
 */
package com.tmall.campus.user.biz

import androidx.annotation.Keep

@Keep
data class ElemeAuthorizedResult(val result: String?)
