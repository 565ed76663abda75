/*
 * Registers picture preview as an IPhotoPreview service with the router and passes every argument
 * unchanged to PhotoPreviewUtil.previewPicture, which ignores calls that have a null context.
 */
package com.tmall.campus.photoselector

import android.content.Context

import com.didi.drouter.annotation.Service
import com.tmall.campus.route.IPhotoPreview

@Service(function = [IPhotoPreview::class])
class PhotoPreviewService : IPhotoPreview {
    override fun photoPreview(
        context: Context?,
        position: Int,
        urlList: List<String>,
        hasTitleBar: Boolean,
        resizeUrlList: List<String>?
    ) {
        PhotoPreviewUtil.previewPicture(context, position, urlList, hasTitleBar, resizeUrlList)
    }
}
