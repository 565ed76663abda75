/*
 * Shows a bottom sheet for changing the current campus, listing the chosen campus, the campus
 * nearest the user, nearby campuses and keyword search results, and saves the picked campus
 * through SchoolUtils before dismissing. Data comes from CampusViewModel LiveData (myLocation,
 * nearestCampus, nearbyCampusList, searchCampusList). Observers registered in initView show or
 * hide the sections and feed one shared NearbyCampusRecyclerAdapter. onResume checks the location
 * service and permission and then starts a location request, and each location result starts a
 * nearby lookup. The search box debounces input and switches between search mode and location
 * mode, while a lazily added StateView covers the content for loading, no-location and no-result
 * states.
 */
package com.tmall.campus.school.ui

import android.Manifest
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.tmall.campus.baseschool.SchoolUtils
import com.tmall.campus.baseschool.bean.CampusInfo
import com.tmall.campus.map.bean.LatLon
import com.tmall.campus.permission.RTPermissions
import com.tmall.campus.route.JumpPathUtils
import com.tmall.campus.route.LocalUrlConfig
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.school.R
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.widget.CleanableEditText
import com.tmall.campus.ui.widget.CleanableSearchEditText
import com.tmall.campus.ui.widget.StateView
import com.tmall.campus.utils.DeviceUtils
import com.tmall.campus.utils.extensions.isAlive
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import android.content.DialogInterface

/**
 * 更换校区
 */
class ChooseCampusBottomDialog: BaseBottomDialog() {

    /**
     * Scoped to this dialog through ViewModelProvider(this) and created on first access, which is
     * the observer registration in initView.
     */
    private val campusViewModel by lazy {
        ViewModelProvider(this).get(CampusViewModel::class.java)
    }

    /**
     * These views are bound in initView, and reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cetSearch: CleanableSearchEditText
    lateinit var tvRelocate: TextView
    lateinit var tvCurrentSchool: TextView
    lateinit var clCurrentLocation: ConstraintLayout
    lateinit var clNearbyCampus: ConstraintLayout
    lateinit var clCurrentChoose: ConstraintLayout
    lateinit var rvNearbyCampus: RecyclerView
    lateinit var tvCurrentChoose : TextView
    lateinit var tvNearbyLabel : TextView

    /**
     * Only onCampusSelected sets this to true, so closing with the close button or any other
     * dismissal reports false to the dismiss callback.
     */
    private var hasSelected = false
    private var nearbyCampusAdapter: NearbyCampusRecyclerAdapter? = null

    private var currentLocation: LatLon? = null  // 当前位置
    private var nearestCampus: CampusInfo? = null  // 最接近的校区
    /**
     * Holds the latest text from the search box, including empty text, and onResume skips
     * auto-location while it is non-empty.
     */
    private var searchKeyword: String? = null   // 搜索关键字
    /**
     * Holds the last non-empty keyword that was searched and is kept when the box is cleared;
     * leaving search mode removes the highlight with setColoredWord(null) instead.
     */
    private var keyword: String? = null // 搜索校区 标红字符串
    /**
     * Holds the pending debounced search, and afterTextChanged keeps at most one of these running.
     */
    private var searchJob: Job? = null // 搜索任务

    /**
     * Created on first use by ensureStateView and cached here, so hideStateView does nothing until
     * some state has been shown.
     */
    private var stateView: StateView? = null
    private var onCampusDialogDismiss: ((Boolean) -> Unit)? = null

    companion object {
        fun newInstance(): ChooseCampusBottomDialog {
            return ChooseCampusBottomDialog()
        }
    }

    /**
     * Set this before the dialog is shown; onDismiss calls it with hasSelected.
     */
    fun setOnCampusDialogDismiss(onCampusDialogDismiss: ((Boolean) -> Unit)?) {
        this.onCampusDialogDismiss = onCampusDialogDismiss
    }

    override fun getDialogLayoutId(): Int {
        return R.layout.dialog_choose_campus
    }

