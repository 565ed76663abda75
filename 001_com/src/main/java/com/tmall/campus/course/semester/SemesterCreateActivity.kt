/*
 * Supplies BaseActivity with the semester-creation layout resource and the page name reported for
 * tracking this screen.
 */
package com.tmall.campus.course.semester

import android.widget.TextView
import com.tmall.campus.course.R
import com.tmall.campus.ui.base.BaseActivity

class SemesterCreateActivity : BaseActivity() {
    private var leftTitle: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_create_semester
    }

    override fun getTrackPageName(): String? {
        return "page_semester_create"
    }

    override fun initView() {
    }

    override fun initData() {
    }

}
