// Stand-in for the WindVane SDK: set-up of the container with the host's adapters.
package android.taobao.windvane.export.init;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WindVaneSDKInitializer {
    public static class SetupParams {
        final Map<Class<?>, Object> adapters;

        SetupParams(Map<Class<?>, Object> adapters) {
            this.adapters = Collections.unmodifiableMap(new HashMap<>(adapters));
        }
    }

    public static class SetupParamsBuilder {
        private final Map<Class<?>, Object> adapters = new HashMap<>();

        public <T> SetupParamsBuilder registerAdapter(Class<T> type, T adapter) {
            adapters.put(type, adapter);
            return this;
        }

        public SetupParams build() {
            return new SetupParams(adapters);
        }
    }

    private static volatile SetupParams params;

    public static void setUp(SetupParams p) {
        params = p;
    }

    /** The adapter the host registered for the type, or null. */
    @SuppressWarnings("unchecked")
    public static <T> T getAdapter(Class<T> type) {
        SetupParams p = params;
        return p == null ? null : (T) p.adapters.get(type);
    }
}
