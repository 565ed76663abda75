// Stand-in for the Mega ability framework (kept beside the repo's own pieces of it, which it uses): builds an ability from its class.
package com.alibaba.ability.builder;

import com.alibaba.ability.IAbility;

import java.util.Collections;
import java.util.Map;

public class AbilityBuilder implements IAbilityBuilder {
    private final Class<? extends IAbility> clazz;
    private final int lifeCycle;
    private final Map<String, ApiSpec> apiSpecs;

    public AbilityBuilder(Class<? extends IAbility> clazz, int lifeCycle) {
        this(clazz, lifeCycle, null);
    }

    public AbilityBuilder(Class<? extends IAbility> clazz, int lifeCycle, Map<String, ApiSpec> apiSpecs) {
        this.clazz = clazz;
        this.lifeCycle = lifeCycle;
        this.apiSpecs = apiSpecs == null ? Collections.<String, ApiSpec>emptyMap() : apiSpecs;
    }

    @Override
    public int getLifeCycle() {
        return lifeCycle;
    }

    /** With no API list every API may be tried. */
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
            return clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
