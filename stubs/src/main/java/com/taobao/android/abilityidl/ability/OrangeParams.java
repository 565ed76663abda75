// Stand-in for the Mega ability IDL (generated ability types): a typed value of an Orange or Orange-listener ability
// call: the config group (namespace), a key with its default, or several groups.
package com.taobao.android.abilityidl.ability;

import java.util.List;

public class OrangeParams implements com.alibaba.ability.result.IAbilityResult {
    public String namespace;
    public String key;
    public String defaultValue;
    public List<String> namespaces;

    public OrangeParams() {
    }
}
