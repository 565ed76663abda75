/*
 * A full-screen dialog that draws behind a transparent status bar and shows the course guide
 * layout. In onCreate, the window is set up first, then the content is inflated, and then the
 * views and the activity-scoped CourseViewModel are bound.
 */
package com.tmall.campus.course.base.widget

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import com.tmall.campus.course.R
import com.tmall.campus.course.home.CourseViewModel

class CourseGuideDialog(val activity: FragmentActivity) : Dialog(activity, R.style.FullscreenDialog) {

    /**
     * These lateinit fields are set only in onCreate, so reading them before the dialog is shown
     * throws.
     */
    lateinit var container: View

    lateinit var viewModel: CourseViewModel

    lateinit var closeView: View


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupFullScreen()

        setContentView(R.layout.dialog_course_guide)

        container = findViewById<View>(R.id.guide_view)
        // The provider is scoped to the activity, so this returns the same CourseViewModel
        // instance the activity uses.
        viewModel = ViewModelProvider(activity).get(CourseViewModel::class.java)
        initViews()
    }

    private fun setupFullScreen() {
        window?.let { window ->
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            // 设置窗口居中
            window.setGravity(Gravity.CENTER)

            // 设置状态栏透明和内容扩展到状态栏区域
            window.statusBarColor = 0
            WindowCompat.setDecorFitsSystemWindows(window, false)

            // 使用新API设置状态栏图标颜色
            val insetsController = WindowInsetsControllerCompat(window, window.decorView)
            // Setting this to false gives light status bar icons, meant for a dark background.
            insetsController.isAppearanceLightStatusBars = false
        }
    }

    private fun initViews() {
        closeView = findViewById<View>(R.id.tv_close)
        closeView.setOnClickListener { dismiss() }
    }


   
}
