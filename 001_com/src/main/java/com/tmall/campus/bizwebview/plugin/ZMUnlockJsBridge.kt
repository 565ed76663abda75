/*
 * Lets a web page open a Bluetooth lock. The unlock action checks a MAC address and sync data from
 * JSON, then drives JalreBexManager through registration, openLock and, once the lock answers, a
 * disconnect-and-unregister sequence. The reply to the page is sent from inside the openLock
 * callbacks, so it comes after execute has returned. onDestroy unregisters the manager as well.
 */
package com.tmall.campus.bizwebview.plugin

import android.taobao.windvane.jsbridge.WVApiPlugin
import android.taobao.windvane.jsbridge.WVCallBackContext
import com.alibaba.fastjson.JSON
import com.jalrebex.supriseble.bluetooth.JalreBexManager
import com.jalrebex.supriseble.bluetooth.data.JsonData
import com.jalrebex.supriseble.bluetooth.interfaces.JalreBexCallBack
import com.tmall.campus.bizwebview.plugin.bean.UnlockParams
import com.tmall.campus.utils.AppInfo
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.extensions.safeError
import com.tmall.campus.utils.extensions.safeSuccess
import com.tmall.campus.webview.annotations.Version
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

@Version(1)
class ZMUnlockJsBridge : WVApiPlugin() {
    companion object {
        const val PLUGIN_NAME = "ZMUnlockJsBridge"

        const val ACTION_UNLOCK = "unlock"

        const val INVALID_PARAMS = "invalid params!"

        const val MAC_INVALID_PARAMS = "mac address invalid params!"
    }

    /**
     * Unknown actions get an error reply; true is returned for every action.
     */
    override fun execute(action: String?, params: String?, callback: WVCallBackContext?): Boolean {
        when (action) {
            ACTION_UNLOCK -> unlock(params, callback)
            else -> {
                if (callback != null) {
                    callback.safeError("the method: $action is not supported!")
                }
            }
        }
        return true
    }

    /**
     * 蓝牙扭开锁
     */
    fun unlock(params: String?, callback: WVCallBackContext?): Job? {
        // Work runs in a coroutine on the main dispatcher; with a null callback nothing is
        // launched and null is returned.
        return callback?.launch(Dispatchers.Main) {
            try {
                // Malformed JSON, or a null parse result dereferenced below, ends in the outer
                // catch with the exception message.
                val unlockParams = JSON.parseObject(params, UnlockParams::class.java)
                if (unlockParams.macAddress.isNullOrEmpty()) {
                    callback.safeError(INVALID_PARAMS)
                    return@launch
                }
                if (unlockParams.syncData.isNullOrEmpty()) {
                    callback.safeError(INVALID_PARAMS)
                    return@launch
                }

                if (!isValidMacAddress(unlockParams.macAddress)) {
                    callback.safeError(MAC_INVALID_PARAMS)
                    return@launch
                }

                // The manager is registered with the application before every unlock and
                // unregistered again in disConnectBle, so each call makes a full
                // register/unregister cycle.
                JalreBexManager.getManager().registJalreBex(AppInfo.getApplication())
                JalreBexManager.getManager().openLock(unlockParams.macAddress, unlockParams.syncData, object : JalreBexCallBack.MvResultCallBack {
                    override fun onSuccess(result: String) {
                        // Teardown runs before the reply on both paths, so the page is answered
                        // only after those calls have been made.
                        disConnectBle()
                        callback.safeSuccess(result)
                    }

                    override fun onFail(result: String) {
                        disConnectBle()
                        try {
                            // The failure text is parsed as JsonData to build a readable message;
                            // if it is not valid JSON, the raw text is sent instead.
                            val jsonData = JSON.parseObject(result, JsonData::class.java)
                            callback.safeError("resultCode:${jsonData?.resultCode}, resultMsg:${jsonData?.resultMsg}, resultData:${jsonData?.resultData}")
                        } catch (e: Exception) {
                            callback.safeError(result)
                        }
                    }
                })
            } catch (e: Exception) {
                callback.safeError(e.message)
            }
        }
    }

    /**
     * All three teardown calls share one try, so if an earlier one throws, the later ones are
     * skipped and the exception is swallowed.
     */
    fun disConnectBle() {
        try {
            JalreBexManager.getManager().disConnectJalreBexBle()
            JalreBexManager.getManager().cancelBle()
            JalreBexManager.getManager().unRegistJalreBex()
        } catch (ignore: Exception) {}
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            JalreBexManager.getManager().unRegistJalreBex()
        } catch (ignore: Exception) {}
    }

    /**
     * Accepts six two-digit hex pairs joined by ':' or '-', in any letter case;
     * "AA:bb:CC:dd:EE:ff" and "AA-BB:CC-DD:EE-FF" both pass because each separator is matched on
     * its own, while "AABBCCDDEEFF" fails.
     */
    fun isValidMacAddress(mac: String): Boolean {
        val macRegex = "^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$"
        return mac.matches(macRegex.toRegex())
    }
}
