/*
 * Base for keyed exposure zones whose lifecycle drives an exposure object from the subclass:
 * attach prepares it, detach destroys it.
 */
package com.taobao.android.dinamicx.videoc.expose.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class AbstractExposureZone<ExposeKey, ExposeData> implements IExposureZone<ExposeKey, ExposeData> {
    public static String DEFAULT_ZONE_KEY = "default_exposure";
    @NonNull
    public final String mKey;

    public AbstractExposureZone() {
        this(null);
    }

    /**
     * A null key falls back to the shared default, so key() never returns null.
     */
    public AbstractExposureZone(@Nullable String key) {
        if (key == null) {
            mKey = DEFAULT_ZONE_KEY;
        } else {
            mKey = key;
        }
    }

    @Override
    public void attach() {
        exposure().prepare();
    }

    @Override
    public void detach() {
        exposure().destroy();
    }

    @NonNull
    @Override
    public String key() {
        return mKey;
    }


}
