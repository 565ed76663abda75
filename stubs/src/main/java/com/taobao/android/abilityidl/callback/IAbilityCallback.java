// Stand-in for the Mega ability IDL (generated ability types): base of an ability's event callbacks.
package com.taobao.android.abilityidl.callback;

import com.alibaba.ability.result.ErrorResult;

public interface IAbilityCallback {
    default void onError(ErrorResult result) {
    }
}
