/*
 * Keeps the two IM notification switches and a list of extra profile items in LiveData for a
 * settings screen, seeding them first from a cached JSON config and then from a server copy, and
 * writes any switch change back when the view model is cleared. Every load goes through
 * parseConfig, the update methods mark user toggles, and onCleared compares the final values with
 * the stored baselines before writing.
 */
package com.tmall.campus.profile.ui.notification

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSON
import com.tmall.campus.profile.ProfileUpdater
import com.tmall.campus.profile.bean.ProfileReqItem
import com.tmall.campus.user.biz.ProfileKeysInfo
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.kv.KVPreferences
import kotlinx.coroutines.launch

class NotificationViewModel : ViewModel() {
    val privateSwitch = MutableLiveData<Boolean>()
    val detailSwitch = MutableLiveData<Boolean>()
    val otherConfigList = MutableLiveData<List<ProfileKeysInfo.ProfileItemInfo>>()
    /**
     * Baselines set by the last parse before any toggle; updateSwitchToServer sends nothing when
     * both final values still equal them.
     */
    private var initialPrivateSwitch = false
    private var initialDetailSwitch = false
    /**
     * Set only by the update methods when the new value differs from the shown one, and once set
     * it shields the switches from later config loads.
     */
    private var switchTouched = false

    /**
     * The cached string is parsed at once so the screen has values before the network answers; an
     * empty cache parses as null, giving false switches and an empty list. The server result is
     * then parsed again, and a null result keeps the cached values.
     */
    fun initSwitchFromConfig() {
        val cfgStr = KVPreferences.get("profileConfig", "")
        parseConfig(if ((cfgStr.isNotEmpty())) JSON.parseObject(cfgStr, ProfileKeysInfo::class.java) else null)
        viewModelScope.launch {
            val cloudConfig = ProfileUpdater.getProfileConfig() ?: return@launch
            parseConfig(cloudConfig)
        }
    }

    private fun parseConfig(config: ProfileKeysInfo?) {
        try {
            // toBooleanStrictOrNull accepts only an exact "true" or "false", so a missing key, a
            // null value or text such as "1" or "True" all yield false.
            val privateSwitchValue = config?.profileItemList?.find { it?.profileKey == "imMessageNotice" }
                ?.profileValue?.toBooleanStrictOrNull() ?: false
            val detailSwitchValue = config?.profileItemList?.find { it?.profileKey == "imMessageShowDetail" }
                ?.profileValue?.toBooleanStrictOrNull() ?: false
            // Once the user has toggled a switch, a later parse leaves both switches and their
            // baselines alone; before that, the server config replaces the cache as the reference
            // for detecting user changes.
            if (!switchTouched) {
                privateSwitch.postValue(privateSwitchValue)
                detailSwitch.postValue(detailSwitchValue) // 是否显示消息详情
                initialPrivateSwitch = privateSwitchValue
                initialDetailSwitch = detailSwitchValue
            }
            val otherConfigList = config?.otherProfileItemList?.filterNotNull() ?: emptyList()
            // Posting only on a change avoids rebinding the list when the server copy equals the
            // cached one.
            if (otherConfigList != this.otherConfigList.value) {
                this.otherConfigList.postValue(otherConfigList)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // On a parse failure the switches reset to false even after a user toggle, while the
            // baselines keep their earlier values.
            privateSwitch.postValue(false)
            detailSwitch.postValue(false)
            otherConfigList.postValue(emptyList())
        }
    }

    fun updatePrivateSwitch(checked: Boolean) {
        // A check that only mirrors the shown value (a dialog binding it) is no toggle.
        if (privateSwitch.value != checked) switchTouched = true
        privateSwitch.postValue(checked)
    }

    fun updateDetailsSwitch(checked: Boolean) {
        if (detailSwitch.value != checked) switchTouched = true
        detailSwitch.postValue(checked)
    }

    override fun onCleared() {
        updateSwitchToServer()
        super.onCleared()
    }

    // Runs in the application context so the update outlives the cleared view model
    private fun updateSwitchToServer() = AppInfo.getAppContext().launch {
        // A switch that was never given a value counts as false.
        val privateValue = privateSwitch.value ?: false
        val detailValue = detailSwitch.value ?: false
        // 检查switch值是否有变化，无变化直接返回
        if (privateValue == initialPrivateSwitch && detailValue == initialDetailSwitch) {
            return@launch
        }

        // Both keys are sent even if only one changed: baselines true and false with the detail
        // switch toggled to true send "true" and "true".
        val updates = listOf(
            ProfileReqItem("imMessageNotice", privateValue.toString()),
            ProfileReqItem("imMessageShowDetail", detailValue.toString())
        )
        val success = ProfileUpdater.setProfileConfigs(updates)
        if (success) {
            // 更新本地缓存
            val valueMap = mapOf(
                "imMessageNotice" to privateValue.toString(),
                "imMessageShowDetail" to detailValue.toString()
            )
            // The cache is updated only after a successful write, so a failed call leaves the
            // cache untouched here.
            ProfileUpdater.updateProfileCache(valueMap)
        }
    }
}
