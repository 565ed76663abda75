/*
 * Contract for user account operations: synchronous and suspending UID lookup, login state and
 * start, QR-code login, Taobao binding with an optional result callback, and default avatar and
 * nickname.
 */
package com.tmall.campus.route

import android.app.Activity
import android.content.Context

interface IUserCenter {

    fun getUIDSync(): String?

    suspend fun getUID(): String?

    suspend fun isLogin(): Boolean?

    fun isQRLoginUrl(url: String): Boolean

    fun qrLogin(context: Context, url: String)

    fun checkBindTaoBao(): Boolean

    fun bindTaoBao(activity: Activity, listener: ((Boolean) -> Unit)? = null)

    fun getDefaultAvatar(): String

    suspend fun startLogin()

    fun getDefaultNickName(): String

    fun getLastMobileNetSwitch(): Boolean
}
