// Stand-in for the WindVane SDK: the config blocks by name; updateConfig hands a new value to the block.
package android.taobao.windvane.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WVConfigManager {
    private static final WVConfigManager INSTANCE = new WVConfigManager();
    private final Map<String, WVConfigHandler> handlers = new ConcurrentHashMap<>();

    public static WVConfigManager getInstance() {
        return INSTANCE;
    }

    public void registerConfigImpl(String name, WVConfigHandler handler) {
        if (name != null && handler != null) {
            handlers.put(name, handler);
        }
    }

    public WVConfigHandler getConfigImpl(String name) {
        return name == null ? null : handlers.get(name);
    }

    public void updateConfig(String name, String value) {
        WVConfigHandler h = getConfigImpl(name);
        if (h != null) {
            h.update(value);
        }
    }
}
