package com.tmall.campus.and.share

/**
 * Events of the share panel that the page handles itself: saving the picture and the page's own
 * channels (by type).
 */
open class ShareTextPanelCallback {
    open fun onSavePictureEvent(panelView: ShareBasePanelView?) {}

    open fun onOtherEvent(type: String?, panelView: ShareBasePanelView?) {}
}
