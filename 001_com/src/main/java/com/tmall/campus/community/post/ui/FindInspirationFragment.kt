/*
 * Shows a vertical list of AI inspiration entries loaded through PostViewModel, and can slide up
 * an AI post-writing panel inflated from a ViewStub. startWork shows loading and requests the data
 * with an encrypted device id. The LiveData observer passes each result, on the main thread, to
 * its own loadInspirationData together with this fragment. updateView and loadLocalData are the
 * entry points that fill the list. updateView rebuilds the adapter, stores the remaining AI photo
 * count and submits the items; tapping generate on an entry opens the photo activity or the
 * writing panel. The hosting PostActivity supplies the post type and category id, and calls
 * isConsumeEvent and isBackPressedConfirmed so touches and back presses reach the panel.
 */
package com.tmall.campus.community.post.ui

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.tmall.campus.apicenter.bean.ErrorCode
import com.tmall.campus.apicenter.getErrorIcon
import com.tmall.campus.apicenter.getErrorMsg
import com.tmall.campus.apicenter.getErrorTip
import com.tmall.campus.community.CommunityUtils
import com.tmall.campus.community.PostUtils
import com.tmall.campus.community.R
import com.tmall.campus.community.portrait.AIPhotoUtils
import com.tmall.campus.community.portrait.bean.InspirationResource
import com.tmall.campus.community.portrait.ui.MakeAIPhotoActivity
import com.tmall.campus.community.post.PostViewModel
import com.tmall.campus.community.post.adapter.FindInspirationAdapter
import com.tmall.campus.community.post.config.PublishConfig
import com.tmall.campus.community.post.enums.AIType
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.Base64Utils
import com.tmall.campus.utils.DecryptUtil
import com.tmall.campus.utils.JsonUtil
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.Dispatchers

class FindInspirationFragment : BaseFragment() {

    /**
     * ViewModelProvider(this) scopes the ViewModel to this fragment rather than to the activity,
     * and lazy defers creation until registerDataChange or startWork first touches it.
     */
    private val viewModel by lazy {
        ViewModelProvider(this)[PostViewModel::class.java]
    }

    private lateinit var rvAiStyle: RecyclerView
    private var adapter: FindInspirationAdapter? = null

    /**
     * Set to true on the first showAIPostView, so the category id is handed to the panel only
     * once.
     */
    private var isFirstShow: Boolean = false
    /**
     * Null until updateView runs; becomes 0 when there is no AI photo item or its count is not
     * numeric.
     */
    private var remainGenerateCount: Int? = null
    private lateinit var aiPostViewStub: ViewStub
    private var aiPostView: AIPostView? = null
    private var publishConfig: PublishConfig? = null

    /**
     * Both getters return null when the fragment is not attached to a PostActivity.
     */
    private fun getPostType(): String? {
        val activity = activity as? PostActivity
        return activity?.postType
    }

    private fun getAiCategoryId(): Long? {
        val activity = activity as? PostActivity
        return activity?.aiCategoryId
    }

    override fun getFragmentLayoutId(): Int {
        return R.layout.fragment_find_inspiration
    }

    /**
     * Reads the config written by newInstance, then clears the inspiration-update flag in memory
     * and in persistent storage.
     */
    override fun initData() {
        arguments?.let {
            if (it.containsKey("publish_config")) publishConfig =
                it.getParcelable<Parcelable>("publish_config") as? PublishConfig
        }
        CommunityUtils.inspirationUpdate = false
        KVPreferences.put("community_inspiration_update", false)
    }

    override fun initView(contentView: View) {
        rvAiStyle = contentView.findViewById(R.id.rv_ai_style)
        aiPostViewStub = contentView.findViewById(R.id.viewstub_ai_post)
        val postType = getPostType()
        // Only the AI post type opens the writing panel straight away; other types start on the
        // list.
        if (postType == Resource.getString(R.string.ai_post_type)) {
            showAIPostView()
        }
        registerDataChange()
    }

    @SuppressLint("ObjectAnimatorBinding")
    fun showAIPostView() {
        // A ViewStub can be inflated only once, so later calls reuse the cached panel.
        if (aiPostView == null) {
            aiPostView = aiPostViewStub.inflate() as? AIPostView
        }
        // post waits for layout so that height is measured. The panel starts shifted down by its
        // own height, for example 600 px, and animates translationY to 0 over 200 ms, so it slides
        // up while the list is hidden.
        aiPostView?.post {
            aiPostView?.translationY = aiPostView?.height?.toFloat() ?: 0f
            val animator = ObjectAnimator.ofFloat(
                aiPostView,
                "translationY",
                0f
            )
            animator.duration = 200
            animator.interpolator = AccelerateDecelerateInterpolator()
            animator.start()
            aiPostView?.visible()
            rvAiStyle.gone()
        }
        aiPostView?.let {
            // The handler is reassigned on every show. It restores the list and hides the panel
            // without animating.
            it.onCloseClick = {
                Logger.viewClick(
                    "Page_post",
                    BlockEnum.AI_POST_CLOSE.block
                )
                rvAiStyle.visible()
                aiPostView?.gone()
            }
            publishConfig?.let { config ->
                it.setPublishConfig(config)
            }
            // Reopening the panel does not reset the category id chosen on the first show.
            if (!isFirstShow) {
                it.setAICategoryId(getAiCategoryId())
                isFirstShow = true
            }
        }
    }

