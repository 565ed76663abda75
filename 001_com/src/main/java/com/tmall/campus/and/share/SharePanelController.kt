/*
 * Lets a channel action close the share panel it belongs to.
 */
package com.tmall.campus.and.share

interface SharePanelController {
    fun dismiss()
}
