// Stand-in for the UBiX ("UMN") ad SDK: the mediation config of one slot. The real SDK fetches it from its server; here it is read from
// the folder named by the setting "ubix.units.dir" (default ../stubs/data/ubix), file <slotId>.json:
//   {"adapter": "<custom-network adapter class>", "appId": "..", "slotId": ".."}
package com.zaltelio.internal;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.json.JSONObject;

public class UnitConfig {
    public final String adapter;
    public final String appId;
    public final String slotId;

    private UnitConfig(String adapter, String appId, String slotId) {
        this.adapter = adapter;
        this.appId = appId;
        this.slotId = slotId;
    }

    public static UnitConfig load(String slotId) {
        File file = new File(System.getProperty("ubix.units.dir", "../stubs/data/ubix"), slotId + ".json");
        if (slotId == null || !file.isFile()) return null;
        try {
            JSONObject o = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            return new UnitConfig(o.optString("adapter"), o.optString("appId"), o.optString("slotId"));
        } catch (Exception e) {
            return null;
        }
    }

    /** A new instance of the configured adapter class (loaded by name, as the SDK does), or null. */
    public <T> T newAdapter(Class<T> kind) {
        try {
            Object a = Class.forName(adapter).getDeclaredConstructor().newInstance();
            return kind.isInstance(a) ? kind.cast(a) : null;
        } catch (Throwable t) {
            return null;
        }
    }
}
