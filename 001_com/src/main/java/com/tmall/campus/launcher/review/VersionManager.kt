/*
 * Fetches the approved app version from the server, publishes it through a LiveData, and compares
 * it with the installed version name. getLatestVersion has to run first, and isLatestVersion only
 * sees values that have already been delivered.
 */
package com.tmall.campus.launcher.review

import androidx.lifecycle.MutableLiveData
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.logger.Logger
import com.tmall.campus.utils.AppInfo

object VersionManager {

    const val TAG = "VersionManager"

    val latestVersionInfo = MutableLiveData<String>()

    /**
     * Every failure path (null call, null body, empty version or any exception) posts null, so
     * each call posts exactly one value.
     */
    internal fun getLatestVersion() {
        Logger.d(TAG, "start get latest version")
        try {
            val call = APICenter.get().create(VersionService::class.java).getLatestVersion()
            val status = call?.execute()?.run {
                body()
            }
            val latestVersion = status?.androidApprovalVersion
            if (latestVersion.isNullOrEmpty()) {
                Logger.d(TAG, "latest version is null or empty")
                latestVersionInfo.postValue(null)
            } else {
                Logger.d(TAG, "latest version: $latestVersion")
                latestVersionInfo.postValue(latestVersion)
            }
        } catch (e: Exception) {
            Logger.d(TAG, "get latest version failed: ${e.message}")
            latestVersionInfo.postValue(null)
        }
    }

    /**
     * postValue delivers on the main thread later, so the value may still be stale right after
     * getLatestVersion returns. For example, server 2.3.0 and app 2.3.0 gives true, while null or
     * empty gives false.
     */
    fun isLatestVersion(): Boolean {
        val latestVersion = latestVersionInfo.value
        return latestVersion.isNullOrEmpty().not()
                && latestVersionInfo.value == AppInfo.getAppVersionName()
    }

}
