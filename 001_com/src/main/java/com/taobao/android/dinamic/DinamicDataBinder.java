/*
 * Binds data to one view. Each expression in the view's dynamic properties is evaluated against
 * the params and merged with the fixed properties. The merged values go to the view's constructor
 * together with the list of expression-derived keys. When the view declares events, the current
 * data is tagged on the view before the constructor wires those events.
 */
package com.taobao.android.dinamic;

import android.view.View;

import com.taobao.android.dinamic.dinamic.DinamicViewAdvancedConstructor;
import com.taobao.android.dinamic.expression.DinamicExpression;
import com.taobao.android.dinamic.log.DinamicLog;
import com.taobao.android.dinamic.model.DinamicParams;
import com.taobao.android.dinamic.property.DinamicProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

final class DinamicDataBinder {

    public DinamicDataBinder() {}

    public static void bindData(View view, DinamicParams dataParams) {
        //从DinamicProperty中获取数据
        DinamicProperty dinamicProperty = DinamicViewUtils.getViewProperty(view);
        Map dinamicPropertyMap = dinamicProperty.dinamicProperty;
        Map<String, String> dinamicEventMap = dinamicProperty.eventProperty;
        DinamicViewAdvancedConstructor viewAdvanced = Dinamic.getViewConstructor(dinamicProperty.viewIdentify);

        if(!dinamicPropertyMap.isEmpty()){
            //动态数据加进去
            Map<String,Object> allData = new HashMap<>();
            // This list holds only the expression keys. It is filled before the fixed properties
            // are merged, so fixed-only keys never enter it.
            ArrayList<String> resultDynamicKey = new ArrayList<>(10);
            for(String dataKey:(Set<String>) dinamicPropertyMap.keySet()) {
                Object dataValue = DinamicExpression.getValue(
                        (String) dinamicPropertyMap.get(dataKey), dinamicProperty.viewIdentify, dataParams);
                // Null results are still stored, so the constructor sees the key with a null
                // value.
                allData.put(dataKey, dataValue);
                if (dataValue == null && Dinamic.isDebugable()) {
                    DinamicLog.i("Dinamic", String.format("表达式 %s=%s 解析出来的结果为null", dataKey, dinamicPropertyMap.get(dataKey)));
                }
            }
            resultDynamicKey.addAll(allData.keySet());
            // A fixed property with the same key replaces the evaluated value, but that key stays
            // in resultDynamicKey.
            allData.putAll(dinamicProperty.fixedProperty);
            viewAdvanced.bindDataImpl(view,allData,resultDynamicKey,dataParams);
        }

        if(!dinamicEventMap.isEmpty()){
            // The tag is set first so the current data is already on the view when setEvents runs.
            view.setTag(DinamicTagKey.SUBDATA, dataParams.getCurrentData());
            viewAdvanced.setEvents(view,dataParams);
        }
    }
}
