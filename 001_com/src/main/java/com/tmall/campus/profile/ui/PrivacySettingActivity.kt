package com.tmall.campus.profile.ui

import android.content.Context
import android.content.Intent
import com.tmall.campus.logger.Logger
import com.tmall.campus.profile.R
import com.tmall.campus.ui.base.BaseScreenshotActivity
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.widget.SettingsItemView

/**
 * Shows the privacy settings screen, where three setting rows each start another settings
 * activity. The rows are found lazily on first access, which initView triggers when it attaches
 * the click handlers. Only the block-list row also logs a click event, using the "Page_Setting"
 * name with the SETTING_BLOCK_LIST block, even though this page reports itself to tracking as
 * "Page_About".
 */
class PrivacySettingActivity : BaseScreenshotActivity() {
    private val recommendView by lazy {
        findViewById<SettingsItemView>(R.id.item_recommendation)
    }
    private val advertisementView by lazy {
        findViewById<SettingsItemView>(R.id.item_advertisement)
    }
    private val blackUser by lazy {
        findViewById<SettingsItemView>(R.id.item_black_user)
    }
    override fun getLayoutId() = R.layout.activity_privacy_setting

    override fun startWork() {

    }

    override fun initData() {
    }

    override fun initView() {
        toBlackUser()
        manageAdvertisement()
        manageRecommendation()
    }

    /**
     * This name is the one the screen reports for page tracking, separate from the name used in
     * the block-list click log.
     */
    override fun getTrackPageName() = "Page_About"

    private fun toBlackUser() {
        blackUser.setOnItemClickListener {
            // The click is logged before the next screen starts.
            Logger.viewClick("Page_Setting", BlockEnum.SETTING_BLOCK_LIST.block)
            BlackUserSettingActivity.start(this)
        }
    }

    private fun manageAdvertisement() {
        advertisementView.setOnItemClickListener {
            AdvertisementSettingActivity.start(this)
        }
    }

    private fun manageRecommendation() {
        recommendView.setOnItemClickListener {
            RecommendSettingActivity.start(this)
        }
    }

    companion object {
        /**
         * Builds a plain explicit intent with no flags or extras, so the caller's context should
         * be an Activity; other contexts need a new-task flag to start activities.
         */
        fun start(context: Context) {
            val intent = Intent(context, PrivacySettingActivity::class.java)
            context.startActivity(intent)
        }
    }
}
