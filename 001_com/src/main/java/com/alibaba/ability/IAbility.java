// Stand-in for the Mega ability framework (kept beside the repo's own pieces of it, which it uses): one ability (a set of APIs a page or card may call).
package com.alibaba.ability;

import com.alibaba.ability.callback.AbilityCallback;
import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.result.ExecuteResult;

import java.util.Map;

public interface IAbility {
    /** Runs api; returns a result at once, or null when the answer comes through the callback. */
    ExecuteResult execute(String api, IAbilityContext context, Map<String, Object> params, AbilityCallback callback);

    default void onDestroy() {
    }
}
