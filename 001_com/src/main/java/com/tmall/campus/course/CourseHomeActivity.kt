/*
 * Course home screen reached at router path "/course/home". On create it makes the status bar
 * translucent with the dark theme, and it gives BaseActivity its layout id and page tracking name.
 */
package com.tmall.campus.course

import android.os.Bundle

import com.didi.drouter.annotation.Router
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.utils.StatusBarUtil

@Router(path = "/course/home")
class CourseHomeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, true)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_course_home
    }

    override fun getTrackPageName(): String {
        return "page_course_home"
    }

}
