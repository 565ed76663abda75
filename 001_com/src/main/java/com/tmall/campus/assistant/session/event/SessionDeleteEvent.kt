/*
 * Deletion event with an isClear flag and an optional id of the deleted session.
 */
package com.tmall.campus.assistant.session.event

data class SessionDeleteEvent(
    val isClear: Boolean,
    val deleteId: String?,
)
