// Stand-in for the Mega ability IDL (generated ability wrappers, kept beside the repo's own IDL pieces): routes the
// navigator ability's calls (openURL, openExternalURL, close, replace, back-block listeners) to the typed implementation.
package com.taobao.android.abilityidl.ability;

import com.alibaba.ability.AbsAbilityWrapper;
import com.alibaba.ability.callback.AbilityCallback;
import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.result.ErrorResult;
import com.alibaba.ability.result.ExecuteResult;
import com.taobao.android.abilityidl.callback.IAbilityCallback;

import java.util.Map;

public class NavigatorAbilityWrapper extends AbsAbilityWrapper<AbsNavigatorAbility> {
    public NavigatorAbilityWrapper(AbsNavigatorAbility impl) {
        super(impl);
    }

    @Override
    public ExecuteResult execute(String api, IAbilityContext context, Map<String, Object> params, AbilityCallback callback) {
        INavigatorActionEvents action = new INavigatorActionEvents() {
            @Override
            public void onResult(NavigatorActionResult result) {
                IdlValues.finish(callback, result, "onResult");
            }

            @Override
            public void onError(ErrorResult result) {
                callback.errorCallback(result);
            }
        };
        switch (api) {
            case "openURL":
                abilityImpl.openURL(context, IdlValues.params(params, NavigatorOpenURLParams.class), action);
                break;
            case "replace":
                abilityImpl.replace(context, IdlValues.params(params, NavigatorOpenURLParams.class), action);
                break;
            case "close":
                abilityImpl.close(context, IdlValues.params(params, NavigatorCloseParams.class), action);
                break;
            case "openExternalURL":
                abilityImpl.openExternalURL(context, IdlValues.params(params, NavigatorOpenURLParams.class), new INavigatorOpenExternalURLEvents() {
                    @Override
                    public void onFailure(NavigatorFailureResult failure) {
                        IdlValues.finish(callback, failure, "onFailure");
                    }

                    @Override
                    public void onSuccess() {
                        IdlValues.finish(callback, null, "onSuccess");
                    }

                    @Override
                    public void onError(ErrorResult result) {
                        callback.errorCallback(result);
                    }
                });
                break;
            case "setSystemBackBlockListener":
                abilityImpl.setSystemBackBlockListener(context, new INavigatorSystemBackBlockListener() {
                    @Override
                    public void onSuccess() {
                        IdlValues.finish(callback, null, "onSuccess");
                    }

                    @Override
                    public void onError(ErrorResult result) {
                        callback.errorCallback(result);
                    }
                });
                break;
            case "removeSystemBackBlockListener":
                abilityImpl.removeSystemBackBlockListener(context, new IAbilityCallback() {
                    @Override
                    public void onError(ErrorResult result) {
                        callback.errorCallback(result);
                    }
                });
                break;
            default:
                break;
        }
        return null;
    }
}
