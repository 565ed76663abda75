/*
 * Expression function that returns the receiver's string value without leading and trailing
 * whitespace.
 */
package com.taobao.android.dinamicx_v4.expr.fuction.string;

import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprFunctionError;
import com.taobao.android.dxv4common.model.variable.DXExpressionVar;
import com.taobao.android.dxv4common.v4protocol.AbsDXV4Function;

import java.util.Map;

/**
 * trim
 * <p>
 *
 * expression:
 * ' 你好 '.trim()
 * result: '你好'
 *
 */

public class DXTrimFunction extends AbsDXV4Function {

    @Override
    public String getDxFunctionName() {
        return "trim";
    }

    @Override
    public DXExpressionVar execute(
        DXRuntimeContext dxRuntimeContext, DXExpressionVar var, int position, DXExpressionVar[] args, Map attachments) throws DXExprFunctionError {
        // A null args array or a missing receiver gives null; the argument count is not checked.
        if (args == null || var == null) {
            return DXExpressionVar.ofNull();
        }
        try {
            // String.trim removes only chars up to U+0020, so ' 你好 ' becomes '你好', but full-width
            // spaces (U+3000) stay.
            return DXExpressionVar.ofString(var.getString().trim());
        } catch (Exception e) {
            throw new DXExprFunctionError(e);
        }
    }
}
