// Stand-in for the Mega ability IDL (generated ability types): events of contacts.query.
package com.taobao.android.abilityidl.ability;

import com.taobao.android.abilityidl.callback.IAbilityCallback;

public interface IContactsContactQueryEvents extends IAbilityCallback {
    void onFound(ContactsQueryResult result);
}
