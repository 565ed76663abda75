// Stand-in for the Mega ability IDL (generated ability types): a typed value of an ability call.
package com.taobao.android.abilityidl.ability;

import java.util.List;
import java.util.Map;

public class KVStorageCurrentInfoAndKeys implements com.alibaba.ability.result.IAbilityResult {
    public Long currentSize;
    public Long limitSize;
    public List<String> keys;

    public KVStorageCurrentInfoAndKeys() {
    }
}
