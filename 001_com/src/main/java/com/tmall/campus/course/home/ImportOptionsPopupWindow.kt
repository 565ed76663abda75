/*
 * Builds a drop-down menu of course import actions, shown under an anchor view through a single
 * PopupWindow created at construction. The init block finds the views, wires each row's click
 * action and sets row visibility from remote config. Most actions open a screen, route or callback
 * and then close the popup through dismiss(). The host supplies the semester label through
 * updateSemester and the photo action through setOnPhotoImportListener, then calls showBelowAnchor
 * to open the menu.
 */
package com.tmall.campus.course.home

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.didi.drouter.api.DRouter
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.course.R
import com.tmall.campus.course.base.utils.CourseToast
import com.tmall.campus.course.edit.CourseEditActivity
import com.tmall.campus.course.semester.SemesterManageActivity
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.visible

/**
 * 导入角标 PopupWindow
 * 显示：切换课程表、拍照导入课表、自行添加课程、从其他课表导入、扫码添加课程
 */
class ImportOptionsPopupWindow(private val context: Context) {

    /**
     * Inflated with no parent, so the popup's width and height come from the PopupWindow settings
     * below.
     */
    private val contentView: View =
        LayoutInflater.from(context).inflate(R.layout.pop_switch_semester, null)
    private var popupWindow: PopupWindow? = null

    // 学期名称 TextView
    private val semesterSwitchTv: TextView = contentView.findViewById(R.id.semester_switch_tv)

    private val photoTv: TextView = contentView.findViewById(R.id.photo_tv)
    private val selfAddTv: TextView = contentView.findViewById(R.id.self_add_tv)

    private val otherImportTitleTv: TextView = contentView.findViewById(R.id.other_import_title_tv)
    private val otherImportSemesterTv: TextView = contentView.findViewById(R.id.other_import_tv)
    private val systemImportView: View by lazy { contentView.findViewById<View>(R.id.system_import_container) }
    private val otherImportView: View by lazy { contentView.findViewById<View>(R.id.other_course_container) }

    private val scanAddTv: TextView by lazy { contentView.findViewById(R.id.scan_add_tv) }

    private val aiImportPhotoIv: AppCompatImageView by lazy {
        contentView.findViewById(R.id.iv_ai_import_photo)
    }

    /**
     * Read once at construction; a blank value hides the AI photo badge.
     */
    private var aiImportPhotoConfig: String =
        ConfigUtils.readStringConfig("course_ai_import_photo_config", "")

    /**
     * Used as the badge's height; Glide keeps the image's own width.
     */
    private val dp22 = Resource.getDimens(R.dimen.dp_22).toInt()

    /**
     * Stays null until the host registers one; the photo row then only closes the popup.
     */
    private var onPhotoImportListener: (() -> Unit)? = null

    /**
     * Runs after every property initializer above, so the config string and dp22 are already set
     * here.
     */
    init {
        initPopupWindow()
        setupClickListeners()
        initSystemImportView()
        initOtherImportView()
    }

    private fun initSystemImportView() {
        val needShowSystemImport = ConfigUtils.readBoolConfig(
            "course_system_import_show",
            true
        )
        systemImportView.isVisible = needShowSystemImport
    }

    private fun initOtherImportView() {
        val needShowOtherImport = ConfigUtils.readBoolConfig(
            "course_other_import_show",
            false
        )
        otherImportView.isVisible = needShowOtherImport

        val text = ConfigUtils.readStringConfig("course_other_import_tips", "")
        otherImportTitleTv.text = text
    }

    private fun initPopupWindow() {
        popupWindow = PopupWindow(context).apply {
            this.contentView = this@ImportOptionsPopupWindow.contentView
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Focusable and outside-touchable with a background drawable set, so a back press or a
            // tap outside closes the popup; the transparent drawable lets only the layout's own
            // background show.
            isFocusable = true
            isOutsideTouchable = true
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        if (aiImportPhotoConfig.isNotBlank()) {
            aiImportPhotoIv.visible()
            Glide.with(aiImportPhotoIv)
                .load(aiImportPhotoConfig)
                .override(Target.SIZE_ORIGINAL, dp22)
                .into(aiImportPhotoIv)

        } else {
            aiImportPhotoIv.gone()
        }
    }

    private fun setupClickListeners() {
        // Maps each row container id to its action; an id missing from the layout gives null and
        // that row gets no listener.
        mapOf<Int, () -> Unit>(
            R.id.semester_switch_container to {
                Intent(context, SemesterManageActivity::class.java).apply {
                    context.startActivity(this)
                }
                dismiss()
            },
            R.id.photo_container to {
                onPhotoImportListener?.invoke()
                dismiss()
            },
            R.id.self_add_container to {
                Intent(context, CourseEditActivity::class.java).apply {
                    context.startActivity(this)
                }
                dismiss()
            },
            R.id.system_import_container to {
                CourseToast.showToast(context.getString(R.string.course_system_import_tooltips))
            },
            R.id.other_course_container to {
                OtherImportGuideActivity.start(context)
                dismiss()
            },
            R.id.scan_container to {
                // Opens the scan screen through the router, tagged with "from" = "course".
                DRouter.build("/tools/scan")
                    .putExtra("from", "course")
                    .start()
                dismiss()
            },
        ).forEach { (id, onClick) ->
            contentView.findViewById<LinearLayout>(id)?.setOnClickListener { onClick() }
        }
    }

    /**
     * 更新当前学期名称显示
     */
    fun updateSemester(text: String) {
        // The switch row and the other-timetable row show the semester; the other rows keep
        // their own labels.
        semesterSwitchTv.text = text
        otherImportSemesterTv.text = text
    }

    /**
     * 设置拍照导入点击回调
     */
    fun setOnPhotoImportListener(listener: () -> Unit) {
        onPhotoImportListener = listener
    }

    /**
     * 在指定 View 下方显示 PopupWindow
     */
    fun showBelowAnchor(anchor: View) {
        // Does nothing if the popup is already open, so repeated taps on the anchor do not show it
        // twice.
        popupWindow?.takeIf { !it.isShowing }?.showAsDropDown(anchor)
    }

    /**
     * Reports false when the PopupWindow was never created.
     */
    fun isShowing(): Boolean = popupWindow?.isShowing ?: false

    fun dismissPopup() {
        popupWindow?.takeIf { it.isShowing }?.dismiss()
    }

    /**
     * Click actions call this public entry, which closes the popup only if it is showing.
     */
    fun dismiss() {
        dismissPopup()
    }
}
