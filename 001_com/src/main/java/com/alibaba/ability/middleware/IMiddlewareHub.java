// Stand-in for the Mega ability framework (kept beside the repo's own pieces of it, which it uses): the middlewares of an ability.
package com.alibaba.ability.middleware;

import java.util.List;

public interface IMiddlewareHub {
    List<IAbilityMiddleware> get(String abilityName, String namespace);
}
