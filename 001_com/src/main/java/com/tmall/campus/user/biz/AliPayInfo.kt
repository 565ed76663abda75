/*
 * Holds one nullable account string, so callers must handle null.
 */
package com.tmall.campus.user.biz

import androidx.annotation.Keep

@Keep
data class AliPayInfo(val aliPayAccount: String?)
