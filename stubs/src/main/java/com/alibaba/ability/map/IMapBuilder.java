// Stand-in for the Mega ability framework: makes a name-to-entry table.
package com.alibaba.ability.map;

import java.util.Map;

public interface IMapBuilder<T> {
    Map<String, T> buildMap();
}
