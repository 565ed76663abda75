// Stand-in for the Mega ability IDL (generated ability types): what an Orange listener hears: the updated group
// (namespace) and its configs.
package com.taobao.android.abilityidl.ability;

import java.util.Map;

public class OrangeListenerUpdateInfo implements com.alibaba.ability.result.IAbilityResult {
    public String namespace;
    public Map<String, String> configs;

    public OrangeListenerUpdateInfo() {
    }
}
