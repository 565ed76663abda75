// Stand-in for the Mega ability IDL (generated ability types): native-side event sink of one ability (no members are called here).
package com.taobao.android.abilityidl.abilitynative;

import com.taobao.android.abilityidl.callback.IAbilityCallback;

public interface IMegaOpenContainerLoadAppInfoCallbackEvents extends IAbilityCallback {
}
