// Stand-in for the AbilityKit engine: the global table of ability builders (by the ability's key,
// e.g. the hash a DinamicX event chain names) and their execution. An unknown key, or a builder
// that builds nothing, answers error 10002.
package com.taobao.android.abilitykit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AKAbilityEngine {
    private static final Map<String, AKIBuilderAbility> GLOBAL = new ConcurrentHashMap<>();

    public static void registerGlobalAbility(String key, AKIBuilderAbility builder) {
        if (key != null && builder != null) {
            GLOBAL.put(key, builder);
        }
    }

    public static boolean hasAbility(String key) {
        return key != null && GLOBAL.containsKey(key);
    }

    public AKAbilityExecuteResult executeAbility(String key, AKBaseAbilityData data, AKAbilityRuntimeContext context,
                                                 AKIAbilityCallback callback) {
        AKIBuilderAbility builder = key == null ? null : GLOBAL.get(key);
        AKBaseAbility ability = builder == null ? null : builder.build(null);
        if (ability == null) {
            return new AKAbilityErrorResult(new AKAbilityError(10002, "ability " + key + " not found"), true);
        }
        return ability.executeWithData(data == null ? new AKBaseAbilityData(null) : data, context, callback);
    }
}
