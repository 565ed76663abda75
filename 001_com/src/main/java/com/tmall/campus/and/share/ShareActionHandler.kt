/*
 * Callbacks for the note share panel's export-image and community entries.
 */
package com.tmall.campus.and.share

interface ShareActionHandler {
    fun onExportImage()
    fun onShareToCommunity()
}
