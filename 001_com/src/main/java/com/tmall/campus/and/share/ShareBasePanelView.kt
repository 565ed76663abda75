package com.tmall.campus.and.share

/** The share panel as its event callbacks see it. */
interface ShareBasePanelView {
    fun dismiss()
}
