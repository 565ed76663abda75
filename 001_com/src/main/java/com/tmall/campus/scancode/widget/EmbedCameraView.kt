/*
 * Wraps a CameraView so that a WindVane page can embed it under the "camera" type, once register()
 * has been called. generateView creates the view and returns it at once. On the main coroutine it
 * then requests camera permission, applies the page's flash and interval parameters, and forwards
 * each scan result to JavaScript as an onScanCode event. Later parameter changes and the host's
 * lifecycle callbacks are passed on to the same CameraView.
 */
package com.tmall.campus.scancode.widget

import android.annotation.SuppressLint
import android.content.Context
import android.taobao.windvane.embed.BaseEmbedView
import android.taobao.windvane.embed.WVEVManager
import android.taobao.windvane.jsbridge.WVCallBackContext
import android.taobao.windvane.standardmodal.WVStandardEventCenter
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.fastjson.JSON
import com.tmall.campus.logger.Logger
import com.tmall.campus.permission.RTPermissions
import com.tmall.campus.scancode.Constants
import com.tmall.campus.scancode.FlashMode
import com.tmall.campus.scancode.bean.ScanResultEvent
import com.tmall.campus.utils.extensions.launch
import com.tmall.campus.utils.extensions.parseLongParams
import com.tmall.campus.utils.extensions.parseStringParams
import com.tmall.campus.webview.annotations.Version
import kotlinx.coroutines.Dispatchers

@Version(1)
class EmbedCameraView : BaseEmbedView() {

    companion object {

        const val KEY_FLASH = "flash"

        const val KEY_INTERVAL = "interval"

        const val EVENT_SCAN_RESULT = "onScanCode"

        const val TYPE = "camera"

        const val TAG = "EmbedCameraView"

        fun register() {
            WVEVManager.registerEmbedView(TYPE, EmbedCameraView::class.java, false)
        }
    }

    override fun getViewType(): String {
        return TYPE
    }

    /**
     * Set only in generateView, so the lifecycle hooks below need generateView to have run first.
     */
    private lateinit var cameraView: CameraView

    /**
     * Null until parameters are read; while it is null, updateTorch leaves the torch untouched.
     */
    private var isFlashOn: Boolean? = null

    private var interVal: Long? = null

    @SuppressLint("SuspiciousIndentation")
    override fun generateView(context: Context): View {
        // If the context is not an AppCompatActivity, the coroutine never starts. Parameters and
        // the scan listener are then never applied.
        val activity: AppCompatActivity? = context as? AppCompatActivity
        cameraView = CameraView(context)
            activity?.launch(Dispatchers.Main) {
                RTPermissions.requestCamera()
                // Parameters and the listener are applied only after requestCamera returns, so the
                // view is already returned and shown before then.
                initParams()
                registerEventListener()
            }
        return cameraView
    }

    private fun initParams() {
        isFlashOn = parseStringParams(KEY_FLASH) == FlashMode.TORCH_ON.value
        interVal = parseLongParams(KEY_INTERVAL)
        updateCameraView()
    }

    fun updateCameraView() {
        updateTorch()
        updateInterval()
    }

    fun updateTorch() {
        isFlashOn?.apply {
            cameraView.setTorch(this)
        }
    }

    fun updateInterval() {
        // A missing or short interval is raised to a floor of 2000 ms: null or 500 becomes 2000,
        // while 3000 is kept.
        if ((interVal ?: 0L) < 2000L) {
            interVal = 2000L
        }
        interVal?.apply {
            cameraView.updateInterval(this)
        }
    }

    private fun registerEventListener() {
        // Each result is wrapped as ScanResultEvent(Detail(result)), serialised with fastjson, and
        // posted to this embed's webView.
        cameraView.onScanResultListener = {
            val detail = ScanResultEvent.Detail(it)
            val event = ScanResultEvent(detail)
            WVStandardEventCenter.postNotificationToJS(
                webView,
                EVENT_SCAN_RESULT,
                JSON.toJSONString(event)
            )
        }
    }

    override fun execute(action: String?, params: String?, callback: WVCallBackContext?): Boolean {
        return super.execute(action, params, callback)
    }

    override fun onAttachedToWebView() {
        Log.d(TAG, "onAttachedToWebView: ")
        super.onAttachedToWebView()
        cameraView.onResume()
        Logger.info("mixComponent", "camera", Constants.EVENT_CAMERA_ATTACHED, true)
    }

    override fun onDetachedFromWebView() {
        Log.d(TAG, "onDetachedFromWebView: ")
        super.onDetachedFromWebView()
    }

    override fun onResume() {
        Log.d(TAG, "onResume: ")
        super.onResume()
        cameraView.onResume()
    }

    override fun onPause() {
        Log.d(TAG, "onPause: ")
        super.onPause()
        cameraView.onPause()
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy: ")
        super.onDestroy()
        // The camera is paused before it is destroyed, the same call made in onPause.
        cameraView.onPause()
        cameraView.onDestroy()
    }

    override fun onParamChanged(keys: Array<out String>?, values: Array<out String>?) {
        Log.d(TAG, "onParamChanged: ")
        super.onParamChanged(keys, values)
        keys?.apply {
            // index advances for every key, including ignored ones, so each key stays paired with
            // the value at the same position.
            var index = 0
            this.forEach {
                when (it) {
                    KEY_FLASH -> {
                        isFlashOn = values?.get(index) == FlashMode.TORCH_ON.value
                        updateTorch()
                    }
                    KEY_INTERVAL -> {
                        // If values is null, this parses the string "null", which gives null.
                        // updateInterval then falls back to 2000.
                        interVal = values?.get(index).toString().toLongOrNull()
                        updateInterval()
                    }
                    else -> {}
                }
                index++
            }
        }
    }
}
