/*
 * Hosts the custom post screen as two lazily inflated editors, a normal post view and an AI post
 * view, and only one is shown at a time. The first view is chosen by the tab name of the host
 * PostActivity. Switching in either direction reapplies the publish config and copies the selected
 * pictures from the other view. The fragment also reports whether a touch lands on post controls
 * and decides whether a back press may proceed. The publish config arrives through the newInstance
 * bundle and is read in parseArguments.
 */
package com.tmall.campus.community.post.ui

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.lifecycle.ViewModelProvider

import com.tmall.campus.community.R
import com.tmall.campus.community.post.PostViewModel
import com.tmall.campus.community.post.bean.PostTemplate
import com.tmall.campus.community.post.config.PublishConfig
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.enums.BlockEnum

import lib.campus.common.page.touch.area.TouchAreaChecker
import lib.campus.common.track.TrackUtils
import lib.campus.common.ui.hide
import lib.campus.common.ui.show
import lib.campus.common.ui.util.ResourceUtils

class CustomPostFragment : BaseFragment(), TouchAreaChecker {

    /**
     * The ViewModel is created lazily on first use and is scoped to this fragment.
     */
    private val viewModel by lazy { ViewModelProvider(this).get(PostViewModel::class.java) }

    private lateinit var normalPostViewStub: ViewStub
    /**
     * Stays null until its stub is inflated, or if the inflated view is not a NormalPostView.
     */
    private var normalPostView: NormalPostView? = null

    private lateinit var aiPostViewStub: ViewStub
    private var aiPostView: AIPostView? = null

    private var publishConfig: PublishConfig? = null

    override val pageName: String
        get() = "Page_post_exact"

    /**
     * Records the open click and then switches to the AI view.
     */
    override fun onAiPostOpen() {
        TrackUtils.trackClick("Page_post", BlockEnum.AI_POST_OPEN.block)
        showAiPostView()
    }

    override val layoutId: Int
        get() = R.layout.fragment_custom_post

    /**
     * The config is read only when the key exists. A stored value of another type leaves
     * publishConfig null.
     */
    override fun parseArguments() {
        arguments?.run {
            if (containsKey("publish_config")) {
                publishConfig = getParcelable<Parcelable>("publish_config") as? PublishConfig
            }
        }
    }

    override fun initData() {
        getPostViewModel().loadData()
    }

    /**
     * Returns null when the host activity is not a PostActivity.
     */
    fun getRouteParams() = (activity as? PostActivity).run { this?.getRouteParams() }

    fun getPostTypeTabName() = (activity as? PostActivity).run { this?.getPostTypeTabName() }

    fun getPostViewModel(): PostViewModel = viewModel

