// Stand-in for the DinamicX card renderer: the view pager widget; it remembers which pages were
// already selected once (their first-selection events fire once until the map is reset).
package com.taobao.android.dinamicx.widget;

import java.util.HashMap;
import java.util.Map;

public class DXViewPager extends DXWidgetNode {
    public final Map<Integer, Boolean> hasSelectedMap = new HashMap<>();

    public void resetHasSelectedMap() {
        hasSelectedMap.clear();
    }
}
