/*
 * Returns the dp_12 dimension resource as an Int, dropping any fraction.
 */
package com.tmall.campus.ainote.detail

import com.tmall.campus.ui.R
import com.tmall.campus.ui.util.Resource

internal object Dp12Dimen : () -> Int {
    override fun invoke(): Int = Resource.getDimens(R.dimen.dp_12).toInt()
}
