// Stand-in for the UBiX ("UMN") ad SDK: what its adapter-served slots (banner, splash) share: the slot's unit config (UnitConfig)
// names the custom-network adapter, loaded by class name, handed the config and its listeners; it shows through it. No config = "no fill".
package com.zaltelio.internal;

import android.content.Context;
import android.view.ViewGroup;
import com.zaltelio.core.utils.error.ErrorInfo;
import com.zaltelio.utils.BaseUtils;
import java.util.function.BiConsumer;

public abstract class UMNAdapterAd<A extends CustomAdapterBase> {
    protected final Context context;
    private final UMNAdListener listener;
    private A adapter;

    protected UMNAdapterAd(Context context, UMNAdListener listener) {
        BaseUtils.setContext(context);
        this.context = context;
        this.listener = listener;
    }

    /** Makes the adapter the slot's unit config names (of the kind) and starts its load with the slot's config. */
    protected void load(String slotId, Object params, Class<A> kind, BiConsumer<A, BaseAdConfig> start) {
        UnitConfig unit = UnitConfig.load(slotId);
        adapter = unit == null ? null : unit.newAdapter(kind);
        if (adapter == null) {
            if (listener != null) listener.onError(new ErrorInfo("-1000", "no fill"));
            return;
        }
        AdapterHost.wire(adapter, listener);
        start.accept(adapter, new BaseAdConfig(unit.appId, unit.slotId, params));
    }

    protected void show(ViewGroup container) {
        if (adapter != null) adapter.show(container);
    }

    public void destroy() {
        if (adapter != null) adapter.destory();
    }
}
