/*
 * Returns the dp_14 dimension resource as an Int and reads it again on every call.
 */
package com.tmall.campus.ainote.detail

import com.tmall.campus.ui.R
import com.tmall.campus.ui.util.Resource

internal object PlayIconHeightExpandedDimen : () -> Int {
    override fun invoke(): Int = Resource.getDimens(R.dimen.dp_14).toInt()
}
