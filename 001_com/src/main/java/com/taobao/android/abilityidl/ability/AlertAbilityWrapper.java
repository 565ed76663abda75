// Stand-in for the Mega ability IDL (generated ability wrappers, kept beside the repo's own IDL pieces): routes the
// alert ability's call (show) to the typed implementation and its confirm/cancel answers back to the caller.
package com.taobao.android.abilityidl.ability;

import com.alibaba.ability.AbsAbilityWrapper;
import com.alibaba.ability.callback.AbilityCallback;
import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.result.ErrorResult;
import com.alibaba.ability.result.ExecuteResult;

import java.util.Map;

public class AlertAbilityWrapper extends AbsAbilityWrapper<AbsAlertAbility> {
    public AlertAbilityWrapper(AbsAlertAbility impl) {
        super(impl);
    }

    @Override
    public ExecuteResult execute(String api, IAbilityContext context, Map<String, Object> params, AbilityCallback callback) {
        if ("show".equals(api)) {
            abilityImpl.show(context, IdlValues.params(params, AlertParams.class), new IAlertEvents() {
                @Override
                public void onConfirm(AlertConfirmInfo info) {
                    IdlValues.finish(callback, info, "onConfirm");
                }

                @Override
                public void onCancel(AlertConfirmInfo info) {
                    IdlValues.finish(callback, info, "onCancel");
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
