// Stand-in for the Mega ability IDL (generated ability wrappers, kept beside the repo's own IDL pieces): routes the
// Orange ability's calls (get, getStandardGroup, getCustomGroup, getIndexAndConfigs, downloadConfigWithParams) to
// the typed implementation; answers are synchronous.
package com.taobao.android.abilityidl.ability;

import com.alibaba.ability.AbsAbilityWrapper;
import com.alibaba.ability.callback.AbilityCallback;
import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.result.ErrorResult;
import com.alibaba.ability.result.ExecuteResult;

import java.util.Map;

public class OrangeAbilityWrapper extends AbsAbilityWrapper<AbsOrangeAbility> {
    public OrangeAbilityWrapper(AbsOrangeAbility impl) {
        super(impl);
    }

    @Override
    public ExecuteResult execute(String api, IAbilityContext context, Map<String, Object> params, AbilityCallback callback) {
        OrangeParams typed = IdlValues.params(params, OrangeParams.class);
        switch (api) {
            case "get":
                return IdlValues.result(abilityImpl.get(context, typed));
            case "getStandardGroup":
                return IdlValues.result(abilityImpl.getStandardGroup(context, typed));
            case "getCustomGroup":
                return IdlValues.result(abilityImpl.getCustomGroup(context, typed));
            case "getIndexAndConfigs":
                return IdlValues.result(abilityImpl.getIndexAndConfigs(context, typed));
            case "downloadConfigWithParams":
                return IdlValues.result(abilityImpl.downloadConfigWithParams(context, typed));
            default:
                return ErrorResult.StandardError.apiNotFound(api);
        }
    }
}
