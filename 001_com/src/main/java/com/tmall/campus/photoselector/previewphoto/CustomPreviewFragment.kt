package com.tmall.campus.photoselector.previewphoto

import android.os.Bundle
import com.luck.picture.lib.PictureSelectorPreviewFragment
import com.luck.picture.lib.adapter.PicturePreviewAdapter

/**
 * The app's media preview: the picker's preview screen with the app's own pages
 * (CustomPreviewAdapter: large images and the app's video page).
 */
open class CustomPreviewFragment : PictureSelectorPreviewFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): CustomPreviewFragment {
            val fragment = CustomPreviewFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    override fun getFragmentTag(): String {
        return CustomPreviewFragment::class.java.simpleName
    }

    override fun createAdapter(): PicturePreviewAdapter {
        return CustomPreviewAdapter()
    }
}
