// Stand-in for the AbilityKit engine: the callback of an ability's asynchronous answers (unused by
// the synchronous abilities here).
package com.taobao.android.abilitykit;

public interface AKIAbilityCallback {
}
