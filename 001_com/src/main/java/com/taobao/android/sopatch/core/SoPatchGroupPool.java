/*
 * Process-wide registry that maps each library name to the patch group chosen for it. A group is
 * filed under every library name in its patches map. An existing entry is replaced only by a group
 * with an equal or higher patch version. Every read, write and clear locks the same map.
 */
package com.taobao.android.sopatch.core;

import android.text.TextUtils;

import com.taobao.android.sopatch.model.SoPatchGroup;

import java.util.HashMap;
import java.util.Map;

public class SoPatchGroupPool {

    private final Map<String/* lib name */, SoPatchGroup> map = new HashMap<>();

    private SoPatchGroupPool() {

    }

    public static class Holder {
        private static final SoPatchGroupPool INSTANCE = new SoPatchGroupPool();

        private Holder() {

        }
    }

    public static SoPatchGroupPool instance() {
        return Holder.INSTANCE;
    }

    /**
     * Example: group A (version 3) covers libs x and y, and group B (version 2) covers y and z.
     * Putting A and then B leaves x→A, y→A and z→B. When versions are equal, the later group wins.
     */
    public void putPatchGroup(SoPatchGroup group) {
        if (group == null) {
            return;
        }
        final Map<String, SoPatchGroup> map = this.map;
        synchronized (map) {
            for (String libName : group.getSoPatches().keySet()) {
                SoPatchGroup so = this.map.get(libName);
                if (so == null) {
                    this.map.put(libName, group);
                    continue;
                }
                // 只用版本不低于当前的补丁替换
                if (group.patchVersion() >= so.patchVersion()) {
                    this.map.put(libName, group);
                }
            }
        }
    }

    /**
     * A null or empty name returns null without taking the lock.
     */
    public SoPatchGroup getPatchGroup(String libName) {
        if (!TextUtils.isEmpty(libName)) {
            final Map<String, SoPatchGroup> map = this.map;
            synchronized (map) {
                return map.get(libName);
            }
        }
        return null;
    }

    public void clearAllPatchGroup() {
        final Map<String, SoPatchGroup> map = this.map;
        synchronized (map) {
            map.clear();
        }
    }
}
