/*
 * Shows the course-table preview for an optionally shared user and semester, which start passes in
 * as intent extras. onCreate reads those extras first and hands them to
 * CoursePreviewViewModelFactory to get the view model. It then subscribes to the view model's
 * results before adding the preview fragment. A true apply result shows a toast, routes to the
 * course home with CLEAR_TOP and closes this screen; non-empty error messages are shown as toasts.
 */
package com.tmall.campus.course.preview

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.ViewModelProvider

import com.didi.drouter.annotation.Router
import com.didi.drouter.api.DRouter
import com.tmall.campus.course.R
import com.tmall.campus.course.base.utils.CourseToast
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.utils.StatusBarUtil

/**
 * 课程表预览Activity
 */
@Router(path = "/course/preview")
class CoursePreviewActivity : BaseActivity() {

    /**
     * Assigned in onCreate before anything reads it; reading it earlier, including through
     * getViewModel, throws.
     */
    internal lateinit var viewModel: CoursePreviewViewModel

    companion object {
        const val TAG = "CoursePreviewActivity"
        /**
         * Null or blank ids are left out, so the receiving activity reads them back as null.
         */
        fun start(context: Context, havanaId: String? = null, semesterId: String? = null) {
            val intent = Intent(context, CoursePreviewActivity::class.java).apply {
                // 只在不为空且不为空白的情况下设置shareHavanaId
                if (!havanaId.isNullOrBlank()) {
                    putExtra("shareHavanaId", havanaId)
                }
                // 只在不为空且不为空白的情况下设置shareSemesterId
                if (!semesterId.isNullOrBlank()) {
                    putExtra("shareSemesterId", semesterId)
                }
            }
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_course_preview
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initStatusBar()

        // 在viewModel初始化之前获取参数
        val shareHavanaId = intent.getStringExtra("shareHavanaId")
        val shareSemesterId = intent.getStringExtra("shareSemesterId")

        // ViewModelProvider reuses an existing view model after recreation, so these ids only take
        // effect on first creation.
        val viewModelFactory = CoursePreviewViewModelFactory(shareHavanaId, shareSemesterId)
        viewModel = ViewModelProvider(this, viewModelFactory).get(CoursePreviewViewModel::class.java)

        setupObservers()

        // After recreation the fragment manager restores the fragment itself; replacing it again
        // would swap it for a fresh instance.
        if (savedInstanceState == null) {
            val fragment = CoursePreviewFragment.newInstance(true)
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit()
        }
    }

    private fun initStatusBar() {
        // 透明状态栏
        StatusBarUtil.setTranslucentStatus(this)
        // 状态栏文字和图标为深色
        StatusBarUtil.setStatusBarDarkTheme(this, true)
    }

    fun setupObservers() {
        // Only a true result acts; false is ignored.
        viewModel.applyResult.observe(this) { applyResult ->
            when {
                applyResult -> {
                    handleApplySuccess()
                }
            }
        }
        
        viewModel.errorMessage.observe(this) { error ->
            error?.let { message ->
                if (message.isNotEmpty()) {
                    CourseToast.showToast(message)
                }
            }
        }
    }
    
    fun handleApplySuccess() {
        CourseToast.showToast("导入成功")
        DRouter.build("/course/home")
            .putExtra("router_start_activity_flags", Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .start(this)
        finish()
    }
    
    fun getViewModel(): CoursePreviewViewModel = viewModel

    override fun getTrackPageName(): String {
        return "page_course_preview"
    }
}
