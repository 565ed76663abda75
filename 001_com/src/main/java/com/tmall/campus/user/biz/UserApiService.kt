/*
 * Declares the user module's remote calls. Each method carries an @API annotation naming a remote
 * API, all at version 1.0, and returns a nullable APICall typed to that API's response. @Field
 * gives the request name of each argument, which can differ from the Kotlin parameter name.
 */
package com.tmall.campus.user.biz

import com.tmall.campus.apicenter.APICall
import com.tmall.campus.apicenter.http.API
import com.tmall.campus.apicenter.http.Field
import com.tmall.campus.user.channel.UpdateChannelResult

/**
 * description:登录模块apiservice
 */
interface UserApiService {

    @API(value = "mtop.tmall.campus.member.user.login", version = "1.0")
    fun getUserLoginStatus(): APICall<LoginStatus>?

    @API(value = "mtop.tmall.campus.member.app.user.get", version = "1.0")
    fun getUserInfo(@Field("platForm") platForm: String = "android"): APICall<UserInfo>?

    @API(value = "mtop.tmall.campus.guide.app.user.profile.get", version = "1.0")
    fun getRecommendationStatus(): APICall<UserPreferenceInfo>?

    @API(value = "mtop.tmall.campus.guide.app.user.profile.item.recommend.set", version = "1.0")
    fun setRecommendationStatus(@Field("openItemRecommend") turnOn: Boolean)
            : APICall<RecommendStatus>?

    @API(value = "mtop.tmall.campus.guide.app.eleme.url.auth", version = "1.0")
    fun getElemeUrl(@Field("sourceURL") sourceURL: String): APICall<ElemeAuthorizedResult>?

    @API(value = "mtop.tmall.campus.member.user.channel.source.update", version = "1.0")
    fun updateChannel(@Field("channelSource") channelSource: String): APICall<UpdateChannelResult>?

    @API(value = "mtop.tmall.campus.member.user.profile.get", version = "1.0")
    fun getProfileKeys(@Field("profileKeys") profileKeys: String): APICall<ProfileKeysInfo>?

    @API(value = "mtop.tmall.campus.member.user.profile.set", version = "1.0")
    fun updateProfileKeys(
        @Field("profileId") profileId: String,
        @Field("profileValue") profileValue: String
    ): APICall<CommonStatus>?

    @API(value = "mtop.tmall.campus.content.user.invitation.certification.info.get", version = "1.0")
    fun getCertificationInfo(): APICall<CertificationResult>?
}
