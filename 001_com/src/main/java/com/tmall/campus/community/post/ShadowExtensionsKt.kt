/*
 * Gives a TextView a one-dp-radius shadow, shifted 2px down, in the topic shadow color.
 */
package com.tmall.campus.community.post

import android.widget.TextView
import com.tmall.campus.ui.R
import com.tmall.campus.ui.util.Resource

fun TextView.setShadow() {
    setShadowLayer(Resource.getDimens(R.dimen.dp_1),0f,2f,Resource.getColor(com.tmall.campus.community.R.color.topic_shadow))
}
