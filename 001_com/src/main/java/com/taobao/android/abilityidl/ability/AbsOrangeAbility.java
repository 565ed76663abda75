// Stand-in for the Mega ability IDL (kept beside the repo's own IDL pieces, which it uses): the typed base of the
// OrangeAbility implementation (remote config reads); each answer is a group's configs or one value.
package com.taobao.android.abilityidl.ability;

import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.result.ErrorResult;
import com.alibaba.ability.result.Result;
import com.taobao.android.abilityidl.AbsAbilityLifecycle;

import java.util.Map;

public abstract class AbsOrangeAbility extends AbsAbilityLifecycle {
    public abstract Result<Map<String, Object>, ErrorResult> get(IAbilityContext context, OrangeParams params);

    public abstract Result<Map<String, Object>, ErrorResult> getStandardGroup(IAbilityContext context, OrangeParams params);

    public abstract Result<Map<String, Object>, ErrorResult> getCustomGroup(IAbilityContext context, OrangeParams params);

    public abstract Result<Map<String, Object>, ErrorResult> getIndexAndConfigs(IAbilityContext context, OrangeParams params);

    public abstract Result<Map<String, Object>, ErrorResult> downloadConfigWithParams(IAbilityContext context, OrangeParams params);
}
