// Stand-in for the AbilityKit engine: the context of an ability that runs on a UI (card, pop).
package com.taobao.android.abilitykit;

public class AKUIAbilityRuntimeContext extends AKAbilityRuntimeContext {
}
