/*
 * Shows a full-screen dialog that plays a slide-gesture guide animation from a bundled PAG asset,
 * with a SlideGuideListener built from this dialog attached after playback begins. Closing the
 * dialog stops the animation and saves a preference flag recording that the guide has been shown.
 */
package com.tmall.campus.community.recommend

import com.tmall.campus.community.R
import com.tmall.campus.ui.base.BaseDialogFragment
import common.lib.core.view.PagUtils
import common.lib.core.storage.preference.PreferenceHelper
import common.lib.core.community.recommend.SlideGuideListener
import org.libpag.PAGView

/**
 * 推荐流滑动引导
 */
class SlideGuideDialog : BaseDialogFragment<Boolean>() {
    private lateinit var pagSlideGuide: PAGView

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun dismiss() {
        PagUtils.stop(pagSlideGuide)
        // 记录引导已展示
        PreferenceHelper.put("post_show_slide_guide", true)
        super.dismiss()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_slide_guide
    }

    override fun initView() {
        pagSlideGuide = getRootView().findViewById(R.id.pag_slide_guide)
        pagSlideGuide.setPath(PAG_PATH)
        // The repeat count of three is set before PagUtils.play starts the animation.
        pagSlideGuide.setRepeatCount(3)
        PagUtils.play(pagSlideGuide)
        pagSlideGuide.addListener(SlideGuideListener(this))
    }

    companion object {

        private const val PAG_PATH = "assets://pag/community_slide_guide.pag"

        /**
         * 推荐流滑动引导
         */
        fun createInstance(): SlideGuideDialog {
            return SlideGuideDialog()
        }
    }
}
