// Stand-in for the Mega ability IDL (generated ability types): base of typed ability implementations.
package com.taobao.android.abilityidl;

public abstract class AbsAbilityLifecycle {
    public void onCreate() {
    }

    public void onDestroy() {
    }
}
