// Stand-in for the AGenUI SDK: where a function call comes from (surface and manager instance).
package com.amap.agenui.function;

public class FunctionCallContext {
    private final String surfaceId;
    private final int instanceId;

    public FunctionCallContext(String surfaceId, int instanceId) {
        this.surfaceId = surfaceId;
        this.instanceId = instanceId;
    }

    public String getSurfaceId() {
        return surfaceId;
    }

    public int getInstanceId() {
        return instanceId;
    }
}
