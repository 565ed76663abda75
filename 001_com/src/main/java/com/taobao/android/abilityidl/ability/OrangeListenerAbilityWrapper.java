// Stand-in for the Mega ability IDL (generated ability wrappers, kept beside the repo's own IDL pieces): routes the
// Orange listener ability's calls (setListener, unsetListener) to the typed implementation; each update reaches the
// caller as an ongoing "onUpdate" answer.
package com.taobao.android.abilityidl.ability;

import com.alibaba.ability.AbsAbilityWrapper;
import com.alibaba.ability.callback.AbilityCallback;
import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.result.ErrorResult;
import com.alibaba.ability.result.ExecuteResult;
import com.alibaba.ability.result.ExecutingResult;

import java.util.Map;

public class OrangeListenerAbilityWrapper extends AbsAbilityWrapper<AbsOrangeListenerAbility> {
    public OrangeListenerAbilityWrapper(AbsOrangeListenerAbility impl) {
        super(impl);
    }

    @Override
    public ExecuteResult execute(String api, IAbilityContext context, Map<String, Object> params, AbilityCallback callback) {
        OrangeParams typed = IdlValues.params(params, OrangeParams.class);
        switch (api) {
            case "setListener":
                abilityImpl.setListener(context, typed, new IOrangeListenerListener() {
                    @Override
                    public void onUpdate(OrangeListenerUpdateInfo info) {
                        callback.ongoingCallback(new ExecutingResult(IdlValues.data(info), "onUpdate"));
                    }

                    @Override
                    public void onError(ErrorResult result) {
                        callback.errorCallback(result);
                    }
                });
                return null;
            case "unsetListener":
                return IdlValues.result(abilityImpl.unsetListener(context, typed));
            default:
                return ErrorResult.StandardError.apiNotFound(api);
        }
    }

    @Override
    public void onDestroy() {
        abilityImpl.onDestroy();
    }
}
