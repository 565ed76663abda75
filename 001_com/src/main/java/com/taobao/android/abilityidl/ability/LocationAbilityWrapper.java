// Stand-in for the Mega ability IDL (generated ability wrappers, kept beside the repo's own IDL pieces): routes the
// location ability's calls (request, getCache) to the typed implementation.
package com.taobao.android.abilityidl.ability;

import com.alibaba.ability.AbsAbilityWrapper;
import com.alibaba.ability.callback.AbilityCallback;
import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.result.ErrorResult;
import com.alibaba.ability.result.ExecuteResult;

import java.util.Map;

public class LocationAbilityWrapper extends AbsAbilityWrapper<AbsLocationAbility> {
    public LocationAbilityWrapper(AbsLocationAbility impl) {
        super(impl);
    }

    @Override
    public ExecuteResult execute(String api, IAbilityContext context, Map<String, Object> params, AbilityCallback callback) {
        if ("request".equals(api)) {
            abilityImpl.request(context, IdlValues.params(params, LocationRequestLocationParams.class), new ILocationRequestLocationEvents() {
                @Override
                public void onSuccess(LocationData data) {
                    IdlValues.finish(callback, data, "onSuccess");
                }

                @Override
                public void onError(ErrorResult result) {
                    callback.errorCallback(result);
                }
            });
        } else if ("getCache".equals(api)) {
            return IdlValues.result(abilityImpl.getCache(context));
        }
        return null;
    }
}
