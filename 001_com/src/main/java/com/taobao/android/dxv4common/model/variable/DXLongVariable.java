/*
 * Holds a long result under value type 2. convertToExpressionVar treats 2 the same as 1, reading
 * the value through getIntValue into ofInt. Cloning goes through cloneContent.
 */
package com.taobao.android.dxv4common.model.variable;

import com.taobao.android.dxv4common.model.variable.result.DXVariableLongResult;

/**
 * android long类型值
 */
public class DXLongVariable extends DXVariableInfo {

    public DXLongVariable() {

    }

    public DXLongVariable(long value) {
        super();
        this.setVariableValueType((short) 2);
        this.variableResult = new DXVariableLongResult(value);
    }

    @Override
    public DXVariableInfo deepClone() {

        DXLongVariable cloneVariableInfo = new DXLongVariable();

        cloneContent(cloneVariableInfo);

        return cloneVariableInfo;
    }

}
