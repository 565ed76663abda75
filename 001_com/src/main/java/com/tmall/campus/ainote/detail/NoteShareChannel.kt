/*
 * Custom channels of the note share panel.
 */
package com.tmall.campus.ainote.detail

object NoteShareChannel {
    /** The panel's own "post to the community" channel. */
    const val SHARE_TO_COMMUNITY = "share_to_community"
}
