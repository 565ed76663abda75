// Stand-in for the AbilityKit engine (kept beside the repo's Mega ability pieces, which it implements): the "DXEngineMessageCenter" ability. Cards subscribe to engine messages
// elsewhere; here only unsubscribe is offered, and it always succeeds.
package com.taobao.android.abilitykit.ability;

import com.alibaba.ability.IAbility;
import com.alibaba.ability.callback.AbilityCallback;
import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.result.ErrorResult;
import com.alibaba.ability.result.ExecuteResult;
import com.alibaba.ability.result.FinishResult;

import java.util.Map;

public class EngineMsgAbility implements IAbility {
    @Override
    public ExecuteResult execute(String api, IAbilityContext context, Map<String, Object> params, AbilityCallback callback) {
        if ("unsubscribe".equals(api)) {
            return new FinishResult();
        }
        return ErrorResult.StandardError.apiNotFound("DXEngineMessageCenter." + api);
    }
}
