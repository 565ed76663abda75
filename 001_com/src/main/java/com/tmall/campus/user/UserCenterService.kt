/*
 * Exposes the user module to other modules through IUserCenter, registered for lookup by the
 * DRouter @Service annotation. Each method forwards to the UserCenter singleton, except the
 * mobile-network switch, which is read from UserDataSpace.
 */
package com.tmall.campus.user

import android.app.Activity
import android.content.Context

import com.didi.drouter.annotation.Service
import com.tmall.campus.route.IUserCenter
import com.tmall.campus.user.biz.UserDataSpace

@Service(function = [IUserCenter::class])
class UserCenterService : IUserCenter {

    override suspend fun isLogin(): Boolean = UserCenter.isLogin()

    override suspend fun startLogin() {
        UserCenter.startLogin()
    }

    override suspend fun getUID(): String? = UserCenter.getUID()

    override fun getUIDSync(): String? = UserCenter.getUIDSync()

    override fun getDefaultAvatar(): String = UserCenter.getDefaultAvatar()

    override fun getDefaultNickName(): String = UserCenter.getDefaultNick()

    override fun isQRLoginUrl(url: String): Boolean {
        return UserCenter.isQRLoginUrl(url)
    }

    override fun qrLogin(context: Context, url: String) {
        return UserCenter.qrLogin(context, url)
    }

    override fun checkBindTaoBao(): Boolean {
        return UserCenter.checkBindTaoBao()
    }

    override fun bindTaoBao(activity: Activity, listener: ((Boolean) -> Unit)?) {
        // The two-argument result is reduced to a boolean. Code 0 means success and any other code
        // means failure. The second argument is ignored, and a null listener simply drops the
        // result.
        return UserCenter.bindTaoBao(activity) { code, _ ->
            val success = code == 0
            listener?.invoke(success)
        }
    }

    override fun getLastMobileNetSwitch(): Boolean {
        return UserDataSpace.getLastMobileNetSwitch()
    }
}
