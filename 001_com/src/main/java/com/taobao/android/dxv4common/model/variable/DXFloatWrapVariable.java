/*
 * Holds a Float object under value type 18, which is given to both the attribute and the object
 * result. convertToExpressionVar has no branch for 18, so a result typed 18 converts to the null
 * var.
 */
package com.taobao.android.dxv4common.model.variable;

import com.taobao.android.dxv4common.model.variable.result.DXVariableObjectResult;

/**
 * android浮点数对象
 */
public class DXFloatWrapVariable extends DXVariableInfo {

    public DXFloatWrapVariable() {
        this.setVariableValueType((short) 18);
    }

    public DXFloatWrapVariable(Float value) {
        super();
        this.setVariableValueType((short) 18);
        this.variableResult = new DXVariableObjectResult(value, (short) 18);
    }

    @Override
    public DXVariableInfo deepClone() {

        DXFloatWrapVariable cloneVariableInfo = new DXFloatWrapVariable();

        cloneContent(cloneVariableInfo);

        return cloneVariableInfo;
    }

}
