// Stand-in for the Mega ability framework (kept beside the repo's own pieces of it, which it uses): runs ability calls for one environment: finds the builder through the
// hub, keeps one instance per ability, runs the middlewares and hands answers to the listener.
package com.alibaba.ability.hub;

import com.alibaba.ability.IAbility;
import com.alibaba.ability.builder.IAbilityBuilder;
import com.alibaba.ability.callback.AbilityCallback;
import com.alibaba.ability.callback.IOnCallbackListener;
import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.env.IAbilityEnv;
import com.alibaba.ability.middleware.IAbilityMiddleware;
import com.alibaba.ability.middleware.IMiddlewareHub;
import com.alibaba.ability.middleware.MiddlewareHubStorage;
import com.alibaba.ability.result.ErrorResult;
import com.alibaba.ability.result.ExecuteResult;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AbilityHubAdapter {
    private final IAbilityEnv env;
    private final Map<String, IAbility> abilities = new ConcurrentHashMap<>();

    public AbilityHubAdapter(IAbilityEnv env) {
        this.env = env;
    }

    public IAbilityEnv getEnv() {
        return env;
    }

    public ExecuteResult syncCall(String ability, String api, IAbilityContext context, Map<String, Object> params,
                                  IOnCallbackListener listener) {
        IAbilityHub hub = AbilityHubStorage.getAbilityHub();
        // With no env, the hub is asked with empty namespace and business ID strings instead of
        // reading them from the env.
        IAbilityBuilder builder = hub == null ? null
                : hub.get(ability, env == null ? "" : env.getNamespace(), env == null ? "" : env.getBusinessID());
        // A missing hub and an unknown ability both end here as a 404 ErrorResult, which asyncCall
        // then hands to the listener.
        if (builder == null) {
            return new ErrorResult("404", "ability " + ability + " not found");
        }
        // canIUse is true for every API when the builder lists none, so with an empty spec map the
        // ability itself must reject unknown APIs.
        if (!builder.canIUse(api)) {
            return ErrorResult.StandardError.apiNotFound(ability + "." + api);
        }
        // Instances are cached by ability name only, so every API of one ability on this adapter
        // shares one object until onDestroy; builder lookup and canIUse still run on every call.
        IAbility instance = abilities.get(ability);
        if (instance == null) {
            instance = builder.build();
            // A null build is not cached, so the next call for the same ability tries to build
            // again.
            if (instance == null) {
                return new ErrorResult("404", "ability " + ability + " unavailable");
            }
            abilities.put(ability, instance);
        }
        // Only an unset env is filled in, so a context already bound to another env keeps it.
        if (context != null && context.getEnv() == null) {
            context.setEnv(env);
        }
        List<IAbilityMiddleware> middlewares = middlewares(ability);
        // Middlewares run in hub order. The first non-null before result is returned at once: the
        // ability is not run and no after hook runs, not even for the middlewares already passed.
        for (IAbilityMiddleware m : middlewares) {
            ExecuteResult early = m.before(ability, api, context, params);
            if (early != null) {
                return early;
            }
        }
        // A null params becomes an empty map and a null listener becomes a no-op one, so abilities
        // can read params and call back without null checks.
        ExecuteResult result = instance.execute(api, context,
                params == null ? Collections.<String, Object>emptyMap() : params,
                new AbilityCallback(listener == null ? new IOnCallbackListener() {
                    @Override
                    public void onCallback(ExecuteResult r) {
                    }
                } : listener));
        // after hooks see only the immediate result, which is null when the ability answers later
        // through the callback.
        for (IAbilityMiddleware m : middlewares) {
            m.after(ability, api, context, result);
        }
        return result;
    }

    public void asyncCall(String ability, String api, IAbilityContext context, Map<String, Object> params,
                          IOnCallbackListener listener) {
        // syncCall's immediate result, including its 404 and middleware errors, goes to the
        // listener here. A null result means the ability answers through the AbilityCallback
        // wrapping this same listener, so both paths reach it.
        ExecuteResult r = syncCall(ability, api, context, params, listener);
        if (r != null && listener != null) {
            listener.onCallback(r);
        }
    }

    private List<IAbilityMiddleware> middlewares(String ability) {
        IMiddlewareHub hub = MiddlewareHubStorage.getMiddlewareHub();
        // Middlewares are chosen by ability and namespace only; the business ID plays no part
        // here.
        List<IAbilityMiddleware> list = hub == null ? null : hub.get(ability, env == null ? "" : env.getNamespace());
        return list == null ? Collections.<IAbilityMiddleware>emptyList() : list;
    }

    public void onDestroy() {
        // Each cached ability gets onDestroy, then the cache is emptied so a later call builds
        // fresh instances.
        for (IAbility a : abilities.values()) {
            a.onDestroy();
        }
        abilities.clear();
    }
}
