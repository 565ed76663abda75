package com.tmall.campus.messager.session.bean

import androidx.annotation.Keep

/**
 * Every field is nullable with a null default, so a JSON parse may leave any of them unset.
 */
@Keep
data class AIEntryConfig(
    var show: Boolean? = null,
    var icon: String? = null,
    var title: String? = null,
    var subtitle: String? = null,
    var jumpUrl: String? = null,
    var aiTag: String? = null
)
