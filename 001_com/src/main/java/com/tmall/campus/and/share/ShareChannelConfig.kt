/*
 * A channel's display resource plus an optional action that receives the panel controller.
 */
package com.tmall.campus.and.share

import com.tmall.campus.ui.bean.ShareResourceCode

class ShareChannelConfig(
    val resource: ShareResourceCode,
    val action: ((controller: SharePanelController) -> Unit)? = null,
)
