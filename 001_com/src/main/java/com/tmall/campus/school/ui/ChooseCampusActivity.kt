/*
 * Lets the user pick a campus: the one nearest their location, one from a nearby list, or one
 * found by keyword search. The choice is handed back to the caller when the screen closes.
 * onResume checks the location service and permission, then requestMyLocation asks CampusViewModel
 * to locate; the LiveData observers registered in initView react to the location, nearest campus,
 * nearby list and search results by toggling rows and feeding NearbyCampusRecyclerAdapter. Each
 * change in the search box cancels the pending searchJob and, after a 100 ms delay, either
 * searches by keyword or returns to the nearby view. Choosing a campus stores it through
 * SchoolUtils and calls onBackPressed, which reports the choice or a cancellation through
 * WVCallbackManager before closing.
 */
package com.tmall.campus.school.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.didi.drouter.annotation.Router
import com.tmall.campus.baseschool.SchoolLogger
import com.tmall.campus.baseschool.SchoolUtils
import com.tmall.campus.baseschool.bean.CampusInfo
import com.tmall.campus.map.bean.LatLon
import com.tmall.campus.permission.RTPermissions
import com.tmall.campus.route.JumpPathUtils
import com.tmall.campus.route.LocalUrlConfig
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.route.WVCallbackManager
import com.tmall.campus.school.R
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.widget.CleanableEditText
import com.tmall.campus.ui.widget.CleanableSearchEditText
import com.tmall.campus.utils.DeviceUtils
import com.tmall.campus.utils.SoftKeyBoardHelper
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.KVPreferences

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

@Router(path = "/school/choose")
class ChooseCampusActivity : BaseActivity(), SoftKeyBoardHelper.OnSoftKeyBoardChangeListener {
    /**
     * Last non-null location from the view model. It is reused when the search box is cleared, so
     * the nearby list can reload without locating again.
     */
    private var currentLocation: LatLon? = null

    private var keyboardHelper: SoftKeyBoardHelper? = null

    private val campusViewModel by lazy { ViewModelProvider(this)[CampusViewModel::class.java] }

    private lateinit var cetSearch: CleanableSearchEditText
    private lateinit var tvCurrentSchool: TextView
    private lateinit var tvRelocate: TextView
    private lateinit var clCurrentLocation: ConstraintLayout
    private lateinit var clNearbyCampus: ConstraintLayout
    private lateinit var rvNearbyCampus: RecyclerView
    private lateinit var tvNearbyLabel: TextView
    private lateinit var clCurrentChoose: ConstraintLayout
    private lateinit var tvCurrentChoose: TextView

    /**
     * Raw search text after every change, including the empty string. It stays null until the box
     * first changes, and onResume only relocates while it is null.
     */
    private var searchKeyword: String? = null
    /**
     * Last non-empty keyword actually searched, used to highlight matches in search results.
     * Clearing the box does not reset it.
     */
    private var keyword: String? = null
    /**
     * Set only by the nearestCampus observer; tapping the location row selects it.
     */
    private var nearestCampus: CampusInfo? = null
    /**
     * Null until a campus is chosen; onBackPressed uses it to choose between the result callback
     * and the cancel callback.
     */
    private var selectedCampusInfo: CampusInfo? = null

