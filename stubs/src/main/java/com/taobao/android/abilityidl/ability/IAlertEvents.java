// Stand-in for the Mega ability IDL (generated ability types): events of the alert ability.
package com.taobao.android.abilityidl.ability;

import com.taobao.android.abilityidl.callback.IAbilityCallback;

public interface IAlertEvents extends IAbilityCallback {
    void onConfirm(AlertConfirmInfo info);

    void onCancel(AlertConfirmInfo info);
}
