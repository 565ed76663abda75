/*
 * Both fields are var, so instances are mutable and equals and hashCode change after updates.
 */
package com.tmall.campus.user.biz

import androidx.annotation.Keep

@Keep
data class PreferenceInfo(var profileId: String?, var preference: Boolean?)
