// Stand-in for the Mega ability IDL (generated ability wrappers, kept beside the repo's own IDL pieces): routes the
// scan ability's call (scan) to the typed implementation and the scanned code back to the caller.
package com.taobao.android.abilityidl.ability;

import com.alibaba.ability.AbsAbilityWrapper;
import com.alibaba.ability.callback.AbilityCallback;
import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.result.ErrorResult;
import com.alibaba.ability.result.ExecuteResult;

import java.util.Map;

public class ScanCodeAbilityWrapper extends AbsAbilityWrapper<AbsScanCodeAbility> {
    public ScanCodeAbilityWrapper(AbsScanCodeAbility impl) {
        super(impl);
    }

    @Override
    public ExecuteResult execute(String api, IAbilityContext context, Map<String, Object> params, AbilityCallback callback) {
        if ("scan".equals(api)) {
            abilityImpl.scan(context, IdlValues.params(params, ScanCodeScanParams.class), new IScanCodeCompletedEvents() {
                @Override
                public void onSuccess(ScanCodeSuccessResult result) {
                    IdlValues.finish(callback, result, "onSuccess");
                }

                @Override
                public void onError(ErrorResult result) {
                    callback.errorCallback(result);
                }
            });
        }
        return null;
    }
}
