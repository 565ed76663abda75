/*
 * Holds a String under value type 4. convertToExpressionVar turns the stored value into a string
 * var via toString, or calls ofString(null) when the value is null. deepClone narrows its return
 * type to DXStringVariable.
 */
package com.taobao.android.dxv4common.model.variable;

import com.taobao.android.dxv4common.model.variable.result.DXVariableObjectResult;

/**
 * android字符串变量值类
 */
public class DXStringVariable extends DXVariableInfo {


    public DXStringVariable() {

    }

    public DXStringVariable(String value) {
        super();
        this.setVariableValueType((short) 4);
        this.variableResult = new DXVariableObjectResult(value, (short) 4);
    }

    @Override
    public DXStringVariable deepClone() {

        DXStringVariable cloneVariableInfo = new DXStringVariable();

        cloneContent(cloneVariableInfo);

        return cloneVariableInfo;
    }
}
