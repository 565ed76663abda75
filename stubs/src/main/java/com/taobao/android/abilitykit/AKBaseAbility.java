// Stand-in for the AbilityKit engine: base of an ability; the engine runs it with its context type.
package com.taobao.android.abilitykit;

public abstract class AKBaseAbility<T extends AKAbilityRuntimeContext> {
    public abstract AKAbilityExecuteResult onExecuteWithData(AKBaseAbilityData abilityData, T abilityContext,
                                                             AKIAbilityCallback abilityCallback);

    @SuppressWarnings("unchecked")
    public AKAbilityExecuteResult executeWithData(AKBaseAbilityData data, AKAbilityRuntimeContext context,
                                                  AKIAbilityCallback callback) {
        try {
            return onExecuteWithData(data, (T) context, callback);
        } catch (ClassCastException e) {
            return new AKAbilityErrorResult(new AKAbilityError(10003, "context type mismatch"), true);
        }
    }
}
