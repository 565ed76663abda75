// Stand-in for the AbilityKit engine: an execution that finished.
package com.taobao.android.abilitykit;

public class AKAbilityFinishedResult extends AKAbilityExecuteResult {
}
