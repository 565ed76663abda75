// Stand-in for the Mega ability IDL (generated ability types): a typed value of an ability call.
package com.taobao.android.abilityidl.ability;

import java.util.List;
import java.util.Map;

public class AlertParams implements com.alibaba.ability.result.IAbilityResult {
    public String title;
    public String content;
    public String confirmButtonText;
    public String cancelButtonText;

    public AlertParams() {
    }
}
