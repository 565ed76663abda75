// Stand-in for the Mega ability IDL (generated ability types): a typed value an ability hands to its events (no fields are read here).
package com.taobao.android.abilityidl.ability;

public class ContactsQueryResult implements com.alibaba.ability.result.IAbilityResult {
    public ContactsQueryResult() {
    }
}
