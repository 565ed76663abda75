// Stand-in for the DinamicX card renderer: handler of a card event registered under an id.
package com.taobao.android.dinamicx;

import com.taobao.android.dinamicx.expression.event.DXEvent;

public abstract class DXAbsEventHandler {
    public abstract void handleEvent(DXEvent event, Object[] args, DXRuntimeContext runtimeContext);
}
