// Stand-in for the DRouter library: base of the generated route/interceptor loaders.
package com.didi.drouter.store;

import java.util.Map;

public abstract class MetaLoader {
    public abstract void load(Map metaMap);
}
