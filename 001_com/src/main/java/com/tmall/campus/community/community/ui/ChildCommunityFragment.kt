/*
 * Shows one second-level community channel: a strip of location tabs for a category, each tab
 * paging to a post list in a ViewPager2. startWork launches loadPosts, which shows loading and
 * asks the fragment-scoped view model for page 1. registerDataChange observes that model's
 * secondaryResult and the parent's. Successful results are copied into the locations list by
 * updateLocations, and refreshTabs rebuilds the tabs and pager adapter from it. bindViews assigns
 * the views before registering observers, because refreshTabs reads them.
 */
package com.tmall.campus.community.community.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import app.common.base.network.ErrorInfoUtil
import app.common.base.network.response.ApiResponse
import app.common.base.page.LoadingHelper
import app.common.base.page.PageTracker
import app.common.base.page.mapper.locations
import app.common.base.util.ToastUtil
import app.common.base.util.coroutine.launch
import com.tmall.campus.apicenter.bean.ErrorCode
import com.tmall.campus.community.CommunityTabType
import com.tmall.campus.community.R
import com.tmall.campus.community.community.CommunityViewModel
import com.tmall.campus.community.community.adapter.LBSPostFragmentAdapter
import com.tmall.campus.community.community.widget.CommunityTabLayout
import com.tmall.campus.ui.base.BaseFragment
import com.tmall.campus.ui.bean.FindPartnerResourceCode
import com.tmall.campus.ui.widget.StateView
import h.a.da

/**
 * 二级导航栏页面
 */
class ChildCommunityFragment : BaseFragment(), StateView.StateCallback {
    private lateinit var tabLocation: CommunityTabLayout
    private lateinit var vpLbsPost: ViewPager2

    // 二级导航id
    private var categoryId: Int? = null

    // 二级页面的帖子列表fragment适配器
    private var adapter: LBSPostFragmentAdapter? = null

    // 数据集
    private val locations: MutableList<FindPartnerResourceCode.LocationInfo> = mutableListOf()
    /**
     * Scoped to the parent fragment, so this shares the parent's CommunityViewModel instance, its
     * results and its post cache.
     */
    private val viewModel by lazy {
        ViewModelProvider(requireParentFragment()).get(CommunityViewModel::class.java)
    }
    /**
     * Scoped to this fragment, so each channel page keeps its own request state apart from the
     * parent's.
     */
    private val childViewModel by lazy {
        ViewModelProvider(this).get(CommunityViewModel::class.java)
    }

    override fun getLayoutId(): Int = R.layout.fragment_child_community

    override fun initArguments() {
        // newInstance stores the id only when it is non-null. Checking the key keeps categoryId
        // null instead of the 0 that getInt returns for a missing key.
        if (arguments?.containsKey("category_id") == true) {
            categoryId = arguments?.getInt("category_id")
        }
    }

    override fun getPageName(): String? = null

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the tracker follows whichever channel page is visible.
        PageTracker.updateCategory(categoryId)
    }

    override suspend fun loadPosts(refresh: Boolean) {
        LoadingHelper.showLoading(this)
        // Always asks for the first page of 10 items on the find tab, whatever refresh is. The
        // result arrives through childViewModel.secondaryResult.
        childViewModel.refreshChildCommunityPage(
            categoryId,
            null,
            CommunityTabType.FIND_TAB,
            1,
            10,
        )
    }

    override fun startWork() {
        launch(da.c()) { loadPosts(true) }
    }

    override fun bindViews(contentView: View) {
        tabLocation = contentView.findViewById(R.id.tab_location)
        vpLbsPost = contentView.findViewById(R.id.vp_lbs_post)
        refreshTabs()
        registerDataChange()
    }

    private fun registerDataChange() {
        //监听父页面的气泡数据
        viewModel.secondaryResult.observe(this) { locationInfoResponse: ApiResponse<FindPartnerResourceCode?>? ->
            launch(da.c()) {
                if (locationInfoResponse == null) return@launch
                if (locationInfoResponse.isSuccess() && locationInfoResponse.data() != null) {
                    locationInfoResponse.data()?.let {
                        // Parent results are applied only once this page already holds locations,
                        // so the first tab set comes from the child request.
                        if (locations.isEmpty()){
                            return@launch
                        }
                        updateLocations(it)

                    }
                } else {
                    showEmptyState()
                }
            }
        }

        // 监听二级频道气泡查询数据结果
        childViewModel.secondaryResult.observe(this) { locationInfoResponse: ApiResponse<FindPartnerResourceCode?>? ->
            launch(da.c()) {
                // The empty state is shown before every child result. A successful result then
                // hides it and rebuilds the tabs through updateLocations; a failure keeps it.
                showEmptyState()
                if (locationInfoResponse == null) return@launch
                if (locationInfoResponse.isSuccess() && locationInfoResponse.data() != null) {
                    locationInfoResponse.data()?.let {
                        hideLoading()
                        updateLocations(it)
                    }
                } else {
                    // 如果基础气泡请求失败并且无缓存结果，就提示弹窗
                    if (locations.isEmpty() || !viewModel.hasCachedPosts(this@ChildCommunityFragment.categoryId, CommunityTabType.FIND_TAB.type)) {
                        val tip =locationInfoResponse.message()
                        if (tip != null) ToastUtil.show(tip)
                        val error: ErrorCode? = locationInfoResponse.error()
                        if (error != null) {
                            showErrorMessage(
                                errorCode = ErrorInfoUtil.getCode(error),
                                errorTitle = ErrorInfoUtil.getTitle(error),
                                errorDesc = ErrorInfoUtil.getDesc(error),
                                showActionButton = true,
                            )
                        }
                    }
                }
            }
        }
    }

    private fun refreshTabs() {
        // Nothing is built while the list is empty; the tabs appear once updateLocations fills it.
        if (locations.isEmpty()) return

        tabLocation.setTabContentList(locations)
        tabLocation.setAppPage("Page_zdz_homepage")
        adapter = LBSPostFragmentAdapter(childFragmentManager, lifecycle, categoryId)
        adapter?.setLocations(locations)
        vpLbsPost.adapter = adapter
        tabLocation.setUpWithViewPager2(vpLbsPost)
        val tabs = locations.map { it.tabType }
        // Opens on the first tab whose type is the find tab, without animation. For types [x,
        // find, find] it selects index 1; if none matches, the pager keeps its default item.
        val preLSHIndex = tabs.indexOfFirst { it == CommunityTabType.FIND_TAB.type }
        if (preLSHIndex != -1) {
            vpLbsPost.setCurrentItem(preLSHIndex, false)
        }
    }

    private fun updateLocations(result: FindPartnerResourceCode) {
        // List equality compares elements, so an identical result skips rebuilding the adapter and
        // pager.
        if (result.locations() == locations) return
        locations.clear()
        locations.addAll(result.locations())
        refreshTabs()
    }

    companion object {
        /**
         * 二级频道页面初始参数
         * @param categoryId 二级频道id
         */
        fun newInstance(categoryId: Int?): ChildCommunityFragment {
            val fragment = ChildCommunityFragment()
            val bundle = Bundle()
            // A null id leaves the key out, which initArguments reads back as a null categoryId.
            categoryId?.let { bundle.putInt("category_id", it) }
            fragment.arguments = bundle
            return fragment
        }
    }
}
