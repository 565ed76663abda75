// Stand-in for the Mega ability IDL (kept beside the repo's own IDL pieces, which it uses): the typed base of the Contacts implementation.
package com.taobao.android.abilityidl.ability;

import com.alibaba.ability.env.IAbilityContext;
import com.taobao.android.abilityidl.AbsAbilityLifecycle;

public abstract class AbsContactsAbility extends AbsAbilityLifecycle {
    public abstract void choose(IAbilityContext context, IContactsContactChooseEvents events);

    public abstract void query(IAbilityContext context, ContactsQueryParam params, IContactsContactQueryEvents events);
}
