/*
 * Routes a named API call to the wrapped contacts ability and relays its events to the caller's
 * AbilityCallback. For "query", the raw params map is first turned into a ContactsQueryParam.
 * Results are converted with fastjson and tagged with the event name, so the caller tells outcomes
 * apart by that string.
 */
package com.taobao.android.abilityidl.ability

import com.alibaba.ability.AbsAbilityWrapper
import com.alibaba.ability.callback.AbilityCallback
import com.alibaba.ability.env.IAbilityContext
import com.alibaba.ability.result.ErrorResult
import com.alibaba.ability.result.ExecuteResult
import com.alibaba.ability.result.FinishResult
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject

class ContactsAbilityWrapper(impl: AbsContactsAbility) : AbsAbilityWrapper<AbsContactsAbility>(impl) {
    override fun execute(
        api: String,
        context: IAbilityContext,
        params: Map<String, Any?>,
        callback: AbilityCallback
    ): ExecuteResult? {
        when (api) {
            "choose" -> {
                abilityImpl.choose(context, object : IContactsContactChooseEvents {
                    override fun onChosen(result: ContactsResult) {
                        // When fastjson does not produce a JSONObject, the as? cast yields null
                        // and the finish result carries no data.
                        val resultJsonOb = JSON.toJSON(result) as? JSONObject
                        callback.finishCallback(FinishResult(resultJsonOb, "onChosen"))
                    }

                    override fun onCancelled() {
                        // Cancellation is reported as a finish with no data, not as an error.
                        callback.finishCallback(FinishResult(null, "onCancelled"))
                    }

                    override fun onError(result: ErrorResult) {
                        super.onError(result)
                        callback.errorCallback(result)
                    }
                })
            }
            "query" -> {
                val queryParamWrapper = try {
                    ContactsQueryParam(params)
                } catch (ex: Throwable) {
                    // A failure while building the params is returned at once as a params-invalid
                    // error, and query is never called.
                    return ErrorResult.StandardError.paramsInvalid(ex.message)
                }
                abilityImpl.query(context, queryParamWrapper, object : IContactsContactQueryEvents {
                    override fun onFound(result: ContactsQueryResult) {
                        val resultJsonOb = JSON.toJSON(result) as? JSONObject
                        callback.finishCallback(FinishResult(resultJsonOb, "onFound"))
                    }

                    override fun onError(result: ErrorResult) {
                        super.onError(result)
                        callback.errorCallback(result)
                    }
                })
            }
            else -> {}
        }
        // Null is returned for every API; an unknown API name gets null and the callback is never
        // invoked.
        return null
    }
}