    private fun registerDataChange() {
        // The fragment is the lifecycle owner, so emissions stop when it is destroyed.
        viewModel.inspirationLiveData.observe(this) {
            launch(Dispatchers.Main) {
                it.loadInspirationData(
                    this@FindInspirationFragment
                )
            }
        }
    }

    override fun getPageName(): String {
        return "page_post_inspiration"
    }

    /**
     * 加载本地兜底数据
     */
    fun loadLocalData(code: ErrorCode? = null) {
        // Fallback data comes from a Base64 config value. If the decoded text is not JSON, nothing
        // is shown and no error view appears. The error view appears only when parsing throws and
        // a code was passed.
        try {
            val data =
                ConfigUtils.readStringConfig(AI_WRITE_DEFAULT_DATA, "")
            val jsonString = Base64Utils.decodeToString(data)
            if (JsonUtil.isJson(jsonString)) {
                val info = JSON.parseObject(
                    jsonString,
                    InspirationResource::class.java
                )
                updateView(info)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            if (code != null) {
                showErrorView(code.getErrorIcon(), code.getErrorMsg(), code.getErrorTip(), true)
            }
        }
    }

    /**
     * 填充数据
     */
    fun updateView(data: InspirationResource) {
        val context = requireContext()
        initRecyclerView(context, data)
        // For example, remainingDayCanUseTimes "3" gives 3, while "abc" or a missing AI photo item
        // gives 0. The value is persisted as residual_generate_times.
        remainGenerateCount =
            data.items?.firstOrNull { it?.type == AIType.AI_PHOTO.type }?.remainingDayCanUseTimes?.toIntOrNull()
                ?: 0
        KVPreferences.put(
            "residual_generate_times",
            remainGenerateCount
        )
        adapter?.submitList(data.items)
    }

    /**
     * 初始化RecyclerView
     */
    fun initRecyclerView(
        context: Context,
        data: InspirationResource
    ) {
        // A new adapter is built on each updateView, and its listener closes over that call's
        // data. It looks up the tapped style by type and id.
        adapter = FindInspirationAdapter().apply {
            onGenerateListener = { type: String, styleId: String, useTimes: String ->
                // AI拍照跳转AI摄像页面
                if (type == AIType.AI_PHOTO.type) {
                    val item = data.items?.firstOrNull { it?.type == type }
                    val style = item?.subItems?.firstOrNull { it?.id == styleId }
                    // Reads a fresh count from AIPhotoUtils rather than trusting the cached value.
                    // A null or zero count shows the exhausted toast instead of starting the
                    // activity.
                    remainGenerateCount = AIPhotoUtils.getResidualTimes()
                    if (remainGenerateCount != null && remainGenerateCount!! > 0) {
                        style?.let {
                            activity?.let { activity ->
                                MakeAIPhotoActivity.start(
                                    activity,
                                    useTimes,
                                    style
                                )
                            }
                        }
                    } else {
                        ToastUtils.showToast(Resource.getString(R.string.ai_generate_count_exhaust))
                    }
                    // 展开AI写帖面板
                } else if (type == AIType.AI_WRITE.type) {
                    Logger.viewClick(
                        "Page_post",
                        BlockEnum.AI_POST_OPEN.block
                    )
                    showAIPostView()
                }
            }
        }
        // Vertical list. Horizontal scrolling is disabled so horizontal gestures are not claimed
        // by the list.
        rvAiStyle.layoutManager = object : LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        ) {
            override fun canScrollHorizontally(): Boolean = false
        }
        rvAiStyle.adapter = adapter
        rvAiStyle.addItemDecoration(object : RecyclerView.ItemDecoration() {})
    }

    override fun startWork() {
        launch(Dispatchers.Main) {
            showLoading()
            // The request is sent only when encryption returns a token. The result arrives through
            // inspirationLiveData, not as a return value.
            val userToken = DecryptUtil.encryptUserId(AppInfo.getUtdid())
            if (userToken != null) {
                viewModel.getFindInspirationData(userToken)
            }
        }
    }

    /**
     * Returns true when the touch lands inside any of six panel controls, so the host can leave
     * those touches to the panel.
     */
    override fun isConsumeEvent(ev: MotionEvent?): Boolean {
        if (PostUtils.isClickInView(aiPostView?.flTopic, ev)) return true
        if (PostUtils.isClickInView(aiPostView?.btnPost, ev)) return true
        if (PostUtils.isClickInView(aiPostView?.cbSameSchool, ev)) return true
        if (PostUtils.isClickInView(aiPostView?.llStyle, ev)) return true
        if (PostUtils.isClickInView(aiPostView?.rvMediaFilesFirst, ev)) return true
        if (PostUtils.isClickInView(aiPostView?.rvMediaFilesSecond, ev)) return true
        return false
    }

    /**
     * The panel's onBackPressed is called first in every case. If the panel is visible, the panel
     * decides; if it is hidden or never inflated, back is allowed.
     */
    suspend fun isBackPressedConfirmed(): Boolean {
        aiPostView?.onBackPressed()
        if (aiPostView?.visibility == View.VISIBLE) {
            return aiPostView?.isBackPressedConfirmed() ?: false
        }
        return true
    }

    companion object {
        const val AI_WRITE_DEFAULT_DATA = "ai_write_default_data"
        /**
         * The config is stored under "publish_config", the same key initData reads back.
         */
        fun newInstance(
            publishConfig: PublishConfig?
        ): FindInspirationFragment {
            val fragment = FindInspirationFragment()
            val args = Bundle()
            args.putParcelable("publish_config", publishConfig)
            fragment.arguments = args
            return fragment
        }
    }
}
