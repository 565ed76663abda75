// Stand-in for the Mega ability SDK's Orange ability ("Orange" in the ability map; kept beside the repo's own ability
// pieces, through OrangeAbilityWrapper), over the Orange stand-in: get {namespace, key, defaultValue} answers
// {value}; getStandardGroup, getCustomGroup and downloadConfigWithParams {namespace} answer {namespace, configs};
// getIndexAndConfigs {namespaces} answers {index: {group: version}, configs: {group: configs}}.
package com.alibaba.ability.impl.orange;

import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.result.ErrorResult;
import com.alibaba.ability.result.Result;
import com.taobao.android.abilityidl.ability.AbsOrangeAbility;
import com.taobao.android.abilityidl.ability.OrangeParams;
import com.taobao.orange.OrangeConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every method answers with a Result whose first slot is data and second an error; in each return
 * here exactly one of the two is set.
 */
public class OrangeAbility extends AbsOrangeAbility {

    @Override
    public Result<Map<String, Object>, ErrorResult> get(IAbilityContext context, OrangeParams params) {
        // Both namespace and key must be non-empty; defaultValue is passed to getConfig unchecked.
        if (isEmpty(params.namespace) || isEmpty(params.key)) {
            return new Result<>(null, ErrorResult.StandardError.paramsInvalid("namespace and key are required"));
        }
        Map<String, Object> data = new HashMap<>();
        data.put("value", OrangeConfig.getInstance().getConfig(params.namespace, params.key, params.defaultValue));
        return new Result<>(data, null);
    }

    @Override
    public Result<Map<String, Object>, ErrorResult> getStandardGroup(IAbilityContext context, OrangeParams params) {
        // getStandardGroup, getCustomGroup and downloadConfigWithParams all go through group, so
        // all three answer the same current configs of one namespace.
        return group(params);
    }

    @Override
    public Result<Map<String, Object>, ErrorResult> getCustomGroup(IAbilityContext context, OrangeParams params) {
        return group(params);
    }

    @Override
    public Result<Map<String, Object>, ErrorResult> downloadConfigWithParams(IAbilityContext context, OrangeParams params) {
        return group(params);
    }

    @Override
    public Result<Map<String, Object>, ErrorResult> getIndexAndConfigs(IAbilityContext context, OrangeParams params) {
        // namespaces wins over namespace. With neither, the list is empty and the answer is empty
        // index and configs, not an error. For example, namespace a alone is read as [a].
        List<String> names = params.namespaces != null ? params.namespaces
                : isEmpty(params.namespace) ? Collections.<String>emptyList() : Collections.singletonList(params.namespace);
        Map<String, Object> index = new HashMap<>();
        Map<String, Object> configs = new HashMap<>();
        for (String name : names) {
            Map<String, String> group = OrangeConfig.getInstance().getConfigs(name);
            // Groups with no configs are left out of both maps, so an unknown namespace shows only
            // by its absence.
            if (!group.isEmpty()) {
                // The version comes from the group's own configVersion key, else "1". For example,
                // group a = {configVersion: "7", k: "v"} gives index {a: "7"} and configs {a:
                // {configVersion: "7", k: "v"}}.
                index.put(name, group.containsKey("configVersion") ? group.get("configVersion") : "1");
                configs.put(name, group);
            }
        }
        Map<String, Object> data = new HashMap<>();
        data.put("index", index);
        data.put("configs", configs);
        return new Result<>(data, null);
    }

    private static Result<Map<String, Object>, ErrorResult> group(OrangeParams params) {
        // One namespace is required here; namespaces is ignored by these three APIs.
        if (isEmpty(params.namespace)) {
            return new Result<>(null, ErrorResult.StandardError.paramsInvalid("namespace is required"));
        }
        Map<String, Object> data = new HashMap<>();
        data.put("namespace", params.namespace);
        // The map from getConfigs is put as it is, so configs holds exactly what OrangeConfig
        // returned.
        data.put("configs", OrangeConfig.getInstance().getConfigs(params.namespace));
        return new Result<>(data, null);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
