/*
 * Opens the picture selector's preview activity for a list of image URLs or for one video URL,
 * using Glide for images and a custom preview fragment. Both entry points first wrap their input
 * as LocalMedia items. They then set a layout injector that swaps the fragment layout for a
 * variant with or without a title bar, and start the preview at a given index. Setup errors are
 * printed, not thrown.
 */
package com.tmall.campus.photoselector

import android.content.Context

import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.tmall.campus.photoselector.previewphoto.CustomPreviewFragment
import com.tmall.campus.player.VideoPlayerEngine

object PhotoPreviewUtil {
    fun previewPicture(
        context: Context?,
        position: Int,
        urlList: List<String>,
        hasTitleBar: Boolean = true,
        resizeUrlList: List<String>? = null
    ) {
        // A null context ends the call before any list is built.
        if (context == null) return
        try {
            val localMediaList = getLocalMediaList(urlList, resizeUrlList)
            PictureSelector.create(context).openPreview()
                .isPreviewFullScreenMode(false)
                .setImageEngine(GlideEngine.createGlideEngine())
                .setInjectLayoutResourceListener { _, resourceSource ->
                    // Source 2 is the preview fragment layout
                    if (resourceSource == 2) {
                        if (hasTitleBar) {
                            R.layout.ps_custom_fragment_preview
                        } else {
                            R.layout.ps_custom_fragment_preview_no_titlebar
                        }
                    } else {
                        // Every other layout source gets 0, so no replacement layout is supplied
                        // for it.
                        0
                    }
                }
                .setInjectActivityPreviewFragment {
                    CustomPreviewFragment.newInstance()
                }
                .startActivityPreview(position, false, localMediaList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds one LocalMedia per URL, with position set to its list index and customData set to the
     * resize URL at the same index. If resizeUrlList is null or empty, every customData is an
     * empty string. Otherwise resizeUrlList needs at least as many entries as urlList, or get
     * throws; previewPicture's catch handles that. Example: urls [a, b] with resize [a1, b1] gives
     * (a, 0, a1) and (b, 1, b1).
     */
    fun getLocalMediaList(urlList: List<String>, resizeUrlList: List<String>?): ArrayList<LocalMedia> {
        return arrayListOf<LocalMedia>().apply {
            urlList.forEachIndexed { index, url ->
                this.add(LocalMedia().apply {
                    path = url
                    position = index
                    customData = if (resizeUrlList?.isNullOrEmpty() == false) resizeUrlList?.get(index) else ""
                })
            }
        }
    }

    /**
     * Here the null and empty checks sit inside the try. A null context, or a null or empty url,
     * returns without opening anything.
     */
    fun previewVideo(context: Context?, url: String?, hasTitleBar: Boolean = true) {
        try {
            if (context == null || url.isNullOrEmpty()) return

            val videoLocalMedia = getVideoLocalMedia(url)
            PictureSelector.create(context).openPreview()
                .isPreviewFullScreenMode(false)
                .setImageEngine(GlideEngine.createGlideEngine())
                .isAutoVideoPlay(true)
                .isLoopAutoVideoPlay(false)
                .setInjectLayoutResourceListener { _, resourceSource ->
                    // Source 2 is the preview fragment layout
                    if (resourceSource == 2) {
                        if (hasTitleBar) {
                            R.layout.ps_custom_fragment_preview
                        } else {
                            R.layout.ps_custom_fragment_preview_no_titlebar
                        }
                    } else {
                        0
                    }
                }
                .setVideoPlayerEngine(VideoPlayerEngine())
                .setInjectActivityPreviewFragment {
                    CustomPreviewFragment.newInstance()
                }
                .startActivityPreview(0, false, videoLocalMedia)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Wraps the URL as a single item at position 0 with the MIME type fixed to video/mp4, whatever
     * the URL's real format, so the preview handles it as a video.
     */
    fun getVideoLocalMedia(url: String): ArrayList<LocalMedia> {
        return arrayListOf<LocalMedia>().apply {
            this.add(LocalMedia().apply {
                path = url
                position = 0
                mimeType = "video/mp4"
            })
        }
    }

}
