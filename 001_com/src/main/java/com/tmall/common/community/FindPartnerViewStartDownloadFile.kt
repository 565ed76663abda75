/*
 * Puts the download area into its in-progress look: the icon is hidden, the progress bar is reset
 * to zero and shown, and the downloading label is set. Passing false changes nothing.
 */
package com.tmall.common.community

import com.tmall.campus.ui.gone
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible

internal suspend fun FindPartnerView.updateDownloadViews(isDownloading: Boolean) {
    if(isDownloading){
        ivDownload.gone()
        progressView.setProgress(0f)
        progressView.visible()
        tvDownload.text = Resource.getString(com.tmall.campus.ui.R.string.file_downloading)
    }
}
