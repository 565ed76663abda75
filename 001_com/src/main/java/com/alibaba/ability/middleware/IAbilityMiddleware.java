// Stand-in for the Mega ability framework (kept beside the repo's own pieces of it, which it uses): a step run around each ability call; a non-null answer ends the call.
package com.alibaba.ability.middleware;

import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.result.ExecuteResult;

import java.util.Map;

public interface IAbilityMiddleware {
    default ExecuteResult before(String ability, String api, IAbilityContext context, Map<String, Object> params) {
        return null;
    }

    default void after(String ability, String api, IAbilityContext context, ExecuteResult result) {
    }
}
