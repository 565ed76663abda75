/*
 * Callback extending IAbilityCallback whose onChange method receives a GeneralSettingOnChangeData.
 */
package com.taobao.android.abilityidl.ability

import com.taobao.android.abilityidl.callback.IAbilityCallback

interface IGeneralSettingChangeListenerEvents : IAbilityCallback {
    fun onChange(data: GeneralSettingOnChangeData)
}
