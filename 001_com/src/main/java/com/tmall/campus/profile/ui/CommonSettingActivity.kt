/*
 * Settings screen with one switch for video auto-play on mobile networks. startWork asks
 * CommonPreferences to load the preference, and initView observes the user preference LiveData to
 * reflect its value and capture profileId. Each click sends the switch state and profileId to
 * SettingsViewModel.
 */
package com.tmall.campus.profile.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.widget.Switch
import androidx.lifecycle.ViewModelProvider
import com.tmall.campus.profile.R
import com.tmall.campus.ui.base.BaseScreenshotActivity
import com.tmall.campus.ui.setOnThrottleClickListener
import com.tmall.campus.user.UserCenter
import com.tmall.campus.user.preference.CommonPreferences

class CommonSettingActivity: BaseScreenshotActivity() {
    private var profileId: String? = null
    /**
     * Resolved on first access, which happens in initView.
     */
    private val switch by lazy {
        findViewById<Switch>(R.id.switch_auto_play)
    }

    private val settingViewModel by lazy {
        ViewModelProvider(this)[SettingsViewModel::class.java]
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_common_setting
    }

    override fun initView() {
        initSwitchListener()
        UserCenter.getMobileNetPreferenceLiveData().observe(this) { data ->
            data ?: return@observe
            // A null or false preference both show the switch as off.
            switch.isChecked = data.preference == true
            profileId = data.profileId
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initSwitchListener() {
        switch.setOnThrottleClickListener {
            // The state is read inside the click handler, so the value sent is whatever the switch
            // shows at that moment.
            val isChecked = switch.isChecked
            // Until the observer has delivered a profileId, clicks change the switch but send
            // nothing.
            profileId?.run {
                settingViewModel.updateCommonStatus(this, "vidAutoplayOnMobileNet", isChecked)
            }
        }
    }

    override fun startWork() {
        super.startWork()
        // Same key that the click handler updates, so the loaded value feeds the observer above.
        CommonPreferences.loadCommonPreference("vidAutoplayOnMobileNet")
    }

    override fun getTrackPageName(): String? {
        return null
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, CommonSettingActivity::class.java))
        }
    }
}
