// Stand-in for the Mega ability IDL (generated ability wrappers, kept beside the repo's own IDL pieces): routes the
// loading ability's calls (show, hide) to the typed implementation.
package com.taobao.android.abilityidl.ability;

import com.alibaba.ability.AbsAbilityWrapper;
import com.alibaba.ability.callback.AbilityCallback;
import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.result.ErrorResult;
import com.alibaba.ability.result.ExecuteResult;
import com.taobao.android.abilityidl.callback.IAbilityCallback;

import java.util.Map;

public class LoadingAbilityWrapper extends AbsAbilityWrapper<AbsLoadingAbility> {
    public LoadingAbilityWrapper(AbsLoadingAbility impl) {
        super(impl);
    }

    @Override
    public ExecuteResult execute(String api, IAbilityContext context, Map<String, Object> params, AbilityCallback callback) {
        IAbilityCallback events = new IAbilityCallback() {
            @Override
            public void onError(ErrorResult result) {
                callback.errorCallback(result);
            }
        };
        if ("show".equals(api)) {
            abilityImpl.show(context, IdlValues.params(params, LoadingParams.class), events);
        } else if ("hide".equals(api)) {
            abilityImpl.hide(context, events);
        }
        return null;
    }
}
