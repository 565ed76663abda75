// Stand-in for the Mega ability framework (kept beside the repo's own pieces of it, which it uses): named tables of ability builders, each made once from its map builder.
package com.alibaba.ability.builder;

import com.alibaba.ability.map.IMapBuilder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AbilityBuilderBoxMap {
    private static final Map<String, Class<? extends IMapBuilder<AbilityBuilderBox>>> builders = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, AbilityBuilderBox>> maps = new ConcurrentHashMap<>();

    public static void putMapBuilder(String mapName, Class<? extends IMapBuilder<AbilityBuilderBox>> builder) {
        builders.put(mapName, builder);
        maps.remove(mapName);
    }

    public static AbilityBuilderBox get(String name, String mapName) {
        if (name == null || mapName == null) {
            return null;
        }
        Map<String, AbilityBuilderBox> map = maps.get(mapName);
        if (map == null) {
            Class<? extends IMapBuilder<AbilityBuilderBox>> cls = builders.get(mapName);
            if (cls == null) {
                return null;
            }
            try {
                map = cls.getDeclaredConstructor().newInstance().buildMap();
            } catch (Exception e) {
                return null;
            }
            maps.put(mapName, map);
        }
        return map.get(name);
    }
}