    override fun initView(view: View) {
        cetSearch = view.findViewById(R.id.cet_search)
        tvCurrentSchool = view.findViewById(R.id.tv_current_school)
        tvRelocate = view.findViewById(R.id.tv_relocate)
        clCurrentLocation = view.findViewById(R.id.cl_current_location)
        clNearbyCampus = view.findViewById(R.id.cl_nearby_campus)
        rvNearbyCampus = view.findViewById(R.id.rv_campus)
        tvNearbyLabel = view.findViewById(R.id.tv_nearby_campus_label)
        clCurrentChoose = view.findViewById(R.id.cl_current_choose)
        tvCurrentChoose = view.findViewById(R.id.tv_current_choose_campus)
        cetSearch.setHint(Resource.getString(R.string.search_school_hint))
        view.findViewById<View>(R.id.iv_close).setOnThrottleClickListener {
            dismiss()
        }
        // Does nothing until the nearestCampus observer has stored a campus.
        clCurrentLocation.setOnThrottleClickListener {
            nearestCampus?.let {
                onCampusSelected(it)
            }
        }

        // The adapter must exist before the observers are registered, because the observers push
        // lists into nearbyCampusAdapter.
        initRecyclerView()
        registerCampusChangeListener()
        registerRelocateClickListener()
        registerEditTextChangeListener()
    }

    override fun initData() {
    }

    override fun canCancelableInSide(): Boolean = false

    override fun onStart() {
        super.onStart()
        // The sheet takes 80% of the screen height, so a 2400 px screen gives 1920 px.
        val localMaxHeight = (resources.displayMetrics.heightPixels * 0.8).toInt()

        view?.let { rootView ->
            val parent = rootView.parent as? View ?: return@let
            val behavior = BottomSheetBehavior.from(parent)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            val layoutParams = parent.layoutParams
            layoutParams.height = localMaxHeight
            parent.layoutParams = layoutParams
            rootView.post {
                behavior.peekHeight = localMaxHeight
            }
        }
        // The window is sized and pinned to the bottom as well, so it matches the container height
        // set above.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, localMaxHeight)
        dialog?.window?.setGravity(Gravity.BOTTOM)
    }

    private fun initRecyclerView() {
        val adapter = NearbyCampusRecyclerAdapter()
        adapter.onItemClickListener = {
            onCampusSelected(it)
        }
        nearbyCampusAdapter = adapter
        rvNearbyCampus.adapter = nearbyCampusAdapter
        rvNearbyCampus.layoutManager = LinearLayoutManager(context)
    }

    /**
     * When there is no context the campus is not saved, but the dialog still dismisses and reports
     * true.
     */
    private fun onCampusSelected(campusInfo: CampusInfo) {
        hasSelected = true
        context?.let {
            SchoolUtils.updateCurrentCampus(it, campusInfo)
        }
        dismiss()
    }

    private fun registerCampusChangeListener() {
        // 用户位置变更时
        campusViewModel.myLocation.observe(viewLifecycleOwner) {
            // 隐藏状态视图
            hideStateView()

            // A null location hides only the nearby list and leaves the nearest-campus row as it
            // is.
            if (it == null) {
                clNearbyCampus.gone()
                return@observe
            }

            currentLocation = it

            // The observer callback cannot suspend, so the suspend lookup runs in a coroutine, and
            // its results come back through nearbyCampusList.
            launch {
                requestLocationNearBy(it)
            }
        }

        // 根据用户位置获取最接近校区回调
        campusViewModel.nearestCampus.observe(viewLifecycleOwner) {
            // Without a nearest campus the current-location row is hidden, and its click handler
            // still holds the previous nearestCampus, if any.
            if (it == null) {
                clCurrentLocation.gone()
                return@observe
            }

            clCurrentLocation.visible()
            nearestCampus = it
            tvCurrentSchool.text = it.campusName
        }

        // 获取附近校区回调
        campusViewModel.nearbyCampusList.observe(viewLifecycleOwner) { campusList ->
            // While a keyword is present the shared list belongs to the search results.
            if (!searchKeyword.isNullOrEmpty()) {
                return@observe
            }

            if (campusList.isNullOrEmpty()) {
                // An empty nearby list only hides the list and does not show the no-campus
                // overlay; that overlay is only for search results.
                clNearbyCampus.gone()
                return@observe
            }

            // 数据不为空，隐藏状态视图
            hideStateView()
            clNearbyCampus.visible()

            nearbyCampusAdapter?.setData(campusList)
        }

        // 搜索结果回调
        campusViewModel.searchCampusList.observe(viewLifecycleOwner) {
            // No search match shows the no-campus overlay with the feedback link and hides the
            // result list.
            if (it.isNullOrEmpty()) {
                // 获取校区失败，正在搜索状态
                showNoCampusView()

                clNearbyCampus.gone()
                return@observe
            }

            // 数据不为空，隐藏状态视图
            hideStateView()
            clNearbyCampus.visible()

            // 更新校区搜索关键字
            keyword?.let { key ->
                nearbyCampusAdapter?.setColoredWord(key)
            }
            nearbyCampusAdapter?.setData(it)
        }
    }

