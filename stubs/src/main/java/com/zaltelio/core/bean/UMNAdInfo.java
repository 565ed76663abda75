// Stand-in for the UBiX ("UMN") ad SDK: information about a served ad (always the placeholder).
package com.zaltelio.core.bean;

import java.util.HashMap;
import java.util.Map;

public class UMNAdInfo {
    private final Map<String, String> extraMap = new HashMap<>();

    public UMNAdInfo(String slotId) {
        extraMap.put("platform_name", "placeholder");
        extraMap.put("slot_id", slotId);
    }

    public Map<String, String> getExtraMap() { return extraMap; }

    @Override
    public String toString() { return "UMNAdInfo" + extraMap; }
}
