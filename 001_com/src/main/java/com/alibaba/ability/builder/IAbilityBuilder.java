// Stand-in for the Mega ability framework (kept beside the repo's own pieces of it, which it uses): makes an ability and describes its APIs.
package com.alibaba.ability.builder;

import com.alibaba.ability.IAbility;

import java.util.Map;

public interface IAbilityBuilder {
    int getLifeCycle();

    boolean canIUse(String api);

    Map<String, ApiSpec> getApiSpecs();

    IAbility build();
}
