// Stand-in for the Mega ability IDL (generated ability types): events of the scan-code ability.
package com.taobao.android.abilityidl.ability;

import com.taobao.android.abilityidl.callback.IAbilityCallback;

public interface IScanCodeCompletedEvents extends IAbilityCallback {
    void onSuccess(ScanCodeSuccessResult result);
}
