/*
 * Callback extending IAbilityCallback with five methods: onFailure, onReceiveAttachedResponse and
 * onReceiveData all receive a NextRPCReceiveDataResult, while onCreateRequest takes a
 * NextRPCRequest and onFinish takes a NextRPCFinishResult.
 */
package com.taobao.android.abilityidl.ability

import com.taobao.android.abilityidl.callback.IAbilityCallback

interface INextRPCRequestNextRPCEvents : IAbilityCallback {
    fun onCreateRequest(request: NextRPCRequest)

    fun onFailure(data: NextRPCReceiveDataResult)

    fun onFinish(result: NextRPCFinishResult)

    fun onReceiveAttachedResponse(data: NextRPCReceiveDataResult)

    fun onReceiveData(data: NextRPCReceiveDataResult)
}
