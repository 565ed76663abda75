// Stand-in for the Mega ability IDL (generated ability wrappers, kept beside the repo's own IDL pieces): routes the
// screen ability's calls to the typed implementation: reads and settings answer at once (requestBrightness reads
// like getBrightness, setCaptureEnabledForAndroid sets like setCaptureEnabled); the capture and orientation
// listeners answer "onCapture" / "onOrientationChange" as ongoing results until unset.
package com.taobao.android.abilityidl.ability;

import com.alibaba.ability.AbsAbilityWrapper;
import com.alibaba.ability.callback.AbilityCallback;
import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.result.ErrorResult;
import com.alibaba.ability.result.ExecuteResult;
import com.alibaba.ability.result.ExecutingResult;

import java.util.Map;

public class ScreenAbilityWrapper extends AbsAbilityWrapper<AbsScreenAbility> {
    public ScreenAbilityWrapper(AbsScreenAbility impl) {
        super(impl);
    }

    @Override
    public ExecuteResult execute(String api, IAbilityContext context, Map<String, Object> params, AbilityCallback callback) {
        switch (api) {
            case "keepOn":
                return IdlValues.result(abilityImpl.keepOn(context, IdlValues.params(params, ScreenParams.class)));
            case "getOrientation":
                return IdlValues.result(abilityImpl.getOrientation(context));
            case "getInfo":
                return IdlValues.result(abilityImpl.getInfo(context));
            case "getStatusBarHeight":
                return IdlValues.result(abilityImpl.getStatusBarHeight(context));
            case "getBrightness":
            case "requestBrightness":
                return IdlValues.result(abilityImpl.getBrightness(context));
            case "setBrightness":
                return IdlValues.result(abilityImpl.setBrightness(context, IdlValues.params(params, ScreenParams.class)));
            case "setCaptureEnabled":
            case "setCaptureEnabledForAndroid":
                return IdlValues.result(abilityImpl.setCaptureEnabled(context, IdlValues.params(params, ScreenParams.class)));
            case "setOrientation":
                return IdlValues.result(abilityImpl.setOrientation(context, IdlValues.params(params, ScreenParams.class)));
            case "setCaptureListener":
                abilityImpl.setCaptureListener(context, events(callback, "onCapture"));
                return null;
            case "unsetCaptureListener":
                return IdlValues.result(abilityImpl.unsetCaptureListener(context));
            case "setOrientationListener":
                abilityImpl.setOrientationListener(context, events(callback, "onOrientationChange"));
                return null;
            case "unsetOrientationListener":
                return IdlValues.result(abilityImpl.unsetOrientationListener(context));
            default:
                return ErrorResult.StandardError.apiNotFound(api);
        }
    }

    @Override
    public void onDestroy() {
        abilityImpl.onDestroy();
    }

    private static IScreenChangeEvents events(AbilityCallback callback, String type) {
        return new IScreenChangeEvents() {
            @Override
            public void onChange(Map<String, Object> data) {
                callback.ongoingCallback(new ExecutingResult(data, type));
            }

            @Override
            public void onError(ErrorResult result) {
                callback.errorCallback(result);
            }
        };
    }
}
