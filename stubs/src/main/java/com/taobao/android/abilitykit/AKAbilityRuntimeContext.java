// Stand-in for the AbilityKit engine: the context an ability runs in.
package com.taobao.android.abilitykit;

public class AKAbilityRuntimeContext {
}
