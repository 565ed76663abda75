/*
 * Screen routed at "/school/tools" that loads school tools data through SchoolToolsViewModel and
 * fills the two sides of a SchoolToolsView. Both startWork and refresh show the loading state and
 * ask the view model to load. Results come back only through the schoolToolsInfo observer, which
 * initView registers. On success the data is filtered and mapped by SchoolToolsMapper. On failure
 * an error view appears only when the view model reports no cache, and tapping a tool item opens
 * its value through openWebViewUrl.
 */
package com.tmall.campus.home.main.ui

import android.content.Intent
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.didi.drouter.annotation.Router
import com.tmall.campus.apicenter.enableRetry
import com.tmall.campus.apicenter.getErrorIcon
import com.tmall.campus.apicenter.getErrorMsg
import com.tmall.campus.apicenter.getErrorTip
import com.tmall.campus.home.R
import com.tmall.campus.home.main.mapper.SchoolToolsMapper
import com.tmall.campus.route.openWebViewUrl
import com.tmall.campus.ui.base.BaseScreenshotActivity
import com.tmall.campus.ui.widget.CampusTitleBar
import com.tmall.campus.ui.widget.SchoolToolsView
import com.tmall.campus.utils.ToastUtils
import com.tmall.campus.utils.extensions.launch
import kotlinx.coroutines.Dispatchers

@Router(path = "/school/tools")
class SchoolToolsActivity: BaseScreenshotActivity() {
    /**
     * Because it is obtained through ViewModelProvider(this), it is scoped to this activity and
     * kept across configuration changes.
     */
    val schoolToolsViewModel by lazy {
        ViewModelProvider(this)[SchoolToolsViewModel::class.java]
    }
    private lateinit var titleBar: CampusTitleBar
    private lateinit var schoolTool: SchoolToolsView

    override fun getLayoutId(): Int = R.layout.activity_school_tools

    override fun initView() {
        setErrorBackground(com.tmall.campus.ui.R.color.ct_map_cancel)
        titleBar = findViewById(R.id.title_bar)
        schoolTool = findViewById(R.id.school_tool)
        titleBar.setOnLeftClickListener {
            finish()
        }
        // The clicked item's value goes straight to openWebViewUrl, with this activity as the
        // context.
        schoolTool.setOnSchoolToolsItemClickListener {
            openWebViewUrl(this,it)
        }
        // The observer has to be registered here, before startWork triggers a load, so that
        // results have a receiver.
        registerDataChangeEvent()
    }

    override fun startWork() {
        launch(Dispatchers.Main){
            showLoading()
            schoolToolsViewModel.loadSchoolToolsPageInfo()
        }
    }

    override suspend fun refresh(force: Boolean) {
        // Clears any earlier error view before loading again. The force flag is not read.
        hideErrorView()
        showLoading()
        schoolToolsViewModel.loadSchoolToolsPageInfo()
    }

    override fun getTrackPageName(): String = "Page_Tools"

    @Suppress("DEPRECATION")
    fun registerDataChangeEvent(){
        schoolToolsViewModel.schoolToolsInfo.observe(this) {
           launch(Dispatchers.Main) {
               // A null emission returns before hideLoading, so the loading indicator stays up.
               it ?: return@launch
               hideLoading()
               if (it.isSuccessful) {
                   // Successful but empty data: loading is hidden, and the lists keep whatever
                   // they showed before.
                   if (it.data == null) {
                       return@launch
                   }
                   val filterData = it.data?.let { data -> SchoolToolsMapper.dataFilter(data) }
                   schoolTool.setLeftData(filterData?.let { left ->
                       SchoolToolsMapper.transformLeftData(left)
                   })
                   schoolTool.setRightData(filterData?.let { right ->
                       SchoolToolsMapper.transformRightData(right)
                   })
               } else {
                   // If the view model reports a cache, the failure is ignored without a toast or
                   // error view, and the current lists stay as they are.
                   if (schoolToolsViewModel.hasCache()) {
                       return@launch
                   }
                   // Both code and message must be non-null. If either is missing, neither the
                   // toast nor the error view appears.
                   val errorCode = it.code ?: return@launch
                   val errorMsg = it.message ?: return@launch
                   ToastUtils.showToast(errorMsg)
                   // The error code alone decides the icon, message, tip and whether a retry is
                   // offered.
                   showErrorView(errorCode.getErrorIcon(), errorCode.getErrorMsg(), errorCode.getErrorTip(), errorCode.enableRetry())

               }
           } }
    }

    /**
     * Loading and error state views are placed inside fl_loading.
     */
    override fun getStateViewContainer(): ViewGroup? = findViewById(R.id.fl_loading)

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Stores the new intent, so later getIntent calls return the latest launch intent rather
        // than the first one.
        setIntent(intent)
    }
}
