// Stand-in for the Mega ability IDL (generated ability types): a typed value of an ability call.
package com.taobao.android.abilityidl.ability;

import java.util.List;
import java.util.Map;

public class NavigatorCloseParams implements com.alibaba.ability.result.IAbilityResult {
    public String url;

    public NavigatorCloseParams() {
    }
}
