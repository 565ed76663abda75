// Stand-in for the Mega ability SDK's user ability ("user" in the ability map; kept beside the repo's own ability
// pieces, which it implements), over the sign-in stand-in: isLogin answers {isLogin, userId, nick}; login answers at
// once when signed in, else opens the sign-in screen and answers when it reports success (or an error on cancel or
// failure).
package com.alibaba.ability.impl.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.ability.IAbility;
import com.alibaba.ability.MegaUtils;
import com.alibaba.ability.callback.AbilityCallback;
import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.result.ErrorResult;
import com.alibaba.ability.result.ExecuteResult;
import com.alibaba.ability.result.FinishResult;
import com.taobao.login4android.Login;
import com.taobao.login4android.broadcast.LoginAction;
import com.taobao.login4android.broadcast.LoginBroadcastHelper;

import java.util.HashMap;
import java.util.Map;

public class UserAbility implements IAbility {

    @Override
    public ExecuteResult execute(String api, IAbilityContext context, Map<String, Object> params, AbilityCallback callback) {
        switch (api) {
            case "isLogin":
                return new FinishResult(state());
            case "login":
                if (Login.checkSessionValid()) {
                    return new FinishResult(state());
                }
                Context app = Login.getContext() != null ? Login.getContext() : MegaUtils.getAppContext();
                if (app == null) {
                    return new ErrorResult("500", "sign-in not started");
                }
                LoginBroadcastHelper.registerLoginReceiver(app, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        String action = intent.getAction();
                        if (LoginAction.NOTIFY_LOGIN_SUCCESS.name().equals(action)) {
                            callback.finishCallback(new FinishResult(state()));
                        } else if (LoginAction.NOTIFY_LOGIN_CANCEL.name().equals(action)
                                || LoginAction.NOTIFY_LOGIN_FAILED.name().equals(action)) {
                            callback.errorCallback(new ErrorResult("LOGIN_FAILED", action));
                        } else {
                            return;
                        }
                        LoginBroadcastHelper.unregisterLoginReceiver(app, this);
                    }
                });
                Login.login(true);
                return null;
            default:
                return ErrorResult.StandardError.apiNotFound(api);
        }
    }

    private static Map<String, Object> state() {
        Map<String, Object> data = new HashMap<>();
        boolean loggedIn = Login.checkSessionValid();
        data.put("isLogin", loggedIn);
        if (loggedIn) {
            data.put("userId", Login.getUserId());
            data.put("nick", Login.getNick());
        }
        return data;
    }
}
