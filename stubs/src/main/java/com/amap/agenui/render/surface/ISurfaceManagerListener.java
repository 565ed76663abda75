// Stand-in for the AGenUI SDK: surface events.
package com.amap.agenui.render.surface;

import java.util.Map;

public interface ISurfaceManagerListener {
    void onCreateSurface(Surface surface);

    void onDeleteSurface(Surface surface);

    void onReceiveActionEvent(String event);

    void onComponentAppeared(Surface surface, String parentComponentId, String parentType, Map<String, Object> properties);

    void onRootComponentUpdate(Surface surface, Map<String, String> props);

    void onBlankCheckResult(Surface surface, boolean isBlank);

    void onError(Surface surface, int code, String message);

    SurfaceSize surfaceSize(String surfaceId);
}
