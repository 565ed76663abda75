/*
 * Holds an Integer object under value type 11, which is stored in both the attribute and the
 * object result. convertToExpressionVar has no case for 11, so it yields the null var; deepClone
 * goes through cloneContent.
 */
package com.taobao.android.dxv4common.model.variable;

import com.taobao.android.dxv4common.model.variable.result.DXVariableObjectResult;

/**
 * android int对象
 */
public class DXIntWrapVariable extends DXVariableInfo {

    public DXIntWrapVariable() {

    }

    public DXIntWrapVariable(Integer value) {
        super();
        this.setVariableValueType((short) 11);
        this.variableResult = new DXVariableObjectResult(value, (short) 11);
    }

    @Override
    public DXVariableInfo deepClone() {

        DXIntWrapVariable cloneVariableInfo = new DXIntWrapVariable();

        cloneContent(cloneVariableInfo);

        return cloneVariableInfo;
    }

}