    private fun registerRelocateClickListener() {
        tvRelocate.setOnThrottleClickListener {
            // Relocation only runs while the label reads the relocate string, and onResume
            // restores that label at its end.
            if (tvRelocate.text == Resource.getString(R.string.relocate)) {
                launch(Dispatchers.Main) {
                    requestMyLocation()
                }
            }
        }
    }

    private fun registerEditTextChangeListener() {
        cetSearch.setTextChangeListener(object : CleanableEditText.EditTextChangeListener {
            override fun beforeTextChanged(s: String?) {

            }

            override fun onTextChanged(s: String?, count: Int) {

            }

            override fun afterTextChanged(s: String?) {
                searchKeyword = s

                // 取消尚未完成的搜索，以最新输入重新搜索
                if (searchJob != null && !searchJob!!.isCompleted) {
                    searchJob!!.cancel()
                    searchJob = null
                }

                searchJob = launch(Dispatchers.Main) {
                    // This delay is the debounce window, and cancelling during it stops the job
                    // before any UI change.
                    delay(100)

                    if (!s.isNullOrEmpty()) {
                        keyword = s

                        // 显示搜索页面紧跟上下文的UI
                        showSearchedUI(true)

                        campusViewModel.queryCampusByKeyword(s)
                    } else {
                        showSearchedUI(false)

                        if (!isLocationAvailable()) {
                            // 显示暂未获取到位置页面
                            showLocationDeniedView()
                            return@launch
                        }

                        currentLocation?.let {
                            // 获取附近校区
                            requestLocationNearBy(it)
                            return@launch
                        }

                        requestMyLocation()
                    }
                }
            }
        })
    }

    /**
     * This needs both the location service switched on and the fine-location permission, and it
     * returns false when there is no context.
     */
    internal fun isLocationAvailable(): Boolean {
        return context?.let {
            DeviceUtils.isLocationEnabled(it) && RTPermissions.checkPermission(
                it,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
            )
        } ?: false
    }

    /**
     * This is the retry action of the no-location view. When the location service is on, the
     * missing piece is the permission, so openSettings is used; otherwise the location settings
     * page opens.
     */
    private val locationRefresher: StateView.Refresher = object : StateView.Refresher {
        override suspend fun refresh(force: Boolean) {
            // 跳转到系统设置页面
            context?.let {
                if (DeviceUtils.isLocationEnabled(it)) {
                    JumpPathUtils.openSettings(it)
                } else {
                    JumpPathUtils.openLocationSettings(it)
                }
            }
        }
    }

    /**
     * Returns nothing; results arrive through the nearbyCampusList observer.
     */
    internal suspend fun requestLocationNearBy(latLon: LatLon) {
        campusViewModel.getNearbyCampusList(latLon.latitude, latLon.longitude)
    }

    /**
     * Search mode hides the current choice, the nearest campus and the nearby label. Leaving
     * search mode restores them, and shows the nearest-campus row only if one is known.
     */
    internal fun showSearchedUI(isSearching: Boolean) {
        if (isSearching) {
            clCurrentChoose.gone()
            clCurrentLocation.gone()
            tvNearbyLabel.gone()

            return
        }

        nearbyCampusAdapter?.setColoredWord(null)
        refreshCurrentChooseView()
        if (nearestCampus == null) {
            clCurrentLocation.gone()
        } else {
            clCurrentLocation.visible()
        }
        tvNearbyLabel.visible()
    }

    /**
     * The campus is read from SchoolUtils on every call, so a campus changed while the dialog was
     * paused is shown on resume.
     */
    private fun refreshCurrentChooseView() {
        val currentCampus = SchoolUtils.getCurrentCampus()
        if (currentCampus != null) {
            tvCurrentChoose.text = currentCampus.campusName
            clCurrentChoose.visible()
        } else {
            clCurrentChoose.gone()
        }
    }

