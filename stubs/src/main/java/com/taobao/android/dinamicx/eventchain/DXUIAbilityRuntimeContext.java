// Stand-in for the DinamicX card renderer: the context in which a card's event chain runs an
// AbilityKit ability (the card's root runtime context).
package com.taobao.android.dinamicx.eventchain;

import com.taobao.android.abilitykit.AKUIAbilityRuntimeContext;
import com.taobao.android.dinamicx.DXRuntimeContext;

public class DXUIAbilityRuntimeContext extends AKUIAbilityRuntimeContext {
    private final DXRuntimeContext rootViewRuntimeContext;

    public DXUIAbilityRuntimeContext(DXRuntimeContext rootViewRuntimeContext) {
        this.rootViewRuntimeContext = rootViewRuntimeContext;
    }

    public DXRuntimeContext getDXRootViewRuntimeContext() {
        return rootViewRuntimeContext;
    }
}
