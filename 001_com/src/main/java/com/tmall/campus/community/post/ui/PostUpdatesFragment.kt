/*
 * Hosts the normal post editor as a NormalPostView inflated from a ViewStub. initData reads an
 * optional PublishConfig from the arguments. showNormalPostView pushes that config, plus any AI
 * photo path and style id from a hosting PostActivity, into the view. startWork asks the
 * fragment-scoped PostViewModel to load post templates, while touch and back handling are
 * delegated to the inflated view.
 */
package com.tmall.campus.community.post.ui

import android.os.Bundle
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub
import androidx.lifecycle.ViewModelProvider
import com.tmall.campus.community.PostUtils
import com.tmall.campus.community.R
import com.tmall.campus.community.post.PostViewModel
import com.tmall.campus.community.post.config.PublishConfig
import com.tmall.campus.photoselector.MediaFile
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.visible

/**
 * @des 用户发动态的fragment，用于承载类型为NORMAL的动态
 */
class PostUpdatesFragment() : BaseFragment() {

    companion object {

        /**
         * A null config leaves the bundle without the publish_config key, which initData checks
         * before reading.
         */
        fun newInstance(publishConfig: PublishConfig?): PostUpdatesFragment {
            val postUpdatesFragment = PostUpdatesFragment()
            val args = Bundle().apply {
                publishConfig?.run {
                    putParcelable("publish_config", publishConfig)
                }
            }
            postUpdatesFragment.arguments = args
            return postUpdatesFragment
        }
    }

    private val viewModel: PostViewModel by lazy {
        ViewModelProvider(this).get(PostViewModel::class.java)
    }

    var publishConfig: PublishConfig? = null

    /**
     * Assigned in initView; because it is lateinit, calling showNormalPostView before then throws.
     */
    lateinit var normalPostViewStub: ViewStub
    private var normalPostView: NormalPostView? = null

    override fun getFragmentLayoutId(): Int
        = R.layout.fragment_post_updates

    override fun initView(contentView: View) {
        normalPostViewStub = contentView.findViewById(R.id.viewstub_normal_post)
        showNormalPostView()
    }

    /**
     * Does nothing until the view is inflated; a null path or style id is skipped rather than
     * passed to the view.
     */
    fun updateAIPhotoData() {
        normalPostView?.let {
            getAiPhotoPath()?.let { path ->
                it.setAIPhotoPath(MediaFile(path, "image"))
            }
            getAiPhotoStyleId()?.let { styleId ->
                it.setAIPhotoStyleId(styleId)
            }
        }
    }

    fun showNormalPostView() {
        // Inflates at most once, since a ViewStub can only be inflated a single time; later calls
        // reuse the stored view. If the inflated layout is not a NormalPostView, the field stays
        // null and the remaining steps do nothing.
        if (normalPostView == null) {
            normalPostView = normalPostViewStub.inflate() as? NormalPostView
        }
        normalPostView?.apply {
            publishConfig?.let {
                setPublishConfig(it)
            }
            getAiPhotoPath()?.let { path ->
                setAIPhotoPath(MediaFile(path, "image"))
            }
            getAiPhotoStyleId()?.let { styleId ->
                setAIPhotoStyleId(styleId)
            }
        }
        normalPostView?.visible()
    }

    /**
     * Returns null when the host activity is not a PostActivity.
     */
    fun getAiPhotoPath(): String? =
        (activity as? PostActivity)?.photoPath

    fun getAiPhotoStyleId(): String? =
        (activity as? PostActivity)?.styleId

    override fun initData() {
        arguments?.run {
            if (containsKey("publish_config")) {
                publishConfig = getParcelable<Parcelable>("publish_config") as? PublishConfig
            }
        }
    }

    override fun startWork() {
        viewModel.loadPostTemplate()
    }

    override fun getPageName(): String {
        return "Page_post_exact"
    }

    /**
     * Reports a touch on any of the listed editor controls; before inflation, each check receives
     * a null view.
     */
    override fun isConsumeEvent(ev: MotionEvent?): Boolean {
        return PostUtils.isClickInView(normalPostView?.etPost, ev) ||
                PostUtils.isClickInView(normalPostView?.flTopic, ev) ||
                PostUtils.isClickInView(normalPostView?.btnPost, ev) ||
                PostUtils.isClickInView(normalPostView?.cbSameSchool, ev) ||
                PostUtils.isClickInView(normalPostView?.flCreateVote, ev) ||
                PostUtils.isClickInView(normalPostView?.flEmoji, ev) ||
                PostUtils.isClickInView(normalPostView?.rvMediaFiles, ev) ||
                PostUtils.isClickInView(normalPostView?.flAudio, ev)
    }

    /**
     * Always forwards the back press to the editor first. Returns false only when the expression
     * board was showing: its hide animation starts, and the caller should stay on the page.
     */
    fun isBackPressedConfirmed(): Boolean {
        normalPostView?.onBackPressed()
        val expressionBoard = normalPostView?.expressionBoard
        expressionBoard?.run {
            if (expressionBoard.isShowingBoard()) {
                normalPostView?.expressionBoard?.animateHide()
                return false
            }
        }
        return true
    }

}
