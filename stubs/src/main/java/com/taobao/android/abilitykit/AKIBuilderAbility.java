// Stand-in for the AbilityKit engine: builds an ability instance.
package com.taobao.android.abilitykit;

public interface AKIBuilderAbility {
    AKBaseAbility build(Object kitCreateParams);
}
