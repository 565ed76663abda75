// Stand-in for the Mega ability IDL (kept beside the repo's own IDL pieces, which it uses): the typed base of the
// OrangeListenerAbility implementation: listens to config groups until unset.
package com.taobao.android.abilityidl.ability;

import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.result.ErrorResult;
import com.alibaba.ability.result.Result;
import com.taobao.android.abilityidl.AbsAbilityLifecycle;

public abstract class AbsOrangeListenerAbility extends AbsAbilityLifecycle {
    public abstract void setListener(IAbilityContext context, OrangeParams params, IOrangeListenerListener listener);

    public abstract Result<Object, ErrorResult> unsetListener(IAbilityContext context, OrangeParams params);
}