    private var nearbyCampusAdapter: NearbyCampusRecyclerAdapter? = null
    /**
     * The one pending request coroutine, started by either the location observer or the text
     * watcher. A still-running job is cancelled on the next text change, so only the latest
     * request finishes.
     */
    private var searchJob: Job? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_main_choose_school
    }

    override fun getTrackPageName(): String {
        return "Page_School"
    }

    override fun initView() {
        cetSearch = findViewById(R.id.cet_search)
        tvCurrentSchool = findViewById(R.id.tv_current_school)
        tvRelocate = findViewById(R.id.tv_relocate)
        clCurrentLocation = findViewById(R.id.cl_current_location)
        clNearbyCampus = findViewById(R.id.cl_nearby_campus)
        rvNearbyCampus = findViewById(R.id.rv_campus)
        tvNearbyLabel = findViewById(R.id.tv_nearby_campus_label)
        clCurrentChoose = findViewById(R.id.cl_current_choose)
        tvCurrentChoose = findViewById(R.id.tv_current_choose_campus)

        // Throttled click that does nothing while no nearest campus is known.
        clCurrentLocation.setOnThrottleClickListener {
            nearestCampus?.let { onCampusSelected(it) }
        }
        initRecyclerView()
        registerKeyBoardChangeListener()
        registerCampusChangeListener()
        registerRelocateClickListener()
        registerEditTextChangeListener()
    }

    private fun initRecyclerView() {
        nearbyCampusAdapter = NearbyCampusRecyclerAdapter().also { adapter ->
            adapter.onItemClickListener = { campusInfo ->
                onCampusSelected(campusInfo)
            }
        }
        rvNearbyCampus.adapter = nearbyCampusAdapter
        rvNearbyCampus.layoutManager = LinearLayoutManager(this)
    }

    /**
     * The selection is stored before onBackPressed runs, so the callback carries it instead of the
     * cancel error.
     */
    fun onCampusSelected(campusInfo: CampusInfo) {
        selectedCampusInfo = campusInfo
        SchoolUtils.updateCurrentCampus(this@ChooseCampusActivity, campusInfo)
        onBackPressed()
    }

    fun registerCampusChangeListener() {
        // Any result, including null, hides the loading view that requestMyLocation showed. While
        // a keyword is typed, the location is only cached, so nearby results cannot overwrite
        // search results.
        campusViewModel.myLocation.observe(this) { location ->
            hideLoading()
            if (location == null) {
                clNearbyCampus.gone()
                return@observe
            }
            currentLocation = location
            if (!searchKeyword.isNullOrEmpty()) {
                return@observe
            }
            searchJob = launch {
                requestLocationNearBy(location)
            }
        }

        campusViewModel.nearestCampus.observe(this) { campus ->
            Log.d(TAG, "registerCampusChangeListener: nearest: $campus")
            // A null nearest campus hides the location row and drops the cached value, so the
            // row's click handler does nothing.
            if (campus == null) {
                nearestCampus = null
                clCurrentLocation.gone()
                return@observe
            }
            clCurrentLocation.visible()
            nearestCampus = campus
            tvCurrentSchool.text = campus.campusName
        }

        campusViewModel.nearbyCampusList.observe(this) { campusList ->
            if (campusList.isNullOrEmpty()) {
                clNearbyCampus.gone()
                return@observe
            }
            hideErrorView()
            clNearbyCampus.visible()
            nearbyCampusAdapter?.setData(campusList)
        }
        campusViewModel.searchCampusList.observe(this) { campusList ->
            if (campusList.isNullOrEmpty()) {
                showNoCampusView()
                clNearbyCampus.gone()
                return@observe
            }
            hideErrorView()
            clNearbyCampus.visible()
            keyword?.let { nearbyCampusAdapter?.setColoredWord(it) }
            nearbyCampusAdapter?.setData(campusList)
        }

    }

    fun registerRelocateClickListener() {
        tvRelocate.setOnThrottleClickListener {
            // The label text doubles as state: onResume sets "relocate" once permission is granted
            // and "turn on" when the service or the permission is missing. Tapping "relocate"
            // locates again. Tapping "turn on" opens app settings if the service is already on,
            // since the permission is then the missing piece; otherwise it opens the system
            // location settings.
            if (tvRelocate.text == Resource.getString(R.string.relocate)) {
                launch(Dispatchers.Main) {
                    requestMyLocation()
                }
            } else if (tvRelocate.text == Resource.getString(R.string.turn_on)) {
                if (DeviceUtils.isLocationEnabled(this)) {
                    JumpPathUtils.openSettings(this)
                } else {
                    JumpPathUtils.openLocationSettings(this)
                }
            }
        }

    }

    private fun registerEditTextChangeListener() {
        cetSearch.setTextChangeListener(object : CleanableEditText.EditTextChangeListener {
            override fun onTextChanged(s: String?, textLength: Int) {

            }

            override fun beforeTextChanged(s: String?) {

            }

            override fun afterTextChanged(s: String?) {
                // Recorded before the delay, so the location observer sees the new text at once.
                searchKeyword = s
                searchJob?.let {
                    if (!it.isCompleted) {
                        it.cancel()
                        searchJob = null
                    }
                }
                // Typing "a" and then "b" within 100 ms cancels the "a" job during its delay, so
                // only "ab" is searched.
                searchJob = this@ChooseCampusActivity.launch(Dispatchers.Main) {
                    // Short debounce so that fast typing only triggers the latest search
                    delay(100)
                    if (s != null && s.isNotEmpty()) {
                        keyword = s
                        showSearchedUI(true)
                        requestLocationListByKeyword(s)
                    } else {
                        // A cleared box restores the normal rows and reloads the nearby list from
                        // the cached location, or locates from scratch when no location is cached
                        // yet.
                        showSearchedUI(false)
                        currentLocation?.let {
                            requestLocationNearBy(it)
                        } ?: requestMyLocation()
                    }
                }
            }

        })
    }

    suspend fun requestLocationListByKeyword(keyword: String) {
        campusViewModel.queryCampusByKeyword(keyword)
    }

    suspend fun requestLocationNearBy(latLon: LatLon) {
        campusViewModel.getNearbyCampusList(latLon.latitude, latLon.longitude)
    }

    fun showSearchedUI(isSearching: Boolean) {
        // Search mode hides the current-choice row, the location row and the nearby label; the
        // observers toggle the list container itself.
        if (isSearching) {
            clCurrentChoose.gone()
            clCurrentLocation.gone()
            tvNearbyLabel.gone()
        } else {
            // Removes the highlight so nearby rows show plain names again.
            nearbyCampusAdapter?.setColoredWord(null)
            refreshCurrentChooseView()
            // The location row comes back with a nearest campus or with the "turn on" prompt.
            if (nearestCampus != null || tvRelocate.text == Resource.getString(R.string.turn_on)) {
                clCurrentLocation.visible()
            } else {
                clCurrentLocation.gone()
            }
            tvNearbyLabel.visible()
        }
    }

    /** The current-choice row, shown with the current campus (read again on every call) or hidden without one. */
    private fun refreshCurrentChooseView() {
        SchoolUtils.getCurrentCampus()?.let {
            clCurrentChoose.visible()
            tvCurrentChoose.text = it.campusName
        } ?: clCurrentChoose.gone()
    }

    /**
     * Shown through BaseActivity's error view, without a retry button.
     */
    fun showNoCampusView() {
        val tip = Resource.getString(R.string.no_campus_tip)
        // The last three characters of the tip open the feedback page
        val stringBuilder = SpannableStringBuilder(tip).apply {
            // The span covers the last three characters of the tip, so the tip string must be at
            // least three characters long.
            setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    openWebViewUrl(this@ChooseCampusActivity, LocalUrlConfig.getFeedbackUrl())
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // The color comes from the shared ui module resources; the underline marks the
                    // text as a link.
                    ds.color = resources.getColor(com.tmall.campus.ui.R.color.color_FF2842, null)
                    ds.isUnderlineText = true
                }
            }, tip.length - 3, tip.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        showErrorView(R.drawable.ic_no_campus_found, stringBuilder, showRetry = false)
    }

    /**
     * On each touch down, if the helper judges the touch to fall outside the focused view, focus
     * is cleared and the keyboard hidden. The event is still passed on, so the tap also reaches
     * its target.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (keyboardHelper?.isShouldHideKeyboard(view, ev) == true) {
                view?.clearFocus()
                keyboardHelper?.hideKeyboard(view?.windowToken)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun registerKeyBoardChangeListener() {
        keyboardHelper = SoftKeyBoardHelper(this).apply {
            setListener(this@ChooseCampusActivity)
        }

    }

    override fun onResume() {
        super.onResume()

        launch(Dispatchers.Main) {
            refreshCurrentChooseView()
            // Service off: show the service prompt, hide the nearby list, switch the label to
            // "turn on", report a denial and stop.
            if (!DeviceUtils.isLocationEnabled(this@ChooseCampusActivity)) {
                tvCurrentSchool.text =
                    Resource.getString(R.string.location_service_not_enabled)
                tvRelocate.text = Resource.getString(R.string.turn_on)
                clNearbyCampus.gone()
                SchoolLogger.reportPermission(SchoolLogger.EVENT_DENIED)
                return@launch
            }


            if (!RTPermissions.checkPermission(
                    this@ChooseCampusActivity,
                    arrayOf(LOCATION_PERMISSION)
                )
            ) {
                // When the preference stored under the permission name is true, no request is
                // made. Instead the row shows the permission prompt, the label switches to "turn
                // on" and a denial is reported.
                if (RTPermissions.checkPermission(
                        this@ChooseCampusActivity,
                        arrayOf(LOCATION_PERMISSION)
                    ).not() && KVPreferences.get(LOCATION_PERMISSION, false)
                ) {
                    tvCurrentSchool.text =
                        Resource.getString(R.string.location_permission_not_enabled)
                    tvRelocate.text = Resource.getString(R.string.turn_on)
                    clNearbyCampus.gone()
                    SchoolLogger.reportPermission(SchoolLogger.EVENT_DENIED)
                    return@launch
                }
                // Suspends until the user answers. A declined request leaves the label unchanged
                // and reports nothing.
                val result = RTPermissions.requestLocation()
                if (result.not()) {
                    return@launch
                }
                requestMyLocation()
            } else if (searchKeyword == null) {
                requestMyLocation()
            }
            // Reached after a granted request, and also when permission was already held, whether
            // or not locating was skipped.
            tvRelocate.text = Resource.getString(R.string.relocate)
            SchoolLogger.reportPermission(SchoolLogger.EVENT_GRANTED)
        }
    }

    /**
     * The myLocation observer hides this loading view once a result arrives.
     */
    suspend fun requestMyLocation() {
        showLoading()
        campusViewModel.requestMyCampusByLocate(this)
    }

    override fun keyBoardShow(height: Int) {
    }

    /**
     * Hiding the keyboard also takes focus from the search box, so no cursor is left in it.
     */
    override fun keyBoardHide(height: Int) {
        cetSearch.clearFocus()
        keyboardHelper?.hideKeyboard(cetSearch.windowToken)
    }

    /**
     * Back presses also come here, so leaving without a choice reports a user cancellation.
     * super.onBackPressed runs inside the coroutine, only after the callback is set on the
     * launching intent.
     */
    override fun onBackPressed() {
        launch(Dispatchers.Main) {
            if (selectedCampusInfo == null) {
                WVCallbackManager.callbackError(intent, "HY_USER_CANCELLED", "choose school canceled")
            } else {
                WVCallbackManager.setCallbackResult(intent, selectedCampusInfo)
            }
            super.onBackPressed()
        }

    }

    companion object {
        const val TAG = "ChooseSchoolActivity"
        /**
         * Used both for the permission check and as the key of the preference read in onResume.
         */
        const val LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION

        /**
         * Starts the screen with a plain intent that carries no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context, ChooseCampusActivity::class.java)
            context.startActivity(intent)
        }
    }
}
