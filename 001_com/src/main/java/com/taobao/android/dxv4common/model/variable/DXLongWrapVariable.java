/*
 * Holds a Long object under value type 12, which is stored in both the attribute and the object
 * result. convertToExpressionVar has no branch for 12 and returns the null var for it.
 */
package com.taobao.android.dxv4common.model.variable;

import com.taobao.android.dxv4common.model.variable.result.DXVariableObjectResult;

/**
 * android long对象
 */
public class DXLongWrapVariable extends DXVariableInfo {

    public DXLongWrapVariable() {

    }

    public DXLongWrapVariable(Long value) {
        super();
        this.setVariableValueType((short) 12);
        this.variableResult = new DXVariableObjectResult(value, (short) 12);
    }

    @Override
    public DXVariableInfo deepClone() {

        DXLongWrapVariable cloneVariableInfo = new DXLongWrapVariable();

        cloneContent(cloneVariableInfo);

        return cloneVariableInfo;
    }

}
