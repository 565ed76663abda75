/*
 * Holds a Map<String, Object> under value type 9. convertToExpressionVar casts the stored value
 * back to Map for ofMap, so the stored value must really be a Map.
 */
package com.taobao.android.dxv4common.model.variable;

import com.taobao.android.dxv4common.model.variable.result.DXVariableObjectResult;

import java.util.Map;

/**
 * android Map<String, Object>类型值
 */
public class DXMapVariable extends DXVariableInfo {
    public DXMapVariable() {

    }

    public DXMapVariable(Map<String, Object> value) {

        super();
        this.setVariableValueType((short) 9);
        this.variableResult = new DXVariableObjectResult(value, (short) 9);
    }

    @Override
    public DXVariableInfo deepClone() {

        DXMapVariable cloneVariableInfo = new DXMapVariable();

        cloneContent(cloneVariableInfo);

        return cloneVariableInfo;
    }

}
