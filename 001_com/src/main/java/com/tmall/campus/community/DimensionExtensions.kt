/*
 * Converts shared dimension resources into whole-pixel Int margins for community layouts. The
 * top-level vals are resolved together the first time any of them is accessed. After that the
 * cached values are reused, so Resource must be usable before the first access. The getter
 * functions expose some of these margins under explicit JVM names, plus two forms that differ from
 * the cached Ints.
 */
package com.tmall.campus.community

import com.tmall.campus.ui.util.Resource

/**
 * toInt() truncates toward zero, so a dimension of 332.5 px becomes 332.
 */
val margin333 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_333).toInt()
val margin250 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_250).toInt()
val margin130 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_130).toInt()
val margin125 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_125).toInt()
val margin100 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_100).toInt()
val margin80 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_80).toInt()
val margin56 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_56).toInt()
val margin50 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_50).toInt()
val margin40 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_40).toInt()
val margin38 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_38).toInt()
val margin36 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_36).toInt()
val margin32 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_32).toInt()
val margin24 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_24).toInt()
val margin21 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_21).toInt()
val margin20 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_20).toInt()
val margin18 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_18).toInt()
val margin17 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_17).toInt()
val margin16 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_16).toInt()
val margin12 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_12).toInt()
val margin8 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_8).toInt()
val margin7 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_7).toInt()
val margin6 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_6).toInt()
val margin4 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_4).toInt()
val margin2 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_2).toInt()
/**
 * Negative dimensions also truncate toward zero, so -7.5 px becomes -7, not -8.
 */
val marginM7 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_m_7).toInt()
val marginM11 = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_m_11).toInt()

/** Getter forms of the margins above, read when called. */
fun getMargin3() = Resource.getDimens(com.tmall.campus.ui.R.dimen.dp_3).toInt()
@JvmName("margin4Of") fun getMargin4() = margin4
@JvmName("margin6Of") fun getMargin6() = margin6
@JvmName("margin7Of") fun getMargin7() = margin7
@JvmName("margin12Of") fun getMargin12() = margin12
@JvmName("margin125Of") fun getMargin125() = margin125
/**
 * Returns the cached Int converted to Float, so any fraction already dropped by toInt() stays
 * lost.
 */
fun getMargin16() = margin16.toFloat()
