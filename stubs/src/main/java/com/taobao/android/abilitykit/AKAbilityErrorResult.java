// Stand-in for the AbilityKit engine: an execution that failed with an error (interrupting the
// event chain when asked).
package com.taobao.android.abilitykit;

public class AKAbilityErrorResult extends AKAbilityExecuteResult {
    private final AKAbilityError error;
    private final boolean interrupt;

    public AKAbilityErrorResult(AKAbilityError error, boolean interrupt) {
        this.error = error;
        this.interrupt = interrupt;
    }

    public AKAbilityError getResult() {
        return error;
    }

    public boolean isInterrupt() {
        return interrupt;
    }
}
