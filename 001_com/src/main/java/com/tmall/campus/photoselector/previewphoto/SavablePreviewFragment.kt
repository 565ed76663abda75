/*
 * Adds image saving to the photo preview. Tapping the more icon or long-pressing a preview opens a
 * bottom sheet that offers only Save, and Save downloads the path of the media on the pager's
 * current page through ImageDownloader. A back event from the preview holder finishes the hosting
 * activity.
 */
package com.tmall.campus.photoselector.previewphoto

import android.os.Bundle
import android.view.View

import com.luck.picture.lib.adapter.holder.BasePreviewHolder
import com.luck.picture.lib.entity.LocalMedia
import com.tmall.campus.photoselector.ImageDownloader
import com.tmall.campus.photoselector.R
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.widget.dialog.ShareAndReportBottomDialog
import com.tmall.campus.utils.extensions.isAlive

/**
 * 含图片保存功能
 */
class SavablePreviewFragment : CustomPreviewFragment() {

    companion object {
        fun newInstance(): SavablePreviewFragment {
            val fragment = SavablePreviewFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    override fun getFragmentTag(): String {
        return SavablePreviewFragment::class.java.simpleName
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //选项
        view.findViewById<View>(R.id.iv_more)?.setOnThrottleClickListener {
            showSaveDialog()
        }

        (viewPageAdapter as? CustomPreviewAdapter)?.setOnPreviewEventListener(object : BasePreviewHolder.OnPreviewEventListener {
            override fun onPreviewVideoTitle(videoTitle: String?) {}

            //长按保存
            override fun onLongPressDownload(media: LocalMedia?) {
                showSaveDialog()
            }

            override fun onBackPressed() {
                activity?.finish()
            }

        })
    }

    fun showSaveDialog() {
        // Showing a dialog after the state is saved would throw, so this returns early.
        if(!isAlive() || isStateSaved) return
        ShareAndReportBottomDialog.newInstance(
            isShowShare = false,
            isShowSave = true
        ).apply {
            setOnSaveListener {
                // With no pager the index falls back to 0, and an out-of-range index or a null
                // path skips the download.
                val path = mData.getOrNull(viewPager?.currentItem ?: 0)?.path
                path ?: return@setOnSaveListener
                ImageDownloader(activity,parentFragmentManager).downloadImage(path)
            }
        }.show(childFragmentManager,"SaveImageBottomDialog")
    }
}
