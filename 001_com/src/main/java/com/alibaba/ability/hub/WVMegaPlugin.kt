// Stand-in for the Mega ability bridge of the web container (plugin "WVMega", registered by the
// AbilityKit wrapper's registerWeexAndWindvane): a page's WVMega.call {ability, action, options}
// runs the ability through the ability hub and answers the page with the ability's result and its event
// type; an error or a result typed as a failure (onFail, onFailure) answers as a failure.
package com.alibaba.ability.hub

import android.taobao.windvane.jsbridge.WVApiPlugin
import android.taobao.windvane.jsbridge.WVCallBackContext
import android.taobao.windvane.jsbridge.WVResult
import android.view.View
import com.alibaba.ability.callback.IOnCallbackListener
import com.alibaba.ability.env.AbilityEnv
import com.alibaba.ability.env.IAbilityContext
import com.alibaba.ability.env.IAbilityEnv
import com.alibaba.ability.env.PerfTracer
import com.alibaba.ability.result.ErrorResult
import com.alibaba.ability.result.ExecuteResult
import org.json.JSONObject
import java.lang.ref.WeakReference

class WVMegaPlugin : WVApiPlugin() {
    /**
     * Created lazily on the first call, so the plugin's context is read then. Its cached abilities
     * live as long as the plugin and are released in onDestroy.
     */
    private val adapter by lazy {
        AbilityHubAdapter(AbilityEnv("windvane", "windvane").withContext(context))
    }

    override fun execute(action: String?, params: String?, callback: WVCallBackContext?): Boolean {
        // Only the call action is handled; returning false leaves any other action unhandled by
        // this plugin.
        if (action != "call") return false
        // Params that do not parse as a JSON object answer a parameter error; true still marks the
        // action as handled.
        val call = try {
            JSONObject(params ?: "")
        } catch (e: Exception) {
            callback?.error(WVResult(WVResult.RET_PARAM_ERR))
            return true
        }
        val options = try {
            // options arrives as a JSON string inside the call. When it is missing or empty an
            // empty object is used, so an ability with no options still runs.
            call.optString("options").let { if (it.isEmpty()) JSONObject() else JSONObject(it) }
        } catch (e: Exception) {
            callback?.error(WVResult(WVResult.RET_PARAM_ERR))
            return true
        }
        val values = HashMap<String, Any>()
        // Values are copied as org.json returns them, so nested objects stay JSONObject or
        // JSONArray and a JSON null stays JSONObject.NULL.
        options.keys().forEach { key -> values[key] = options.get(key) }
        // A fresh context for each call. env is left null so the adapter fills in its own, and the
        // web view, when it is a View, becomes the invoking view held weakly.
        val abilityContext = object : IAbilityContext {
            override var env: IAbilityEnv? = null
            override var bindingID: String? = null
            override var pageId: String? = null
            override var invokeViewRef: WeakReference<View>? = (webView as? View)?.let { WeakReference(it) }
            override val tracer = PerfTracer()
            override var userContext: Any? = null
            override var userDataMap: MutableMap<String, Any>? = null
        }
        adapter.asyncCall(call.optString("ability"), call.optString("action"), abilityContext, values,
            object : IOnCallbackListener {
                override fun onCallback(result: ExecuteResult) {
                    // Failure is an ErrorResult or a result typed onFail or onFailure. For
                    // example, type onFail with data {x: 1} answers through error with type onFail
                    // and x: 1.
                    val failed = result is ErrorResult || result.type == "onFail" || result.type == "onFailure"
                    val answer = WVResult(if (failed) WVResult.FAIL else WVResult.SUCCESS)
                    answer.addData("type", result.type)
                    if (result is ErrorResult) {
                        answer.addData("errorCode", result.code)
                        answer.addData("errorMsg", result.msg)
                    }
                    // Data entries are added at the top level beside type and the error fields,
                    // not nested under a data key.
                    result.data?.forEach { (k, v) -> answer.addData(k, v) }
                    if (failed) callback?.error(answer) else callback?.success(answer)
                }
            })
        // true is returned even when the answer comes later, once the ability calls back.
        return true
    }

    override fun onDestroy() {
        adapter.onDestroy()
        super.onDestroy()
    }
}
