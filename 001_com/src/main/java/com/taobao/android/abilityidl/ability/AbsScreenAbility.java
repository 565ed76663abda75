// Stand-in for the Mega ability IDL (kept beside the repo's own IDL pieces, which it uses): the typed base of the
// ScreenAbility implementation (the screen of the calling page: keep-on, brightness, capture, orientation, metrics).
package com.taobao.android.abilityidl.ability;

import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.result.ErrorResult;
import com.alibaba.ability.result.Result;
import com.taobao.android.abilityidl.AbsAbilityLifecycle;

import java.util.Map;

public abstract class AbsScreenAbility extends AbsAbilityLifecycle {
    public abstract Result<Object, ErrorResult> keepOn(IAbilityContext context, ScreenParams params);

    public abstract Result<Map<String, Object>, ErrorResult> getOrientation(IAbilityContext context);

    public abstract Result<Map<String, Object>, ErrorResult> getInfo(IAbilityContext context);

    public abstract Result<Map<String, Object>, ErrorResult> getStatusBarHeight(IAbilityContext context);

    public abstract Result<Map<String, Object>, ErrorResult> getBrightness(IAbilityContext context);

    public abstract Result<Object, ErrorResult> setBrightness(IAbilityContext context, ScreenParams params);

    public abstract Result<Object, ErrorResult> setCaptureEnabled(IAbilityContext context, ScreenParams params);

    public abstract Result<Object, ErrorResult> setOrientation(IAbilityContext context, ScreenParams params);

    public abstract void setCaptureListener(IAbilityContext context, IScreenChangeEvents events);

    public abstract Result<Object, ErrorResult> unsetCaptureListener(IAbilityContext context);

    public abstract void setOrientationListener(IAbilityContext context, IScreenChangeEvents events);

    public abstract Result<Object, ErrorResult> unsetOrientationListener(IAbilityContext context);
}
