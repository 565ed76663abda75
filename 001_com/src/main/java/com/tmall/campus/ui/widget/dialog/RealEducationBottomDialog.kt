/*
 * Shows a bottom sheet explaining the real-education post label. newInstance packs the campus and
 * page names into the arguments Bundle, and initData reads them back into the lateinit fields.
 * initView formats the campus name into the describe text and wires both the close icon and the
 * acknowledge area to dismiss. Every dismissal through the overridden dismiss logs a view click
 * for the page before closing.
 */
package com.tmall.campus.ui.widget.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tmall.campus.logger.Logger
import com.tmall.campus.ui.R
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.ui.base.BaseBottomDialog
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.Resource

/** 真实教育帖子详情弹窗
 */
class RealEducationBottomDialog : BaseBottomDialog() {
    companion object {
        const val ARG_CAMPUS_NAME = "campus_name"
        const val ARG_PAGE_NAME = "page_name"

        /**
         * Use this factory instead of the constructor so that both names travel in the arguments
         * Bundle that initData reads.
         */
        fun newInstance(
            campusName: String,
            pageName: String
        ): RealEducationBottomDialog {
            return RealEducationBottomDialog().apply {
                arguments =
                    Bundle()
                        .apply {
                            putString(ARG_CAMPUS_NAME, campusName)
                            putString(ARG_PAGE_NAME, pageName)
                        }
            }
        }
    }

    /**
     * Both fields stay uninitialized if arguments is null, so initView and dismiss rely on
     * initData having assigned them first.
     */
    lateinit var campusName: String
    lateinit var pageName: String

    /**
     * @desc  获取对话框视图布局资源
     * @return 对话框视图布局ID
     */
    override fun getDialogLayoutId(): Int {
        return R.layout.dialog_real_education
    }

    /**
     * @desc 初始化数据
     */
    override fun initData() {
        arguments?.let { bundle ->
            campusName = bundle.getString(ARG_CAMPUS_NAME) ?: ""
            pageName = bundle.getString(ARG_PAGE_NAME) ?: ""
        }
    }

    /**
     * @desc 初始化视图
     * @param view 视图,根视图，可以通过findViewById查找其他视图
     */
    override fun initView(view: View) {
        val ivClose: ImageView = view.findViewById(R.id.iv_close)
        val tvRealEducationContent: TextView = view.findViewById(R.id.tv_real_education_content)
        val clKnown: ConstraintLayout = view.findViewById(R.id.cl_known)

        val describeStr = Resource.getString(R.string.real_education_describe)
        // The describe resource is used as a String.format pattern; campusName fills its argument
        // and is empty when the Bundle lacked it.
        tvRealEducationContent.text = String.format(describeStr, campusName)

        ivClose.setOnThrottleClickListener { dismiss() }

        clKnown.setOnThrottleClickListener { dismiss() }
    }

    /**
     * @desc 弹窗关闭的时候回调
     */
    override fun dismiss() {
        // Logging happens before super.dismiss(), so a close through either click handler logs
        // with pageName and the POST_REAL_ACADEMIC block.
        Logger.viewClick(pageName, BlockEnum.POST_REAL_ACADEMIC.block)
        super.dismiss()
    }
}
