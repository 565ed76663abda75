// Stand-in for the Mega ability IDL (kept beside the repo's own IDL pieces, which it uses): the typed base of the NavigatorAbility implementation.
package com.taobao.android.abilityidl.ability;

import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.result.ErrorResult;
import com.alibaba.ability.result.Result;
import com.taobao.android.abilityidl.AbsAbilityLifecycle;
import com.taobao.android.abilityidl.callback.IAbilityCallback;

public abstract class AbsNavigatorAbility extends AbsAbilityLifecycle {
    public abstract void openURL(IAbilityContext context, NavigatorOpenURLParams params, INavigatorActionEvents callback);

    public abstract void openExternalURL(IAbilityContext context, NavigatorOpenURLParams params, INavigatorOpenExternalURLEvents callback);

    public abstract void close(IAbilityContext context, NavigatorCloseParams params, INavigatorActionEvents callback);

    public abstract void replace(IAbilityContext context, NavigatorOpenURLParams params, INavigatorActionEvents callback);

    public abstract void setSystemBackBlockListener(IAbilityContext context, INavigatorSystemBackBlockListener callback);

    public abstract void removeSystemBackBlockListener(IAbilityContext context, IAbilityCallback callback);

}
