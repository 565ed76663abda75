/*
 * Holds one nullable title, kept from shrinker renaming by @Keep.
 */
package com.tmall.campus.ui.bean

import androidx.annotation.Keep

@Keep
data class SchoolToolsLeftInfo(val title: String?)
