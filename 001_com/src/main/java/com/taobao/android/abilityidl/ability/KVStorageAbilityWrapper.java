// Stand-in for the Mega ability IDL (generated ability wrappers, kept beside the repo's own IDL pieces): routes the
// key-value storage ability's calls (setItem, getItem, removeItem) to the typed implementation; answers are synchronous.
package com.taobao.android.abilityidl.ability;

import com.alibaba.ability.AbsAbilityWrapper;
import com.alibaba.ability.callback.AbilityCallback;
import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.result.ExecuteResult;

import java.util.Map;

public class KVStorageAbilityWrapper extends AbsAbilityWrapper<AbsKVStorageAbility> {
    public KVStorageAbilityWrapper(AbsKVStorageAbility impl) {
        super(impl);
    }

    @Override
    public ExecuteResult execute(String api, IAbilityContext context, Map<String, Object> params, AbilityCallback callback) {
        switch (api) {
            case "setItem":
                return IdlValues.result(abilityImpl.setItem(context, IdlValues.params(params, KVStorageWriteParam.class)));
            case "getItem":
                return IdlValues.result(abilityImpl.getItem(context, IdlValues.params(params, KVStorageReadParam.class)));
            case "removeItem":
                return IdlValues.result(abilityImpl.removeItem(context, IdlValues.params(params, KVStorageReadParam.class)));
            default:
                return null;
        }
    }
}
