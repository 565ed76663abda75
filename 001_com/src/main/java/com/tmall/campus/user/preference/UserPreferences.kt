/*
 * Keeps the user's recommendation preference and community certification info in sync between the
 * server and the observable values held by UserDataSpace. Three methods each launch a
 * fire-and-forget coroutine on the IO dispatcher, call UserApiService synchronously, and pass any
 * usable result to a matching on...Success method that posts it. Exceptions are printed and
 * dropped, so a failed call leaves the published values unchanged. loadUserPreference posts the
 * cached preference first and then starts a refresh.
 */
package com.tmall.campus.user.preference

import com.taobao.login4android.Login
import com.tmall.campus.apicenter.APICenter
import com.tmall.campus.apicenter.executeImpl
import com.tmall.campus.user.UserLogger
import com.tmall.campus.user.biz.CertificationResult
import com.tmall.campus.user.biz.UserApiService
import com.tmall.campus.user.biz.UserDataSpace
import com.tmall.campus.user.biz.UserPreferenceInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object UserPreferences {
    fun updateUserPreference(): Job {
        return GlobalScope.launch(Dispatchers.IO) {
            try {
                if (!Login.checkSessionValid()) {
                    UserLogger.d("not login, skip update user info")
                    return@launch
                }
                val userService = APICenter.get().create(UserApiService::class.java)
                // A missing call or a null body ends the coroutine without posting anything.
                val recommendStatus = userService.getRecommendationStatus()?.execute()?.body() ?: return@launch
                onLoadUserPreferenceSuccess(recommendStatus)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun setRecommendSwitchStatus(open: Boolean): Job {
        return GlobalScope.launch(Dispatchers.IO) {
            try {
                if (!Login.checkSessionValid()) {
                    UserLogger.d("not login, skip update user info")
                    return@launch
                }
                val userService = APICenter.get().create(UserApiService::class.java)
                val recommendStatus =
                    userService.setRecommendationStatus(open)?.execute()?.body() ?: return@launch
                // Only an explicit true result updates local state; false or null leaves the old
                // switch value showing.
                if (recommendStatus.result == true) {
                    onUpdateRecommendStatusSuccess(open)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun updateCommunityStudentAuthInfo(): Job {
        return GlobalScope.launch(Dispatchers.IO) {
            // Unlike the other two requests, this one runs without checking the login session
            // first.
            try {
                val userService = APICenter.get().create(UserApiService::class.java)
                val response = userService.getCertificationInfo()?.executeImpl() ?: return@launch
                if (!response.isSuccessful) return@launch
                val authInfo = response.data ?: return@launch
                onUpdateCommunityAuthInfoSuccess(authInfo)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun onLoadUserPreferenceSuccess(userPreferenceInfo: UserPreferenceInfo) {
        UserDataSpace.apply {
            // The info is stored before it is posted.
            storeUserPreferenceInfo(userPreferenceInfo)
            this.userPreferenceInfo.postValue(userPreferenceInfo)
        }
    }

    fun onUpdateRecommendStatusSuccess(open: Boolean) {
        val newUserPreferenceInfo = UserDataSpace.userPreferenceInfo.value
        // The current value is changed in place; if nothing was posted yet, null is posted. The
        // change is not passed to storeUserPreferenceInfo.
        newUserPreferenceInfo?.itemRecommend = open
        UserDataSpace.userPreferenceInfo.postValue(newUserPreferenceInfo)
    }

    fun onUpdateCommunityAuthInfoSuccess(certificationResult: CertificationResult) {
        UserDataSpace.communityAuthInfo.postValue(certificationResult)
    }

    fun loadUserPreference() {
        // Observers get the cached value at once, and a successful refresh posts again over it.
        UserDataSpace.getLastUserPreferenceInfo()?.let {
            UserDataSpace.userPreferenceInfo.postValue(it)
        }
        updateUserPreference()
    }

}