    private fun observeTemplateChange() {
        // 仅保持订阅，回调中不做处理
        getPostViewModel().getCustomPublishTemplate().observe(this) { _: PostTemplate.CustomPublishTemplate? -> }
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun showAiPostView() {
        // A ViewStub can inflate only once, so inflation happens on the first show and later calls
        // reuse the stored view.
        if (aiPostView == null) {
            val inflated = aiPostViewStub.inflate()
            aiPostView = inflated as? AIPostView
        }
        // Posting the block lets the view be measured first. It starts offset by its own height,
        // for example 800 px, and animates to 0 over 200 ms. The normal view is hidden at the same
        // time.
        aiPostView?.post {
            // AI发帖视图从屏幕下方移入
            aiPostView?.translationY = aiPostView?.height?.toFloat() ?: 0f
            val animator = ObjectAnimator.ofFloat(aiPostView, "translationY", 0f)
            animator.duration = 200
            animator.interpolator = AccelerateDecelerateInterpolator()
            animator.start()
            aiPostView?.show()
            normalPostView?.hide()
        }
        // This configuration runs immediately, before the posted slide-in. Pictures chosen in the
        // normal view are carried over.
        aiPostView?.let {
            observeTemplateChange()
            it.setOnCloseClick {
                TrackUtils.trackClick("Page_post", BlockEnum.AI_POST_CLOSE.block)
                showNormalPostView()
            }
            publishConfig?.let { publishConfig -> it.setPublishConfig(publishConfig) }
            it.setRouteParams(getRouteParams())
            normalPostView?.getSelectedPics()?.let { selectedPics -> it.setSelectedPics(selectedPics) }
        }
    }

    /**
     * Mirrors showAiPostView, but the switch happens at once with no animation. Pictures chosen in
     * the AI view are passed through setAISelectedPics.
     */
    private fun showNormalPostView() {
        if (normalPostView == null) {
            val inflated = normalPostViewStub.inflate()
            normalPostView = inflated as? NormalPostView
        }
        normalPostView?.let {
            observeTemplateChange()
            publishConfig?.let { publishConfig -> it.setPublishConfig(publishConfig) }
            aiPostView?.getSelectedPics()?.let { selectedPics ->
                it.setAISelectedPics(selectedPics)
            }
        }
        normalPostView?.show()
        aiPostView?.hide()
    }

    override fun initView(rootView: View) {
        normalPostViewStub = rootView.findViewById(R.id.viewstub_normal_post)
        aiPostViewStub = rootView.findViewById(R.id.viewstub_ai_post)
        // The normal view is shown unless the tab name equals the ai_post_type string.
        if (getPostTypeTabName() == ResourceUtils.getString(R.string.ai_post_type)) {
            showAiPostView()
        } else {
            showNormalPostView()
        }
    }

    /**
     * 判断触摸事件是否落在发帖相关控件内
     */
    override fun isTouchInArea(event: MotionEvent?): Boolean {
        // Evaluation stops at the first control containing the touch. Controls of a view that was
        // never inflated are null and count as outside.
        return isTouchInside(normalPostView?.etPost, event) ||
            isTouchInside(normalPostView?.flTopic, event) ||
            isTouchInside(aiPostView?.flTopic, event) ||
            isTouchInside(normalPostView?.btnPost, event) ||
            isTouchInside(aiPostView?.btnPost, event) ||
            isTouchInside(normalPostView?.cbSameSchool, event) ||
            isTouchInside(aiPostView?.cbSameSchool, event) ||
            isTouchInside(aiPostView?.llStyle, event) ||
            isTouchInside(normalPostView?.flCreateVote, event) ||
            isTouchInside(normalPostView?.flEmoji, event)
    }

    /**
     * Bounds come from the view's screen position and size, and the comparisons are strict. For a
     * view at (100, 200) sized 50×40, a touch at (120, 220) is inside, while a touch at x=100 is
     * outside.
     */
    fun isTouchInside(view: View?, event: MotionEvent?): Boolean {
        view ?: return false
        val leftTop = IntArray(2)
        view.getLocationOnScreen(leftTop)
        val left = leftTop[0]
        val top = leftTop[1]
        val bottom = top + view.height
        val right = left + view.width
        return event?.run { rawX > left && rawX < right && rawY > top && rawY < bottom } ?: false
    }

    /**
     * Both views get beforeBackPressed first. If the AI view is visible, it decides. Otherwise an
     * open expression board is dismissed and false is returned, so that back press only closes the
     * board. With no normal view, the result is true.
     */
    suspend fun isBackPressedConfirmed(): Boolean {
        normalPostView?.beforeBackPressed()
        aiPostView?.beforeBackPressed()
        if (aiPostView?.visibility == View.VISIBLE) {
            return aiPostView?.isBackPressedConfirmed() ?: false
        } else {
            return normalPostView?.let {
                val expressionBoard = it.getExpressionBoard()
                if (expressionBoard?.isShowing() == true) {
                    expressionBoard.dismiss()
                    false
                } else {
                    true
                }
            } ?: true
        }
    }

    companion object {
        /**
         * A null config produces an empty bundle, so parseArguments leaves publishConfig null.
         */
        fun newInstance(publishConfig: PublishConfig?): CustomPostFragment = CustomPostFragment().apply {
            val bundle = Bundle()
            publishConfig?.let { bundle.putParcelable("publish_config", it) }
            arguments = bundle
        }
    }
}
