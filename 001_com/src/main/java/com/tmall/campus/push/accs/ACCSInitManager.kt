/*
 * Brings up the "default" ACCS channel and Agoo push registration. initACCS sets up the network
 * SDK and environment, initialises the client and binds the app. It rebinds on every connection
 * while the regId switch allows it. It also hooks login events to bind and unbind the user, then
 * registers Agoo and installs the TLog sender. A successful Agoo registration installs login
 * handlers that set or remove the device alias. Registration failures retry after REGISTER_AGOO
 * with no attempt count. Alias failures retry at most MAX_ALIAS_RETRY times per login or logout.
 */
package com.tmall.campus.push.accs

import android.content.Context

import anetwork.channel.http.NetworkSdkSetting

import com.taobao.accs.ACCSClient
import com.taobao.accs.AccsClientConfig
import com.taobao.accs.AccsException
import com.taobao.accs.IAppReceiver
import com.taobao.accs.base.AccsConnectStateListener
import com.taobao.accs.base.TaoBaseService
import com.taobao.accs.utl.ALog
import com.taobao.accs.utl.OrangeAdapter
import com.taobao.agoo.ICallback
import com.taobao.agoo.IRegister
import com.taobao.agoo.TaobaoRegister
import com.taobao.android.tlog.message.TLogMessage
import com.taobao.login4android.broadcast.LoginAction
import com.taobao.tao.log.TLogInitializer
import com.tmall.campus.push.agoo.AgooTracker
import com.tmall.campus.push.agoo.CampusAgooService
import com.tmall.campus.user.UserCenter
import com.tmall.campus.utils.AppInfo

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.android.agoo.assist.AssistCallback
import org.android.agoo.assist.AssistManager

object ACCSInitManager {
    private val TAG = "ACCSInitManager" + AppInfo.getCurrentProcessName()
    /**
     * Delay in milliseconds before each retry of Agoo registration or of setting the user alias.
     */
    private const val REGISTER_AGOO = 3000L
    /**
     * Retries of setting or removing the user alias after a failure, counted from each login or logout.
     */
    private const val MAX_ALIAS_RETRY = 3

    /**
     * ACCS 服务 ID 与对应服务实现类的映射。
     */
    private val serviceMap = mutableMapOf(
        "orange" to "com.taobao.orange.accssupport.OrangeAccsService",
        "agooSend" to "org.android.agoo.accs.AgooService",
    )
    /**
     * getService resolves a service id to an implementation class name. "orange" gives the Orange
     * service class, while null or an unknown id gives "". The other callbacks only log.
     */
    private val iAppReceiver = object : IAppReceiver {
        override fun getService(serviceId: String?): String {
            return serviceId?.let {
                serviceMap[serviceId]
            } ?: ""
        }

        override fun getAllServices(): Map<String, String> {
            return serviceMap
        }

        override fun onData(userId: String?, dataId: String?, data: ByteArray?) {
            AgooTracker.reportInit("onData: userId: $userId, dataId: $dataId, data: $data")
        }

        override fun onBindApp(errorCode: Int) {
            AgooTracker.reportInit("onBindApp errorCode: $errorCode")
        }

        override fun onUnbindApp(errorCode: Int) {
            AgooTracker.reportInit("onUnbindApp errorCode: $errorCode")
        }

        override fun onBindUser(userId: String?, errorCode: Int) {
            AgooTracker.reportInit("onBindUser userId: $userId, errorCode: $errorCode")
        }

        override fun onUnbindUser(errorCode: Int) {
            AgooTracker.reportInit("onUnbindUser errorCode: $errorCode")
        }

        override fun onSendData(dataId: String?, errorCode: Int) {
            AgooTracker.reportInit("onSendData dataId: $dataId, errorCode: $errorCode")
        }
    }
    /**
     * Agoo registration result: success goes on to alias handling, and failure schedules another
     * registerAgoo after REGISTER_AGOO.
     */
    private val callback = object : IRegister {
        override fun onSuccess(deviceToken: String?) {
            AgooTracker.reportInit("register agoo success")
            // Each success adds one more global login handler through setUserAlias.
            setUserAlias()
        }

        override fun onFailure(errCode: String?, errDesc: String?) {
            AgooTracker.reportInit(
                "register agoo failed",
                "errorCode: $errCode, errorDesc: $errDesc"
            )
            retryRegisterAgoo()

        }

    }


