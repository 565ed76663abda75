/*
 * A settings row that shows one profile option's name beside an on/off switch and saves each
 * toggle. setProfileItem binds the item: it stores the key, sets the label, turns the stored
 * string into a checked state and then attaches the change listener. A user toggle calls
 * onSwitchChanged, which runs in the context's launch block. There it saves the value through
 * ProfileUpdater, updates the local cache when the save succeeds, and then calls
 * onSwitchChangedListener.
 */
package com.tmall.campus.profile.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.Switch
import android.widget.TextView
import com.tmall.campus.logger.Logger
import com.tmall.campus.profile.ProfileUpdater
import com.tmall.campus.profile.R
import com.tmall.campus.user.biz.ProfileKeysInfo
import com.tmall.campus.utils.extensions.launch

/**
 * 描述: 自定义单个的配置view
 */
class ProfileConfigView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attributeSet, defStyle) {
    lateinit var tvConfigName: TextView
    lateinit var switchConfig: Switch
    var profileKey: String? = null


    var onSwitchChangedListener: ((Boolean) -> Unit)? = null

    init {
        initView(context)
    }


    @SuppressLint("UseSwitchCompatOrMaterialCode")
    fun initView(context: Context) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_profile_config, this)
        tvConfigName = view.findViewById(R.id.tv_config_name)
        switchConfig = view.findViewById(R.id.switch_config)
    }


    fun setProfileItem(data: ProfileKeysInfo.ProfileItemInfo?) {
        data?.let {
            profileKey = it.profileKey
            tvConfigName.text = it.profileName ?: ""
            // toBooleanStrictOrNull accepts only the exact strings "true" or "false". So "TRUE",
            // "1", "yes" or a null value all show as off.
            val isOpenValue =
                it.profileValue?.toBooleanStrictOrNull() ?: false

            // The listener is removed before isChecked is set, so showing the stored value doesn't
            // trigger a save. It is attached again afterwards.
            switchConfig.setOnCheckedChangeListener(null)
            switchConfig.isChecked = isOpenValue
            switchConfig.setOnCheckedChangeListener { _, isChecked ->
                onSwitchChanged(isChecked)
            }
        }
    }

    fun onSwitchChanged(isChecked: Boolean) {
        // Until an item with a profileKey is bound, toggling the switch saves nothing and
        // onSwitchChangedListener is not called.
        profileKey?.let { key ->
            context.launch {
                try {
                    // The cache is only updated when the server call returns true. The outer
                    // listener still runs after a false result, but not when an exception is
                    // thrown.
                    if (ProfileUpdater.setSingleProfileConfig(key, isChecked.toString())) {
                        ProfileUpdater.updateProfileCache(mapOf(key to isChecked.toString()))
                    }
                    onSwitchChangedListener?.invoke(isChecked)
                } catch (e: Exception) {
                    Logger.error(TAG, "更新配置异常: ${e.message}")
                }
            }
        }
    }


    companion object {
        private const val TAG = "ProfileConfigView"
    }

}
