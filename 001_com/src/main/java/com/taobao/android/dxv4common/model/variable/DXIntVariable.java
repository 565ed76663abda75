/*
 * Holds an int result under value type 1, which convertToExpressionVar maps to ofInt. The no-arg
 * constructor leaves the type at 0 until cloneContent swaps in the source's attribute.
 */
package com.taobao.android.dxv4common.model.variable;

import com.taobao.android.dxv4common.model.variable.result.DXVariableIntResult;

/**
 * android int类型值
 */
public class DXIntVariable extends DXVariableInfo {

    public DXIntVariable() {

    }

    public DXIntVariable(int value) {
        super();
        this.setVariableValueType((short) 1);
        this.variableResult = new DXVariableIntResult(value);
    }

    @Override
    public DXVariableInfo deepClone() {

        DXIntVariable cloneVariableInfo = new DXIntVariable();

        cloneContent(cloneVariableInfo);

        return cloneVariableInfo;
    }
}
