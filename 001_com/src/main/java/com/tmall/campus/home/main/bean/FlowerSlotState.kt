/*
 * The four states a slot can hold, stored in FlowerSlot.state.
 */
package com.tmall.campus.home.main.bean

import androidx.annotation.Keep

@Keep
enum class FlowerSlotState {
    CLAIMABLE,
    LOCKED,
    CLAIMED,
    MISSED
}
