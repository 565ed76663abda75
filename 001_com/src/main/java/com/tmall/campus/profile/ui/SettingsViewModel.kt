/*
 * Thin ViewModel that exposes the app version name as LiveData and forwards update checks and
 * recommendation or profile status changes to UpdateDataSource and UserCenter.
 */
package com.tmall.campus.profile.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.taobao.update.datasource.UpdateDataSource
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.AppInfo

class SettingsViewModel : ViewModel() {
    val appVersion: LiveData<String>
        get() = _appVersion
    /**
     * Created on first access with the version name read at that moment; appVersion exposes it
     * read-only.
     */
    private val _appVersion by lazy {
        MutableLiveData(AppInfo.appVersionName)
    }

    fun checkUpdate() {
        UpdateDataSource.getInstance().startUpdate(false, false)
    }

    fun updateRecommendStatus(open: Boolean) {
        UserCenter.updateRecommendStatus(open)
    }

    fun updateCommonStatus(profileId: String, profileKey: String, profileValue: Boolean) {
        UserCenter.updateCommonStatus(profileId, profileKey, profileValue)
    }


}