    fun initACCS() {
        NetworkSdkSetting.init(AppInfo.getAppContext())

        // Both SDKs get the raw AppInfo.env here. registerAgoo later sets the Agoo environment
        // again, as 0 or 1.
        ACCSClient.setEnvironment(AppInfo.getAppContext(), AppInfo.env)
        TaobaoRegister.setEnv(AppInfo.getAppContext(), AppInfo.env)
        if (AppInfo.isDebug) {
            ALog.setUseTlog(true)
        }
        AgooTracker.reportInit("init ACCS start")
        // 初始化ACCS配置
        val builder = AccsClientConfig.Builder()
            .setAppKey(AppInfo.appKey)
            .setConfigEnv(if (AppInfo.env == 0) 0 else 1)
            .setTag("default")

        // The client is initialised under the "default" tag. getAccsClient below and
        // setAccsConfigTag in registerAgoo both look it up by that tag.
        ACCSClient.init(AppInfo.getAppContext(), builder.build())

        val accsClient = ACCSClient.getAccsClient("default")
        accsClient?.let {
            // Rebinds the app on every connection, but only while the Orange regId switch reports
            // enabled and valid.
            it.registerConnectStateListener(object : AccsConnectStateListener {
                override fun onConnected(connectInfo: TaoBaseService.ConnectInfo?) {
                    it.also {
                        if (OrangeAdapter.isRegIdSwitchEnableAndValid(AppInfo.getAppContext())) {
                            // 绑定应用：是APP与ACCS通道建立连接的起点，负责APP级资源初始化，如应用鉴权、协议选择等。
                            bindApp(it)
                        }
                    }
                }

                override fun onDisconnected(connectInfo: TaoBaseService.ConnectInfo?) {

                }

            })
        }
        // Binds once right away, apart from the per-connection binding above, then attaches login
        // handlers to this client.
        bindApp(accsClient!!)
        bindUser(accsClient)

        // Agoo is registered only after the ACCS client exists, because registration refers to its
        // "default" config tag.
        initAgoo()


        initTLogMessage()
    }

    fun initTLogMessage() {
        val logSender = TLogMessage()
        TLogInitializer.getInstance().setMessageSender(logSender)
    }

    /**
     * 初始化 Agoo 厂商推送通道。
     */
    fun initAgooAssist() {
        // OEM推送初始化
        AssistManager.init(AppInfo.getAppContext(), object : AssistCallback {
            override fun onRegisterXiaomi(context: Context?, id: String?, key: String?) {
                // 小米
            }

            override fun onRegisterHuawei(context: Context?, id: String?) {
                // 华为
            }

            override fun onRegisterHonor(context: Context?) {
                // 荣耀
            }

            override fun onRegisterFlyme(context: Context?, id: String?, key: String?) {
                // 魅族
            }

            override fun onRegisterOppo(context: Context?, key: String?, secret: String?) {
                // oppo
            }

            override fun onRegisterVivo(context: Context?) {
                // VIVO
            }
        })

    }

    fun initAgoo() {
        // 初始化 Agoo 消息通道，向Agoo服务器注册
        registerAgoo()
    }

    /**
     * Exceptions are logged and swallowed, so initACCS goes on to bindUser and Agoo registration.
     */
    fun bindApp(it: ACCSClient) {
        try {
            it.bindApp(AppInfo.getTTID(), iAppReceiver)
        } catch (e: Exception) {
            AgooTracker.reportInit("bindApp failed", e.message.toString())
        }
    }

    fun bindUser(it: ACCSClient) {
        // Each call adds a global handler tied to this client. Logout or H5 account cancellation
        // unbinds the user, and login success binds the user with the synchronously fetched UID.
        // Other actions are ignored.
        UserCenter.registerGlobalActionHandler { action: LoginAction, _: Boolean ->
            when (action) {
                LoginAction.NOTIFY_H5_CANCEL_SITE_ACCOUNT_SUCCESS,
                LoginAction.NOTIFY_LOGOUT -> {
                    it.unbindUser()
                }

                LoginAction.NOTIFY_LOGIN_SUCCESS -> {
                    it.bindUser(UserCenter.getUIDSync())
                }

                else -> {}
            }
        }
    }

