// Stand-in for the Mega ability framework (kept beside the repo's own pieces of it, which it uses): the "abilityHub" ability, which hands calls on to the AbilityKit
// engine. No AbilityKit engine runs here, so each call answers that it is not supported.
package com.alibaba.ability.impl.akhub;

import com.alibaba.ability.IAbility;
import com.alibaba.ability.callback.AbilityCallback;
import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.result.ErrorResult;
import com.alibaba.ability.result.ExecuteResult;

import java.util.Map;

public class AkHubAbility implements IAbility {
    @Override
    public ExecuteResult execute(String api, IAbilityContext context, Map<String, Object> params, AbilityCallback callback) {
        return new ErrorResult("501", "abilityHub." + api + " not supported");
    }
}
