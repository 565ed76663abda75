/*
 * Holds a float result under value type 17, which convertToExpressionVar maps to ofFloat.
 * deepClone builds an empty instance and fills it with cloneContent, which shares the attribute
 * and deep-clones the result.
 */
package com.taobao.android.dxv4common.model.variable;

import com.taobao.android.dxv4common.model.variable.result.DXVariableFloatResult;

/**
 * android浮点值
 */
public class DXFloatVariable extends DXVariableInfo {

    public DXFloatVariable() {
        this.setVariableValueType((short) 17);
    }

    public DXFloatVariable(float value) {
        super();
        this.setVariableValueType((short) 17);
        this.variableResult = new DXVariableFloatResult(value);
    }

    @Override
    public DXVariableInfo deepClone() {

        DXFloatVariable cloneVariableInfo = new DXFloatVariable();

        cloneContent(cloneVariableInfo);

        return cloneVariableInfo;
    }

}
