// Stand-in for the Mega ability framework (kept beside the repo's own pieces of it, which it uses): finds the builder of an ability by name.
package com.alibaba.ability.hub;

import com.alibaba.ability.builder.IAbilityBuilder;

public interface IAbilityHub {
    IAbilityBuilder get(String name, String namespace, String businessId);
}
