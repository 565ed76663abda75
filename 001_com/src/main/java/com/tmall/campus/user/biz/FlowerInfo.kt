/*
 * Holds a non-null Int amount; no range is enforced, so negative values pass.
 */
package com.tmall.campus.user.biz

import androidx.annotation.Keep

@Keep
data class FlowerInfo(val amount: Int)
