/*
 * Settings screen for the personalised-ad switch. startWork requests the stored
 * "openProfileAdvertisement" preference. An observer on UserCenter's advertisement live data sets
 * the switch, remembers profileId, pushes the value to both ad SDKs' privacy settings and only
 * then attaches the change listener. Switching on sends updateCommonStatus directly, while
 * switching off is intercepted by a touch listener that asks for confirmation first.
 */
package com.tmall.campus.profile.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.MotionEvent
import android.widget.CompoundButton
import android.widget.Switch
import androidx.lifecycle.ViewModelProvider
import com.anythink.core.api.ATSDK
import com.tmall.campus.logger.Logger
import com.tmall.campus.profile.R
import com.tmall.campus.ui.base.BaseScreenshotActivity
import com.tmall.campus.ui.enums.BlockEnum
import com.tmall.campus.ui.util.Resource
import com.tmall.campus.ui.widget.dialog.ConfirmDialog
import com.tmall.campus.user.UserCenter
import com.tmall.campus.user.preference.CommonPreferences
import com.tmall.campus.utils.extensions.launch
import com.zaltelio.core.api.UMNAdManager
import com.zaltelio.core.api.UMNPrivacyConfig

/**
 * 个性化广告设置页面
 */
class AdvertisementSettingActivity : BaseScreenshotActivity() {
    companion object {
        const val TAG = "AdvertisementSettingActivity"

        fun start(context: Context) {
            context.startActivity(Intent(context, AdvertisementSettingActivity::class.java))
        }
    }

    val adSwitch by lazy { findViewById<Switch>(R.id.switch_advertisement) }
    lateinit var switchListener: CompoundButton.OnCheckedChangeListener
    val settingViewModel by lazy { ViewModelProvider(this).get(SettingsViewModel::class.java) }
    /**
     * Taken from the latest advertisement data. While it is null, neither the on path nor the off
     * path sends an update.
     */
    var profileId: String? = null

    override fun getLayoutId() = R.layout.activity_advertisement_settings

    override fun initView() {
        initSwitchListener()

        UserCenter.getAdvertisementLiveData().observe(this) {
            // With no data yet, the switch is left as it is, but the listener is still attached so
            // that user toggles are handled.
            if (it == null) {
                registerSwitchListener(switchListener)
                return@observe
            }
            // The checked state is set before the listener is re-attached, so this programmatic
            // change does not trigger an update. A null preference shows as off.
            adSwitch.isChecked = it.preference ?: false
            profileId = it.profileId
            setAdPersonalized(it.preference)
            registerSwitchListener(switchListener)
        }
    }

    override fun startWork() {
        super.startWork()
        CommonPreferences.loadCommonPreference("openProfileAdvertisement")
    }

    override fun getTrackPageName(): String = "page_advertisesetting"

    /**
     * 初始化开关监听事件，到监听之后更改设置和弹框
     */
    @SuppressLint("ClickableViewAccessibility")
    fun initSwitchListener() {
        switchListener = CompoundButton.OnCheckedChangeListener { _, isOpen ->
            Log.d(TAG, "initSwitchListener: $isOpen")
            // The update runs in a coroutine, and afterwards the listener is detached. Further
            // toggles are then ignored until the live data emits again and the observer
            // re-attaches it.
            launch {
                if (isOpen) {
                    Logger.viewClick(
                        getTrackPageName(),
                        BlockEnum.MYSPACE_ADS_MANAGEMENT_OPEN.block
                    )
                    profileId?.let {
                        settingViewModel.updateCommonStatus(it, "openProfileAdvertisement", true)
                    }
                }
                registerSwitchListener(null)
            }
        }

        // On ACTION_DOWN over a checked switch, the touch is consumed so the switch does not flip
        // by itself. The off update is sent only when the dialog's dismiss callback reports false.
        // Touches on an unchecked switch return false and fall through to the normal toggle.
        adSwitch.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                if (adSwitch.isChecked) {
                    val contentText = Resource.getString(R.string.personal_advertisement_alert)
                    val confirmDialog = ConfirmDialog.create(
                        null,
                        contentText,
                        Resource.getString(R.string.think_about),
                        Resource.getString(R.string.confirm_close)
                    )
                    confirmDialog.show(supportFragmentManager, null)
                    confirmDialog.setOnDismissListener {
                        if (!it) {
                            Logger.viewClick(
                                getTrackPageName(),
                                BlockEnum.MYSPACE_ADS_MANAGEMENT_CLOSE.block
                            )
                            profileId?.let {id ->
                                settingViewModel.updateCommonStatus(id, "openProfileAdvertisement", false)
                            }
                        }
                    }
                    return@setOnTouchListener true
                }
            }
            return@setOnTouchListener false
        }
    }

    private fun registerSwitchListener(listener: CompoundButton.OnCheckedChangeListener?) {
        adSwitch.setOnCheckedChangeListener(listener)
    }

    fun setAdPersonalized(openSwitch: Boolean?) {
        // A null preference is treated as true.
        openSwitch?.let { switch ->
            updateLimitPersonalAds(switch)
        } ?: run {
            updateLimitPersonalAds(true)
        }
    }

    fun updateLimitPersonalAds(isOpen: Boolean) {
        // isOpen is passed as isLimitPersonalAds and is mapped to 1 when true and 2 when false for
        // setPersonalizedAdStatus.
        UMNAdManager.updatePrivacyConfig(object : UMNPrivacyConfig() {
            override fun isLimitPersonalAds() = isOpen
        })
        ATSDK.setPersonalizedAdStatus(if (isOpen) 1 else 2)
    }
}
