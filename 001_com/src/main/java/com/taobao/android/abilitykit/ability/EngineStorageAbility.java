// Stand-in for the AbilityKit engine (kept beside the repo's Mega ability pieces, which it implements): the "EngineStorage" ability: a key-value store shared by the cards of one
// engine (namespace); get/set/remove with {"key","value"}.
package com.taobao.android.abilitykit.ability;

import com.alibaba.ability.IAbility;
import com.alibaba.ability.callback.AbilityCallback;
import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.env.IAbilityEnv;
import com.alibaba.ability.result.ErrorResult;
import com.alibaba.ability.result.ExecuteResult;
import com.alibaba.ability.result.FinishResult;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EngineStorageAbility implements IAbility {
    private static final ConcurrentHashMap<String, Map<String, Object>> STORES = new ConcurrentHashMap<>();

    @Override
    public ExecuteResult execute(String api, IAbilityContext context, Map<String, Object> params, AbilityCallback callback) {
        IAbilityEnv env = context == null ? null : context.getEnv();
        String ns = env == null ? "" : env.getNamespace();
        Map<String, Object> store = STORES.get(ns);
        if (store == null) {
            store = new ConcurrentHashMap<>();
            Map<String, Object> existing = STORES.putIfAbsent(ns, store);
            if (existing != null) {
                store = existing;
            }
        }
        Object keyObj = params == null ? null : params.get("key");
        if (keyObj == null) {
            return ErrorResult.StandardError.paramsInvalid("key is required");
        }
        String key = keyObj.toString();
        Map<String, Object> out = new HashMap<>();
        switch (api) {
            case "get":
                out.put("value", store.get(key));
                return new FinishResult(out);
            case "set":
                Object value = params.get("value");
                if (value == null) {
                    store.remove(key);
                } else {
                    store.put(key, value);
                }
                return new FinishResult(out);
            case "remove":
                store.remove(key);
                return new FinishResult(out);
            default:
                return ErrorResult.StandardError.apiNotFound("EngineStorage." + api);
        }
    }
}
