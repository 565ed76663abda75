// Stand-in for the AbilityKit engine: the result of one ability execution.
package com.taobao.android.abilitykit;

public class AKAbilityExecuteResult {
}