    /**
     * The check runs in order: location service, then permission, with a stored refusal
     * short-circuiting the prompt. Only then does location start, and it is skipped while a search
     * keyword is present.
     */
    override fun onResume() {
        super.onResume()

        context?.let {
            launch(Dispatchers.Main) {
                // 刷新当前选中的校区
                refreshCurrentChooseView()

                if (!DeviceUtils.isLocationEnabled(it)) {
                    // 展示暂未获取到页面
                    showLocationDeniedView()
                    return@launch
                }

                if (!RTPermissions.checkPermission(
                        it,
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
                    )
                ) {
                    // 已经被拒绝过
                    if (
                        KVPreferences.get(Manifest.permission.ACCESS_FINE_LOCATION, false)
                    ) {
                        showLocationDeniedView()
                        return@launch
                    }
                    // 未被询问过，则去询问是否同意位置权限
                    val isGranted = RTPermissions.requestLocation()
                    if (!isGranted || !isAlive()) {
                        if (isAlive()) {
                            // 展示暂未获取到页面
                            showLocationDeniedView()
                        }
                        return@launch
                    }

                    hideStateView()
                    requestMyLocation()
                } else {
                    hideStateView()

                    // With the permission already granted, relocation is skipped while a keyword
                    // is present, so the search results stay on screen.
                    if (searchKeyword.isNullOrEmpty()) {
                        requestMyLocation()
                    }
                }

                // 恢复按钮文案
                tvRelocate.text = Resource.getString(R.string.relocate)
            }
        }
    }

    /**
     * Shows loading first; the result comes back through the myLocation observer, which hides the
     * overlay.
     */
    internal suspend fun requestMyLocation() {
        val context = context ?: return
        showLoadingView()
        campusViewModel.requestMyCampusByLocate(context)
    }

    private fun showNoCampusView() {
        val stateView = ensureStateView() ?: return

        val content = Resource.getString(R.string.no_campus_tip)
        val builder = SpannableStringBuilder(content)

        builder.setSpan(object: ClickableSpan() {
            override fun onClick(widget: View) {
                openWebViewUrl(LocalUrlConfig.getFeedbackUrl())
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#FF2478")
                ds.isUnderlineText = true
            }
        }, content.length - 3, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // No refresher is passed here, so this error view gets only the clickable text and no
        // retry action.
        stateView.bindErrorView(
            R.drawable.ic_no_campus_found,
            builder,
            null
        )
        stateView.state = StateView.State.ERROR
        stateView.visible()
    }

    // 显示未授予或者暂未获取页面
    internal fun showLocationDeniedView() {
        val stateView = ensureStateView() ?: return

        // Hides both location sections so only the white overlay is visible beneath the search
        // bar.
        clCurrentLocation.gone()
        clNearbyCampus.gone()

        stateView.bindErrorView(
            R.drawable.ic_no_location,
            null,
            Resource.getString(R.string.location_not_obtained_tip),
            locationRefresher
        )
        // The retry button text is set after bindErrorView, so it replaces whatever label binding
        // applied.
        stateView.setRetryText(Resource.getString(R.string.go_authorize))

        stateView.state = StateView.State.ERROR
        stateView.visible()
    }

    fun showLoadingView() {
        ensureStateView()?.apply {
            state = StateView.State.LOADING
            visible()
        }
    }

    fun hideStateView() {
        stateView?.apply {
            // Set to SUCCESS before hiding, so the next showLoadingView or error view starts from
            // a clean state.
            state = StateView.State.SUCCESS
            gone()
        }
    }

    fun ensureStateView(): StateView? {
        if (stateView != null) {
            return stateView!!
        }

        // 构造布局对象
        val parentLayout = view as? ViewGroup ?: return null
        val stateView = StateView(parentLayout.context)
        stateView.setBackgroundColor(Color.WHITE)

        // The overlay's work is tied to the view lifecycle scope, so it stops when the dialog's
        // view is destroyed.
        stateView.bindLifeScope(viewLifecycleOwner.lifecycleScope)
        stateView.gone()

        // A 0×0 size with constraints means match constraints, and 0 is ConstraintLayout's parent
        // id. The overlay therefore fills from under fl_search down to the bottom of the parent.
        val layoutParam = ConstraintLayout.LayoutParams(0, 0)
        layoutParam.topToBottom = R.id.fl_search
        layoutParam.startToStart = 0
        layoutParam.endToEnd = 0
        layoutParam.bottomToBottom = 0
        parentLayout.addView(stateView, layoutParam)
        // Caching the overlay makes later calls reuse one view instead of adding another.
        return stateView.also { this.stateView = it }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Reports whether a campus was picked, true only after onCampusSelected, for every kind of
        // dismissal.
        onCampusDialogDismiss?.invoke(hasSelected)
    }
}
