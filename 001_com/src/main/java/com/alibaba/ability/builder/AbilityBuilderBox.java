// Stand-in for the Mega ability framework (kept beside the repo's own pieces of it, which it uses): a builder and the namespaces it serves (null: all).
package com.alibaba.ability.builder;

import java.util.Set;

public class AbilityBuilderBox {
    private final IAbilityBuilder builder;
    private final Set<String> namespaces;

    public AbilityBuilderBox(IAbilityBuilder builder) {
        this(builder, null);
    }

    public AbilityBuilderBox(IAbilityBuilder builder, Set<String> namespaces) {
        this.builder = builder;
        this.namespaces = namespaces;
    }

    /** The builder when it serves the namespace, else null. */
    public IAbilityBuilder get(String namespace) {
        if (namespaces == null || namespaces.isEmpty()) {
            return builder;
        }
        return namespace != null && namespaces.contains(namespace) ? builder : null;
    }
}
