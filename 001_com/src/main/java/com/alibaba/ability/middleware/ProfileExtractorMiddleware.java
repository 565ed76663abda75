// Stand-in for the Mega ability framework (kept beside the repo's own pieces of it, which it uses): marks the start and end of each call on the call's tracer.
package com.alibaba.ability.middleware;

import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.result.ExecuteResult;

import java.util.Map;

public class ProfileExtractorMiddleware implements IAbilityMiddleware {
    @Override
    public ExecuteResult before(String ability, String api, IAbilityContext context, Map<String, Object> params) {
        if (context != null && context.getTracer() != null) {
            context.getTracer().mark(ability + "." + api + ":start");
        }
        return null;
    }

    @Override
    public void after(String ability, String api, IAbilityContext context, ExecuteResult result) {
        if (context != null && context.getTracer() != null) {
            context.getTracer().mark(ability + "." + api + ":end");
        }
    }
}
