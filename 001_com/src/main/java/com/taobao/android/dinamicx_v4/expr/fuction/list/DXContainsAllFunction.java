/*
 * Implements containsAll, which tests whether the source list holds every element of the list
 * passed as the single argument, using the list's own equality. A missing source, or any argument
 * count other than one, answers false instead of raising.
 */
package com.taobao.android.dinamicx_v4.expr.fuction.list;

import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprFunctionError;
import com.taobao.android.dxv4common.model.variable.DXExpressionVar;
import com.taobao.android.dxv4common.v4protocol.AbsDXV4Function;

import java.util.Map;

public class DXContainsAllFunction extends AbsDXV4Function {
    @Override
    public String getDxFunctionName() {
        return "containsAll";
    }

    @Override
    public DXExpressionVar execute(DXRuntimeContext context, final DXExpressionVar source, int action, final DXExpressionVar[] params, Map ast) throws DXExprFunctionError {
        if (params == null || params.length != 1 || source == null) {
            return DXExpressionVar.ofBool(false);
        }

        try {
            DXExpressionVar varArray = params[0];

            // An empty argument list gives true. Exceptions from either getArray call surface as
            // DXExprFunctionError.
            return DXExpressionVar.ofBool(source.getArray().containsAll(varArray.getArray()));
        } catch (Exception e) {
            throw new DXExprFunctionError(e);
        }
    }
}
