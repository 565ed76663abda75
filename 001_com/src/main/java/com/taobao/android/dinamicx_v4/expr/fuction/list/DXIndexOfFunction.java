/*
 * Implements indexOf, which finds the position of the first element of the source list equal to
 * the single argument's value and returns it as an integer variable.
 */
package com.taobao.android.dinamicx_v4.expr.fuction.list;

import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprFunctionError;
import com.taobao.android.dxv4common.model.variable.DXExpressionVar;
import com.taobao.android.dxv4common.v4protocol.AbsDXV4Function;

import java.util.Map;

public class DXIndexOfFunction extends AbsDXV4Function {
    @Override
    public String getDxFunctionName() {
        return "indexOf";
    }

    @Override
    public DXExpressionVar execute(DXRuntimeContext context, final DXExpressionVar source, int action, final DXExpressionVar[] params, Map ast) throws DXExprFunctionError {
        // A malformed call and an absent element both yield -1, so callers cannot tell them apart.
        // For example, indexOf on [a, b, a] for a gives 0.
        if (params == null || params.length != 1 || source == null) {
            return DXExpressionVar.ofInt(-1L);
        }

        try {
            DXExpressionVar element = params[0];

            return DXExpressionVar.ofInt(source.getArray().indexOf(element.getValue()));
        } catch (Exception e) {
            throw new DXExprFunctionError(e);
        }
    }
}
