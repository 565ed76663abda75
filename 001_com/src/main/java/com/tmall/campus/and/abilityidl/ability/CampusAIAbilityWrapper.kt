/*
 * Routes ability calls by API name to an AbsCampusAIAbility, and handles only "getAnswer". The raw
 * params map is parsed into CampusAIRequestParams, and the implementation is called with an event
 * listener. Success, failure and progress events are forwarded to the AbilityCallback as finish
 * callbacks tagged with the event name, and errors go through errorCallback.
 */
package com.tmall.campus.and.abilityidl.ability

import com.alibaba.ability.AbsAbilityWrapper
import com.alibaba.ability.callback.AbilityCallback
import com.alibaba.ability.env.IAbilityContext
import com.alibaba.ability.result.ErrorResult
import com.alibaba.ability.result.ExecuteResult
import com.alibaba.ability.result.FinishResult
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

class CampusAIAbilityWrapper(impl: AbsCampusAIAbility) :
    AbsAbilityWrapper<AbsCampusAIAbility>(impl) {

    override fun execute(
        api: String, context: IAbilityContext, params: Map<String, *>, callback: AbilityCallback
    ): ExecuteResult? {
        // Apart from a params failure, every path returns null, so getAnswer results reach the
        // caller only through the callback; unknown API names also return null.
        when (api) {

            "getAnswer" -> {
                val paramsObject: CampusAIRequestParams = try {
                    CampusAIRequestParams(params)
                } catch (e: Throwable) {
                    // A missing url throws in the params constructor; its message is returned as a
                    // params-invalid error and the implementation is never called.
                    return ErrorResult.StandardError.paramsInvalid(e.message)
                }

                abilityImpl.getAnswer(context, paramsObject, object : ICampusAIRequestEvents {
                    override fun onSuccess() {
                        callback.finishCallback(FinishResult(null, "onSuccess"))
                    }

                    override fun onFail(result: CampusAIFailResult) {
                        // The fail result is converted with fastjson; if the conversion does not
                        // yield a JSONObject, null is sent as the data.
                        val data =
                            JSON.toJSON(result) as? JSONObject
                        callback.finishCallback(FinishResult(data, "onFail"))
                    }

                    override fun onProgress(result: String) {
                        // Each progress string is sent as {"result": text} under the tag
                        // onProgress.
                        val data = JSONObject(mutableMapOf("result" to result))
                        callback.finishCallback(FinishResult(data, "onProgress"))
                    }

                    override fun onError(result: ErrorResult) {
                        super.onError(result)
                        callback.errorCallback(result)
                    }

                })
            }
        }

        return null
    }
}
