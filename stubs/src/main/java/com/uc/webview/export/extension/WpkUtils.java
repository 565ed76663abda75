// Stand-in for the UC web engine (U4 core): custom fields for the engine's crash/perf reports; kept, not sent.
package com.uc.webview.export.extension;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class WpkUtils {
    private static volatile Map<String, String> customFields = Collections.emptyMap();

    public static void setWpkCommonCustomFields(Map<String, String> fields) {
        customFields = fields == null ? Collections.<String, String>emptyMap() : new HashMap<>(fields);
    }

    public static Map<String, String> getWpkCommonCustomFields() {
        return customFields;
    }
}
