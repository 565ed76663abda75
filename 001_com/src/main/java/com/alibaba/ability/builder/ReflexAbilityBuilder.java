// Stand-in for the Mega ability framework (kept beside the repo's own pieces of it, which it uses): builds an ability from class names: the implementation and, if given,
// the wrapper that adapts it (a constructor taking the implementation). Null when a class is absent.
package com.alibaba.ability.builder;

import com.alibaba.ability.IAbility;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.Map;

public class ReflexAbilityBuilder implements IAbilityBuilder {
    private final String className;
    private final int lifeCycle;
    private final Map<String, ApiSpec> apiSpecs;
    private final String wrapperClassName;

    public ReflexAbilityBuilder(String className, int lifeCycle, Map<String, ApiSpec> apiSpecs) {
        this(className, lifeCycle, apiSpecs, null);
    }

    public ReflexAbilityBuilder(String className, int lifeCycle, Map<String, ApiSpec> apiSpecs, String wrapperClassName) {
        this.className = className;
        this.lifeCycle = lifeCycle;
        this.apiSpecs = apiSpecs == null ? Collections.<String, ApiSpec>emptyMap() : apiSpecs;
        this.wrapperClassName = wrapperClassName;
    }

    @Override
    public int getLifeCycle() {
        return lifeCycle;
    }

    @Override
    public boolean canIUse(String api) {
        return apiSpecs.isEmpty() || apiSpecs.containsKey(api);
    }

    @Override
    public Map<String, ApiSpec> getApiSpecs() {
        return apiSpecs;
    }

    @Override
    public IAbility build() {
        try {
            Object impl = Class.forName(className).getDeclaredConstructor().newInstance();
            if (wrapperClassName == null) {
                return impl instanceof IAbility ? (IAbility) impl : null;
            }
            for (Constructor<?> c : Class.forName(wrapperClassName).getConstructors()) {
                if (c.getParameterTypes().length == 1 && c.getParameterTypes()[0].isInstance(impl)) {
                    return (IAbility) c.newInstance(impl);
                }
            }
            return null;
        } catch (Throwable e) {
            return null;
        }
    }
}
