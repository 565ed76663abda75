/*
 * Shows a switch for the user's item recommendation setting and keeps it in step with UserCenter's
 * recommendation status LiveData. The change listener is attached only after each observed status
 * has been applied to the switch. When the user toggles the switch, the listener launches a
 * coroutine that sends the new state through SettingsViewModel and then detaches itself. The next
 * status emission attaches it again.
 */
package com.tmall.campus.profile.ui

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.CompoundButton
import android.widget.Switch
import androidx.lifecycle.ViewModelProvider
import com.tmall.campus.profile.R
import com.tmall.campus.ui.base.BaseScreenshotActivity
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.extensions.launch

class RecommendSettingActivity: BaseScreenshotActivity() {

    companion object {
        const val TAG = "RecommendSettingActivity"
        fun start(context: Context) {
            context.startActivity(Intent(context, RecommendSettingActivity::class.java))
        }
    }

    private val recommendSwitch: Switch  by lazy {
        findViewById(R.id.switch_recommend)
    }

    private val settingViewModel by lazy {
        ViewModelProvider(this).get(SettingsViewModel::class.java)
    }

    /**
     * Must be assigned by initSwitchListener before the observer first registers it, or access
     * throws.
     */
    private lateinit var switchListener: CompoundButton.OnCheckedChangeListener

    override fun getLayoutId(): Int = R.layout.activity_recommendation_settings

    override fun initView() {
        initSwitchListener()
        UserCenter.userRecommendStatusLiveData.observe(this){
            Log.d(TAG, "initView: ${it}")
            if(it == null) {
                registerSwitchListener(switchListener)
            } else {
                // On the first emission no listener is attached yet, so setting isChecked here
                // does not send the status back.
                recommendSwitch.isChecked = it.itemRecommend
                registerSwitchListener(switchListener)
            }
        }
    }

    override fun getTrackPageName(): String {
        return "Page_RecommendSetting"
    }

    private fun initSwitchListener() {
        switchListener = CompoundButton.OnCheckedChangeListener {  _, isChecked ->
            Log.d(TAG, "initSwitchListener: ${isChecked}")
            launch {
                if (isChecked) {
                    settingViewModel.updateRecommendStatus(true)
                } else {
                    settingViewModel.updateRecommendStatus(false)
                }
                // 先移除监听，状态回调后在 initView 的观察者中重新注册
                registerSwitchListener(null)
            }
        }
    }

    fun registerSwitchListener(listener: CompoundButton.OnCheckedChangeListener?) {
        recommendSwitch.setOnCheckedChangeListener(listener)
    }
}
