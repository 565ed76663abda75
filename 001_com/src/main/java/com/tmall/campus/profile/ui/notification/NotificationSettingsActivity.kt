/*
 * Shows a one-line summary of two notification switches and a list of extra config rows, all read
 * from NotificationViewModel. startWork subscribes to the private switch, the detail switch and
 * the config list, then asks the view model to initialize the switches from config. Tapping the
 * switch item opens NotificationSwitchDialog. That dialog gets the same activity-scoped view
 * model, so its changes reach this screen through these observers.
 */
package com.tmall.campus.profile.ui.notification

import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.didi.drouter.annotation.Router
import com.tmall.campus.profile.R
import com.tmall.campus.profile.ui.widget.ProfileConfigView
import com.tmall.campus.ui.gone
import com.tmall.campus.ui.visible
import com.tmall.campus.ui.base.BaseActivity
import com.tmall.campus.ui.widget.SettingsItemView
import com.tmall.campus.user.biz.ProfileKeysInfo

@Router(path = "/notification/settings")
class NotificationSettingsActivity : BaseActivity() {

    val viewModel by lazy {
        ViewModelProvider(this).get(NotificationViewModel::class.java)
    }

    val itemSwitch: SettingsItemView by lazy {
        findViewById(R.id.item_switch)
    }

    val llOtherContainer: LinearLayout by lazy {
        findViewById(R.id.ll_other_container)
    }

    val tvOther: TextView by lazy {
        findViewById(R.id.tv_other)
    }

    override fun getLayoutId(): Int = R.layout.activity_notification_settings

    override fun getTrackPageName(): String = "page_notification_settings"

    override fun startWork() {
        super.startWork()
        // Both switches feed one label, so either change re-runs the same recompute, which reads
        // both current values.
        viewModel.privateSwitch.observe(this) { onSwitchChanged() }
        viewModel.detailSwitch.observe(this) { onSwitchChanged() }
        viewModel.otherConfigList.observe(this) { list -> loadOtherConfigItems(list) }
        viewModel.initSwitchFromConfig()
    }

    override fun initView() {
        super.initView()
        itemSwitch.setOnItemClickListener {
            showSwitchDialog()
        }
    }

    fun showSwitchDialog() {
        // 弹窗
        val dialog = NotificationSwitchDialog()
        // No arguments are passed; the dialog finds the view model through this activity instead.
        dialog.show(supportFragmentManager, "NotificationSwitch")
    }

    fun onSwitchChanged() {
        // A switch with no value yet counts as off.
        val privateEnabled = viewModel.privateSwitch.value ?: false
        val detailEnabled = viewModel.detailSwitch.value ?: false

        (if (privateEnabled && detailEnabled) {
            getString(R.string.notification_settings_opened)
        } else if (privateEnabled) {
            getString(R.string.notification_settings_part_opened)
        } else {
            getString(R.string.notification_settings_closed)
        }).let(::updateSwitchLabel)
    }

    fun updateSwitchLabel(label: String) {
        itemSwitch.setRightContent(label)
    }

    fun loadOtherConfigItems(items: List<ProfileKeysInfo.ProfileItemInfo>) {
        // Only the heading depends on emptiness; the container is still cleared below, so an empty
        // list also removes old rows.
        if (items.isEmpty()) {
            tvOther.gone()
        } else {
            tvOther.visible()
        }
        // Each emission replaces the rows rather than appending, so repeated list updates do not
        // duplicate entries.
        llOtherContainer.removeAllViews()
        items.forEach { item ->
            ProfileConfigView(this).also {
                it.setProfileItem(item)
                llOtherContainer.addView(it)
            }
        }
    }
}
