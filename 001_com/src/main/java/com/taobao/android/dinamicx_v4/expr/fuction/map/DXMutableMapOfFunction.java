/*
 * Implements mutableMapOf, which builds a new JSONObject from alternating key and value arguments
 * and returns it as a map variable. The source is not used.
 */
package com.taobao.android.dinamicx_v4.expr.fuction.map;

import com.alibaba.fastjson.JSONObject;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprFunctionError;
import com.taobao.android.dxv4common.model.variable.DXExpressionVar;
import com.taobao.android.dxv4common.v4protocol.AbsDXV4Function;

import java.util.Map;

public class DXMutableMapOfFunction extends AbsDXV4Function {
    @Override
    public String getDxFunctionName() {
        return "mutableMapOf";
    }

    @Override
    public DXExpressionVar execute(DXRuntimeContext context, final DXExpressionVar source, int action, final DXExpressionVar[] params, Map ast) throws DXExprFunctionError {
        JSONObject object = new JSONObject();
        if (params != null) {
            try {
                // Arguments are alternating key/value pairs
                if (params.length % 2 == 0) {
                    for (int index = 0; index < params.length; index += 2) {
                        object.put(params[index].getString(), params[index + 1].getValue());
                    }
                }
            } catch (Exception e) {
                throw new DXExprFunctionError(e);
            }
        }

        return DXExpressionVar.ofMap(object);
    }
}
