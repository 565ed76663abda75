// Stand-in for the Mega ability IDL (kept beside the repo's own IDL pieces, which it uses): the typed base of the LocationAbility implementation.
package com.taobao.android.abilityidl.ability;

import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.result.ErrorResult;
import com.alibaba.ability.result.Result;
import com.taobao.android.abilityidl.AbsAbilityLifecycle;
import com.taobao.android.abilityidl.callback.IAbilityCallback;

public abstract class AbsLocationAbility extends AbsAbilityLifecycle {
    public abstract void request(IAbilityContext context, LocationRequestLocationParams params, ILocationRequestLocationEvents events);

    public abstract Result<? extends LocationData, ErrorResult> getCache(IAbilityContext context);

}
