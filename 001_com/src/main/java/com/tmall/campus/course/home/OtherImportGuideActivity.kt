/*
 * Screen that explains how to bring a timetable in from another app. It shows a guide image whose
 * URL comes from remote config and an import button. Tapping the button posts a photo-import
 * SuperCourseImportEvent on LiveEventBus and closes the screen, leaving whoever listens for that
 * event to start the photo flow. Other code opens it through the companion start method.
 */
package com.tmall.campus.course.home

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.view.isVisible

import com.tmall.campus.baseapi.eventbus.LiveEventBus
import com.tmall.campus.configcenter.ConfigUtils
import com.tmall.campus.course.R
import com.tmall.campus.course.event.SuperCourseImportEvent
import com.tmall.campus.imageloader.load
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.utils.StatusBarUtil
import com.tmall.campus.utils.ToastUtils

/**
 * 其他课表导入引导页
 * 展示如何超级课表导入到鱼选的引导页面
 */
class OtherImportGuideActivity : BaseActivity(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.activity_course_other_import_guide
    override fun getTrackPageName(): String = "page_course_other_guide"


    // 顶部返回键
    lateinit var backButton: ImageView

    // 标题文本
    lateinit var titleText: TextView

    // 滚动内容区域
    lateinit var scrollView: ScrollView

    // 引导图片
    lateinit var guideImageView: ImageView

    // 导入按钮
    lateinit var importButton: TextView

    /**
     * The views must be looked up before listeners, text or the image are set, because reading an
     * unset lateinit field throws.
     */
    override fun initView() {
        initStatusBar()
        initViewComponents()
        setupClickListeners()
        setupUI()
        loadGuideImage()
    }

    /**
     * 初始化状态栏，设置透明状态栏和深色图标
     */
    private fun initStatusBar() {
        StatusBarUtil.setTranslucentStatus(this)
        StatusBarUtil.setStatusBarDarkTheme(this, true)
    }

    /**
     * 初始化界面组件
     */
    private fun initViewComponents() {
        backButton = findViewById(R.id.iv_back)
        titleText = findViewById(R.id.tv_center_title)
        titleText.isVisible = true
        titleText.text = getString(R.string.super_course_import_guide_title)
        scrollView = findViewById(R.id.nsv_guide_content)
        guideImageView = findViewById(R.id.iv_guide_image)
        importButton = findViewById(R.id.tv_import_button)
    }

    /**
     * 加载引导图片
     */
    fun loadGuideImage() {
        // Falls back to an empty URL when the key is not configured; that value is still passed to
        // load.
        val url = ConfigUtils.readStringConfig(GUIDE_IMAGE_URL, "")
        guideImageView.load(url)
    }


    /**
     * 设置点击事件监听器
     */
    private fun setupClickListeners() {
        backButton.setOnClickListener(this)
        importButton.setOnClickListener(this)
    }

    /**
     * 设置界面UI元素
     */
    fun setupUI() {
        // 设置导入按钮文本
        importButton.text = getString(R.string.super_course_import_button)
    }

    /**
     * 处理点击事件
     */
    override fun onClick(view: View) {
        // Clicks from any other view id are ignored.
        when (view.id) {
            R.id.iv_back -> finish()
            R.id.tv_import_button -> handleImportButtonClick()
        }
    }

    /**
     * 处理导入按钮点击（发送拍照导入事件并关闭页面）
     */
    fun handleImportButtonClick() {
        try {
            // PHOTO_IMPORT is the same action the popup's photo row triggers; the string is a
            // description carried with the event.
            val event = SuperCourseImportEvent(
                SuperCourseImportEvent.ImportAction.PHOTO_IMPORT,
                "从其他课表导入入口引冬页面触发拍照导入"
            )

            LiveEventBus.send(event, false)

            finish()

        } catch (e: Exception) {


            // If building or sending the event throws, the screen stays open and a toast reports
            // the failure.
            ToastUtils.showToast(getString(R.string.super_course_import_jump_failed))
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    companion object {
        // 远程配置数据库常量
        const val GUIDE_IMAGE_URL = "course_other_guide_image_url"

        fun start(context: Context) {
            val intent = Intent(context, OtherImportGuideActivity::class.java)
            context.startActivity(intent)
        }
    }
}
