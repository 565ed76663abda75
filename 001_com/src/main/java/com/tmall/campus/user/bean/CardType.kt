/*
 * Two card tiers; @Keep keeps the enum names through code shrinking.
 */
package com.tmall.campus.user.bean

import androidx.annotation.Keep

@Keep
enum class CardType(){
    PREMIUM,
    BASIC
}
