/*
 * Receives the callbacks that the WeChat SDK delivers to this activity and logs them. onCreate
 * creates the IWXAPI client. Both onCreate and onNewIntent pass the current intent through
 * handleWxIntent, which lets the SDK decode it and call back onReq or onResp on this handler. Only
 * mini-program launch responses are acted on, and their extMsg is logged, with null logged as an
 * empty string.
 */
package com.tmall.campus.and.wxapi

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import com.tmall.campus.logger.Logger

class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    private var wxApi: IWXAPI? = null

    private fun logMiniProgramResult(message: String) {
        Logger.i("WXEntryActivity", "process MiniProgram result: $message")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        handleWxIntent()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent must come before handleWxIntent, which reads the activity's intent property.
        // Without it, a relaunch would handle the first intent again.
        setIntent(intent)
        handleWxIntent()
    }

    override fun onReq(baseReq: BaseReq?) {
        Logger.i("WXEntryActivity", "onReq: $baseReq")
    }

    override fun onResp(baseResp: BaseResp?) {
        if (baseResp?.type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            val extraData: String = (baseResp as WXLaunchMiniProgram.Resp).extMsg.orEmpty()
            logMiniProgramResult(extraData)
        }
    }

    private fun handleWxIntent() {
        try {
            wxApi?.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
