/*
 * Maps long keys to one of two shared widget-node strategy instances and lets callers look a
 * strategy up or register more. The table is filled once in the constructor. Every built-in
 * compatible entry points at the same compatible object, and every built-in butter entry at the
 * same butter object. Callers need a fallback, since a lookup can yield nothing when the key was
 * never registered or the map is unset.
 */
package com.taobao.android.dinamicx_smooth_butter;

import androidx.collection.LongSparseArray;

import com.taobao.android.dinamicx.model.DXLongSparseArray;
import com.taobao.android.dinamicx.widget.IDXWidgetNodeStrategy;

public class DXButterStrategyManager{

    /**
     * One instance shared by every built-in compatible entry, and the object that
     * getCompatibleStrategy hands out.
     */
    private IDXWidgetNodeStrategy compatibleStrategy = new DXButterWidgetNodeCompatibleStrategy();
    private IDXWidgetNodeStrategy butterStrategy = new DXButterWidgetNodeStrategy();
    /**
     * The map is package-visible and only assigned in the constructor. The methods below still
     * check it for null before use.
     */
    DXLongSparseArray<IDXWidgetNodeStrategy> strategyMap;

    public DXButterStrategyManager() {
        initStrategyMap();
    }


    private void initStrategyMap() {
        // A capacity of 50 leaves room beyond the 22 built-in entries (6 + 13 + 3) for later
        // registerStrategy calls.
        strategyMap = new DXLongSparseArray<>(50);
        // ============================================================兼容布局=======================================
        strategyMap.put(29525406863L, compatibleStrategy);

        strategyMap.put(4596163952226405054L,compatibleStrategy);

        strategyMap.put(-3496644918488563383L,compatibleStrategy);

        strategyMap.put(-2149351516928899638L,compatibleStrategy);

        strategyMap.put(-7398276613927103139L,compatibleStrategy);

        strategyMap.put(116344237634520001L,compatibleStrategy);


        //================================================================普通布局====================================
        strategyMap.put(-2672364288628517304L,butterStrategy);

        strategyMap.put(6637736565700605658L,butterStrategy);

        strategyMap.put(-7675176749284896753L,butterStrategy);

        strategyMap.put(7821310614898040L,butterStrategy);

        strategyMap.put(7700670404894374791L,butterStrategy);

        strategyMap.put(8840950490744612256L,butterStrategy);

        strategyMap.put(8095935013984139892L,butterStrategy);

        strategyMap.put(5971992526290704869L,butterStrategy);

        strategyMap.put(2372426597927978788L,butterStrategy);

        strategyMap.put(-7401881896881775333L,butterStrategy);

        strategyMap.put(7789579202915247118L,butterStrategy);

        strategyMap.put(-6485779477873704419L,butterStrategy);

        strategyMap.put(-4224482009255257824L,butterStrategy);


        // ============================================================兼容布局=======================================
        strategyMap.put(-2740032205478963263L,compatibleStrategy);

        strategyMap.put(-911702450770524810L,compatibleStrategy);

        strategyMap.put(-2187661613928500626L,compatibleStrategy);



    }

    @SuppressWarnings("unused")
    public boolean registerStrategy(long name, IDXWidgetNodeStrategy strategy) {
        // A zero key or a null strategy is rejected with false before the map is touched.
        // Otherwise the pair is stored and true is returned.
        if (name == 0L || strategy == null) {
            return false;
        }

        if (strategyMap == null) {
            return false;
        }
        strategyMap.put(name, strategy);
        return true;
    }

    @SuppressWarnings("unused")
    public IDXWidgetNodeStrategy getCompatibleStrategy() {
        return compatibleStrategy;
    }

    /**
     * With no map the result is null. A key without an entry yields whatever the map returns for a
     * missing key.
     */
    public IDXWidgetNodeStrategy getStrategy(long typeName) {
        if (strategyMap != null) {
            return strategyMap.get(typeName);
        }
        return null;
    }

}
