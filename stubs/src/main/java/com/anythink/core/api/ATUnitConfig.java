// Stand-in for the Taku (TopOn) mediation SDK: the mediation config of one placement. The real SDK fetches it from its server; here it is read
// from the folder named by the setting "taku.units.dir" (default ../stubs/data/taku), file <placementId>.json:
//   {"adapter": "<network adapter class>", "bidding": true|false, "serverExtra": {...}}
// No file (or no adapter) = the SDK fills the placement with its own placeholder ad.
package com.anythink.core.api;

import android.content.Context;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import org.json.JSONObject;

public class ATUnitConfig {
    public final String adapterClass;
    public final boolean bidding;
    public final Map<String, Object> serverExtra;

    private ATUnitConfig(String adapterClass, boolean bidding, Map<String, Object> serverExtra) {
        this.adapterClass = adapterClass;
        this.bidding = bidding;
        this.serverExtra = serverExtra;
    }

    public static ATUnitConfig load(String placementId) {
        if (placementId == null || placementId.isEmpty()) return null;
        File file = new File(System.getProperty("taku.units.dir", "../stubs/data/taku"), placementId + ".json");
        if (!file.isFile()) return null;
        try {
            JSONObject o = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            String adapter = o.optString("adapter", "");
            if (adapter.isEmpty()) return null;
            Map<String, Object> extra = new HashMap<>();
            JSONObject e = o.optJSONObject("serverExtra");
            if (e != null) {
                for (Iterator<String> it = e.keys(); it.hasNext(); ) {
                    String k = it.next();
                    extra.put(k, e.get(k));
                }
            }
            return new ATUnitConfig(adapter, o.optBoolean("bidding", false), extra);
        } catch (Exception ex) {
            return null;
        }
    }

    /** Starts the adapter's load (its bid, for a bidding unit); the answer, or a failure, reaches load. */
    public void load(Context context, ATBaseAdAdapter adapter, ATCustomLoadListener load) {
        try {
            if (bidding) {
                adapter.internalBid(context, serverExtra, new HashMap<>(), (ATBiddingResult r, BaseAd ad) -> {
                    if (r != null && r.isSuccess) load.onAdCacheLoaded(ad);
                    else load.onAdLoadError("4002", r == null ? "no bid" : r.errorMsg);
                });
            } else {
                adapter.internalLoad(context, serverExtra, new HashMap<>(), load);
            }
        } catch (Throwable t) {
            load.onAdLoadError("4003", String.valueOf(t));
        }
    }

    /** A new instance of the configured adapter, or null when the class is missing or of another kind. */
    public <T extends ATBaseAdAdapter> T newAdapter(Class<T> kind) {
        try {
            Object a = Class.forName(adapterClass).getDeclaredConstructor().newInstance();
            return kind.isInstance(a) ? kind.cast(a) : null;
        } catch (Throwable t) {
            return null;
        }
    }
}
