// Stand-in for the Mega ability SDK's telephone ability ("telephone"/"Tel" in the ability map; kept beside the repo's
// own ability pieces, which it implements): call {phoneNumber} opens the system dialer with the number (the user
// places the call).
package com.alibaba.ability.impl.telephone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.ability.IAbility;
import com.alibaba.ability.MegaUtils;
import com.alibaba.ability.callback.AbilityCallback;
import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.result.ErrorResult;
import com.alibaba.ability.result.ExecuteResult;
import com.alibaba.ability.result.FinishResult;

import java.util.Map;

public class TelePhoneAbility implements IAbility {

    @Override
    public ExecuteResult execute(String api, IAbilityContext context, Map<String, Object> params, AbilityCallback callback) {
        if (!"call".equals(api)) {
            return ErrorResult.StandardError.apiNotFound(api);
        }
        String number = MegaUtils.getStringValueOrDefault(params, "phoneNumber", "");
        if (number.isEmpty()) {
            return ErrorResult.StandardError.paramsInvalid("phoneNumber is required");
        }
        Context from = context != null && context.getAbilityEnv().getContext() != null
                ? context.getAbilityEnv().getContext() : MegaUtils.getAppContext();
        if (from == null) {
            return new ErrorResult("500", "no context");
        }
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        if (!(from instanceof Activity)) {
            dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            from.startActivity(dial);
        } catch (Exception e) {
            return new ErrorResult("500", "no dialer: " + e.getMessage());
        }
        return new FinishResult();
    }
}
