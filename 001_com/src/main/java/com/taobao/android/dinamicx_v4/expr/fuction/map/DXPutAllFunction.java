/*
 * Implements putAll, which copies every entry of the map passed as the single argument into the
 * source map, in place.
 */
package com.taobao.android.dinamicx_v4.expr.fuction.map;

import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprFunctionError;
import com.taobao.android.dxv4common.model.variable.DXExpressionVar;
import com.taobao.android.dxv4common.v4protocol.AbsDXV4Function;

import java.util.Map;

public class DXPutAllFunction extends AbsDXV4Function {
    @Override
    public String getDxFunctionName() {
        return "putAll";
    }

    @Override
    public DXExpressionVar execute(DXRuntimeContext context, final DXExpressionVar source, int action, final DXExpressionVar[] params, Map ast) throws DXExprFunctionError {
        // The result is always the null variable, whether the call was malformed or the merge ran.
        if (params == null || params.length != 1 || source == null) {
            return DXExpressionVar.ofNull();
        }

        try {
            DXExpressionVar other = params[0];

            // Keys already in the source take the argument's value. Exceptions become
            // DXExprFunctionError.
            source.getMap().putAll(other.getMap());
            return DXExpressionVar.ofNull();
        } catch (Exception e) {
            throw new DXExprFunctionError(e);
        }
    }
}
