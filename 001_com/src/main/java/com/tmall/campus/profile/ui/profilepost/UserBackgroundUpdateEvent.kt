/*
 * Event carrying the new background URL, sent after a successful update.
 */
package com.tmall.campus.profile.ui.profilepost

internal class UserBackgroundUpdateEvent(
    val backgroundUrl: String
)
