/*
 * Keeps registered exposure zones in a set and runs or stops them by instance, by key, or all at
 * once, where running attaches a zone and stopping detaches it. Lookups scan every zone and
 * compare keys with equals, so several zones may share one key. Unregistering detaches a zone
 * before dropping it.
 */
package com.taobao.android.dinamicx.videoc.expose.impl;

import androidx.annotation.NonNull;

import com.taobao.android.dinamicx.videoc.expose.core.IExposureZone;
import com.taobao.android.dinamicx.videoc.expose.core.IExposureZoneRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DefaultExposureZoneRunner<ExposeKey, ExposeData> implements IExposureZoneRunner<ExposeKey, ExposeData> {

    /**
     * HashSet drops a zone equal to one already present and has no fixed order, so single-result
     * lookups may return any matching zone.
     */
    public final Set<IExposureZone<ExposeKey, ExposeData>> mZones = new HashSet<IExposureZone<ExposeKey, ExposeData>>();

    @Override
    public void clear() {
        mZones.clear();
    }

    @Override
    public <ZoneType extends IExposureZone<ExposeKey, ExposeData>> ZoneType findZoneBySceneName(@NonNull Class<ZoneType> clazz, @NonNull String key) {
        for (IExposureZone<ExposeKey, ExposeData> zone : mZones) {
            if (zone.key().equals(key) && clazz.isInstance(zone)) {
                return clazz.cast(zone);
            }
        }
        return null;
    }

    @Override
    public IExposureZone<ExposeKey, ExposeData> findZoneBySceneName(@NonNull String key) {
        for (IExposureZone<ExposeKey, ExposeData> zone : mZones) {
            if (zone.key().equals(key)) {
                return zone;
            }
        }
        return null;
    }

    @Override
    public <ZoneType extends IExposureZone<ExposeKey, ExposeData>> List<ZoneType> findZonesBySceneName(@NonNull Class<ZoneType> clazz, @NonNull String key) {
        List<ZoneType> ret = new ArrayList<>();
        for (IExposureZone<ExposeKey, ExposeData> zone : mZones) {
            if (zone.key().equals(key) && clazz.isInstance(zone)) {
                ret.add(clazz.cast(zone));
            }
        }
        return ret;
    }

    @Override
    public List<IExposureZone<ExposeKey, ExposeData>> findZonesBySceneName(@NonNull String key) {
        List<IExposureZone<ExposeKey, ExposeData>> ret = new ArrayList<>();
        for (IExposureZone<ExposeKey, ExposeData> zone : mZones) {
            if (zone.key().equals(key)) {
                ret.add(zone);
            }
        }
        return ret;
    }

    @Override
    public void registerExposureZone(@NonNull IExposureZone<ExposeKey, ExposeData> zone) {
        mZones.add(zone);
    }

    @Override
    public void runZone() {
        for (IExposureZone<ExposeKey, ExposeData> zone : mZones) {
            runZone(zone);
        }
    }

    @Override
    public void runZone(@NonNull IExposureZone<ExposeKey, ExposeData> zone) {
        zone.attach();
    }

    @Override
    public void runZone(@NonNull String key) {
        for (IExposureZone<ExposeKey, ExposeData> zone : mZones) {
            if (zone.key().equals(key)) {
                zone.attach();
            }
        }
    }

    @Override
    public void stopZone() {
        for (IExposureZone<ExposeKey, ExposeData> zone : mZones) {
            stopZone(zone);
        }
    }

    @Override
    public void stopZone(@NonNull IExposureZone<ExposeKey, ExposeData> zone) {
        zone.detach();
    }

    @Override
    public void stopZone(@NonNull String key) {
        for (IExposureZone<ExposeKey, ExposeData> zone : mZones) {
            if (zone.key().equals(key)) {
                stopZone(zone);
            }
        }
    }

    @Override
    public void unregisterExposureZone(@NonNull IExposureZone<ExposeKey, ExposeData> zone) {
        stopZone(zone);
        mZones.remove(zone);
    }

    @Override
    public Collection<IExposureZone<ExposeKey, ExposeData>> zones() {
        // Returns the live set itself, so changes through it alter the registry, and registering
        // during iteration over it can throw ConcurrentModificationException.
        return mZones;
    }

}
