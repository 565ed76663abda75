/*
 * Callback extending IAbilityCallback with one method, onClick, which takes no arguments.
 */
package com.taobao.android.abilityidl.ability

import com.taobao.android.abilityidl.callback.IAbilityCallback

interface INavBarSetRightItemEvents : IAbilityCallback {
    fun onClick()
}
