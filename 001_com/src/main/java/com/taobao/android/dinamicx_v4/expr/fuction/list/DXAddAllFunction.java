/*
 * Implements the expression function addAll. It appends every element of the list given as the
 * single argument to the end of the source list, in place, and reports whether the source changed.
 * A call with no source, or with any argument count other than one, returns false instead of
 * raising.
 */
package com.taobao.android.dinamicx_v4.expr.fuction.list;

import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprFunctionError;
import com.taobao.android.dxv4common.model.variable.DXExpressionVar;
import com.taobao.android.dxv4common.v4protocol.AbsDXV4Function;

import java.util.Map;

public class DXAddAllFunction extends AbsDXV4Function {
    @Override
    public String getDxFunctionName() {
        return "addAll";
    }

    @Override
    public DXExpressionVar execute(DXRuntimeContext context, final DXExpressionVar source, int action, final DXExpressionVar[] params, Map ast) throws DXExprFunctionError {
        if (params == null || params.length != 1 || source == null) {
            return DXExpressionVar.ofBool(false);
        }

        try {
            DXExpressionVar addList = params[0];

            // This follows List.addAll, so an empty argument list leaves the source unchanged and
            // gives false. Any exception is rethrown as DXExprFunctionError.
            return DXExpressionVar.ofBool(source.getArray().addAll(addList.getArray()));
        } catch (Exception e) {
            throw new DXExprFunctionError(e);
        }
    }
}
