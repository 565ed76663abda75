// Stand-in for the Mega ability framework (kept beside the repo's own pieces of it, which it uses): adapts a typed ability implementation to the generic execute call.
package com.alibaba.ability;

public abstract class AbsAbilityWrapper<T> implements IAbility {
    protected final T abilityImpl;

    public AbsAbilityWrapper(T impl) {
        this.abilityImpl = impl;
    }

    public T getAbilityImpl() {
        return abilityImpl;
    }
}
