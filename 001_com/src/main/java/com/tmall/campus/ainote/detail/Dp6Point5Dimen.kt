/*
 * Returns the dp_6_5 dimension resource as an Int, so toInt drops its fraction.
 */
package com.tmall.campus.ainote.detail

import com.tmall.campus.ui.R
import com.tmall.campus.ui.util.Resource

internal object Dp6Point5Dimen : () -> Int {
    override fun invoke(): Int = Resource.getDimens(R.dimen.dp_6_5).toInt()
}
