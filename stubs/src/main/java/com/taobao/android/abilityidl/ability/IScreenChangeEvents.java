// Stand-in for the Mega ability IDL (generated ability types): the events of a screen listener (a screenshot taken,
// the orientation changed), each with its data.
package com.taobao.android.abilityidl.ability;

import com.taobao.android.abilityidl.callback.IAbilityCallback;

import java.util.Map;

public interface IScreenChangeEvents extends IAbilityCallback {
    void onChange(Map<String, Object> data);
}
