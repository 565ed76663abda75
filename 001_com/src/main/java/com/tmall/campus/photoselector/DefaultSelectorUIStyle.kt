/*
 * Builds a picture-selector style with white title and bottom bars, dark title text and a red
 * accent for the selection count, preview, original and confirm labels. The initializer fills
 * three sub-style objects, then assigns them to the inherited style slots. Any instance is
 * therefore fully configured as soon as it is constructed.
 */
package com.tmall.campus.photoselector

import com.luck.picture.lib.style.BottomNavBarStyle
import com.luck.picture.lib.style.PictureSelectorStyle
import com.luck.picture.lib.style.SelectMainStyle
import com.luck.picture.lib.style.TitleBarStyle
import com.tmall.campus.ui.util.Resource

class DefaultSelectorUIStyle : PictureSelectorStyle() {

    private val defaultTitleBarStyle = TitleBarStyle()
    private val defaultBottomBarStyle = BottomNavBarStyle()
    private val defaultSelectMainStyle = SelectMainStyle()

    init {
        defaultTitleBarStyle.apply {
            titleBackgroundColor = Resource.getColor(R.color.white)
            titleTextColor = Resource.getColor(com.tmall.campus.ui.R.color.color_191919)
            setTitleLeftBackResource(R.drawable.ic_black_back)
            titleDrawableRightResource = com.luck.picture.lib.R.drawable.ps_ic_grey_arrow
        }
        // Count text, preview text and original-image text all share the same red colour resource.
        defaultBottomBarStyle.apply {
            bottomNarBarBackgroundColor = Resource.getColor(R.color.white)
            bottomSelectNumTextColor = Resource.getColor(com.tmall.campus.ui.R.color.color_FF2842)
            bottomPreviewSelectTextColor = Resource.getColor(com.tmall.campus.ui.R.color.color_FF2842)
            bottomOriginalTextColor = Resource.getColor(com.tmall.campus.ui.R.color.color_FF2842)
            // Turns off the library flag for count tips on the completion control, so only the
            // colours set above apply.
            isCompleteCountTips = false
        }
        defaultSelectMainStyle.apply {
            selectTextColor = Resource.getColor(com.tmall.campus.ui.R.color.color_FF2842)
            selectText = Resource.getString(com.tmall.campus.ui.R.string.confirm)
            adapterCameraDrawableTop = com.tmall.campus.ui.R.drawable.ic_selector_camera
            adapterCameraText = Resource.getString(com.tmall.campus.ui.R.string.selector_camera)
            setSelectBackground(R.drawable.ps_photo_select_background)
        }
        // These assignments come after the apply blocks, so the parent style receives objects that
        // are already configured.
        titleBarStyle = defaultTitleBarStyle
        bottomBarStyle = defaultBottomBarStyle
        selectMainStyle = defaultSelectMainStyle
    }

}
