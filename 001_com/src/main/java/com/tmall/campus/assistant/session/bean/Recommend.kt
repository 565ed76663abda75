/*
 * Holds the suggested questions that a stream frame may carry.
 */
package com.tmall.campus.assistant.session.bean

import androidx.annotation.Keep

@Keep
data class Recommend(val questions: List<String>?)
