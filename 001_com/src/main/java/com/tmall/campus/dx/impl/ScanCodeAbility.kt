/*
 * Scans a code by opening the scan page for a result and turning its outcome into the ability's
 * events. scan needs the environment Context to be an Activity. It builds a MegaCallbackManager
 * callback and passes it, with the route and two string extras, to openUriForResult. A non-blank
 * scanned string becomes the only entry of a success result. A blank result, a scan error or an
 * exception at any stage becomes onError with code "500".
 */
package com.tmall.campus.dx.impl

import android.app.Activity
import com.alibaba.ability.env.IAbilityContext
import com.alibaba.ability.result.ErrorResult
import com.taobao.android.abilityidl.ability.AbsScanCodeAbility
import com.taobao.android.abilityidl.ability.IScanCodeCompletedEvents
import com.taobao.android.abilityidl.ability.ScanCodeResult
import com.taobao.android.abilityidl.ability.ScanCodeScanParams
import com.taobao.android.abilityidl.ability.ScanCodeSuccessResult
import com.tmall.campus.logger.Logger
import com.tmall.campus.route.MegaCallbackManager

class ScanCodeAbility : AbsScanCodeAbility() {
    companion object {
        const val TAG = "ScanCodeAbility"
    }

    override fun scan(
        abilityContext: IAbilityContext,
        params: ScanCodeScanParams,
        events: IScanCodeCompletedEvents
    ) {
        val activity = abilityContext.abilityEnv.context
        // A null Context also fails this check, so it gets the same error.
        if (activity !is Activity) {
            Logger.e(TAG, "scan: context is not Activity")
            events.onError(ErrorResult("500", "Context is not Activity"))
            return
        }

        try {
            val callback = object : MegaCallbackManager.MegaCallback {
                override fun onSuccess(result: String?) {
                    try {
                        // Null, empty and whitespace-only results all count as a failed scan.
                        if (result.isNullOrBlank()) {
                            events.onError(ErrorResult("500", "result is empty"))
                            return
                        }

                        // 构建扫码结果
                        val scanCodeResult = ScanCodeResult().apply {
                            code = result
                        }
                        
                        val successResult = ScanCodeSuccessResult().apply {
                            results = listOf(scanCodeResult)
                        }
                        events.onSuccess(successResult)
                        
                    } catch (e: Exception) {

                        // Also catches exceptions thrown by events.onSuccess itself, so onError
                        // can follow a success call that throws.
                        events.onError(ErrorResult("500", e.message ?: "Parse result failed"))
                    }
                }

                override fun onError(errorMsg: String?, errorCode: String?) {

                    // Always reports code "500" whatever errorCode is, using errorMsg or a default
                    // text when errorMsg is null.
                    events.onError(ErrorResult("500", errorMsg ?: "Scan failed"))
                }
            }

            // 调用扫码页面
            MegaCallbackManager.openUriForResult(
                activity,
                "/tools/scan",
                callback, "needNoAction" to "true",
                "type" to "mega"
            )

        } catch (e: Exception) {
            // Covers exceptions thrown synchronously while starting the scan page. Results after
            // that arrive through the callback.
            events.onError(ErrorResult("500", e.message ?: "Scan failed"))
        }
    }
}