    fun registerAgoo() {

        AgooTracker.reportInit("register aggo")

        // Only AccsException is caught here. When reached through retryRegisterAgoo, other
        // exceptions are caught and printed by the coroutine.
        try {
            // 注册Agoo
            TaobaoRegister.setEnv(
                AppInfo.getAppContext(),
                if (AppInfo.env == 0) 0 else 1
            )
            TaobaoRegister.setAccsConfigTag(AppInfo.getAppContext(), "default")
            TaobaoRegister.setAgooMsgReceiveService(CampusAgooService::class.java.name)
            TaobaoRegister.register(
                AppInfo.getAppContext(),
                "default",
                AppInfo.appKey,
                null,
                AppInfo.getTTID(),
                callback
            )

        } catch (e: AccsException) {
            AgooTracker.reportInit(
                "failed to init agoo",
                e.message.toString()
            )
            retryRegisterAgoo()
        }
    }

    fun retryRegisterAgoo() {
        // A detached GlobalScope coroutine waits 3000 ms and then registers again. Repeated
        // failures keep repeating about every 3 s, because nothing counts the attempts.
        GlobalScope.launch {
            try {
                delay(REGISTER_AGOO)
                registerAgoo()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // 登录后为设备设置用户别名，登出时移除
    fun setUserAlias() {

        // One callback serves both setAlias and removeAlias; a failure re-runs setAlias while the
        // user is logged in and removeAlias after logout, a few times at most.
        var aliasWanted = false
        // Both values are captured and shared by the callback and the login handler. The handler
        // resets them on each login or logout.
        var aliasRetries = 0
        // One callback serves both setAlias and removeAlias, so a failure of either ends up in the
        // same retry logic.
        val iCallback = object : ICallback() {
            override fun onSuccess() {
                //success
                AgooTracker.reportInit("setAlias success")
            }

            override fun onFailure(errorCode: String?, errorMessage: String?) {
                // 失败后重新设置别名
                val retryCallback = this
                AgooTracker.reportInit("setAlias failed", errorCode + errorMessage)
                // The increment happens after the comparison. With MAX_ALIAS_RETRY = 3, failures 1
                // to 3 see 0, 1 and 2 and retry. The fourth failure sees 3 and stops.
                if (aliasRetries++ >= MAX_ALIAS_RETRY) return
                GlobalScope.launch {
                    delay(REGISTER_AGOO)
                    // aliasWanted is read after the delay, so a logout during the wait turns a
                    // pending setAlias retry into removeAlias.
                    if (aliasWanted) {
                        TaobaoRegister.setAlias(AppInfo.getAppContext(), UserCenter.getUIDSync(), retryCallback)
                    } else {
                        TaobaoRegister.removeAlias(AppInfo.getAppContext(), retryCallback)
                    }
                }
            }
        }

        // This registers another handler each time setUserAlias runs, which is once per successful
        // Agoo registration.
        UserCenter.registerGlobalActionHandler { action: LoginAction, _: Boolean ->
            when (action) {
                LoginAction.NOTIFY_LOGIN_SUCCESS -> {
                    aliasWanted = true
                    aliasRetries = 0
                    // setAlias is launched in a coroutine, while removeAlias on logout is called
                    // directly on the handler's thread.
                    GlobalScope.launch {
                        TaobaoRegister.setAlias(
                            AppInfo.getAppContext(),
                            UserCenter.getUID(),
                            iCallback
                        )
                    }

                }

                LoginAction.NOTIFY_LOGOUT -> {
                    aliasWanted = false
                    aliasRetries = 0
                    AgooTracker.reportInit("user logout, removeAlias")
                    TaobaoRegister.removeAlias(AppInfo.getAppContext(), iCallback)
                }

                else -> {}
            }

        }
    }
}
