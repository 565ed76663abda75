// Stand-in for the Mega ability IDL (generated ability types): events of contacts.choose.
package com.taobao.android.abilityidl.ability;

import com.taobao.android.abilityidl.callback.IAbilityCallback;

public interface IContactsContactChooseEvents extends IAbilityCallback {
    void onChosen(ContactsResult result);

    void onCancelled();
}
