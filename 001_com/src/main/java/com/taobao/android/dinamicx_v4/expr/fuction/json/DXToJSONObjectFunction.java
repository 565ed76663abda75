/*
 * Parses a JSON object string held by iterVar into a map value with fastjson; the arguments only
 * need to be a non-null array and are otherwise unused.
 */
package com.taobao.android.dinamicx_v4.expr.fuction.json;

import com.alibaba.fastjson.JSON;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprFunctionError;
import com.taobao.android.dxv4common.model.variable.DXExpressionVar;
import com.taobao.android.dxv4common.v4protocol.AbsDXV4Function;

import java.util.Map;

public class DXToJSONObjectFunction extends AbsDXV4Function {

    @Override
    public String getDxFunctionName() {
        return "toJSONObject";
    }

    @Override
    public DXExpressionVar execute(DXRuntimeContext dxRuntimeContext, DXExpressionVar iterVar, int index, DXExpressionVar[] dxExpressionVars, Map<String, Object> flagDataMap) throws DXExprFunctionError {
        if (dxExpressionVars == null) {
            return DXExpressionVar.ofNull();
        }

        // A missing or non-string iterVar yields a null value rather than an error.
        if (iterVar == null || !iterVar.isString()) {
            return DXExpressionVar.ofNull();
        }
        try {
            // Malformed JSON, or text that is not an object, throws inside parseObject and is
            // rethrown as DXExprFunctionError.
            return DXExpressionVar.ofMap(JSON.parseObject(iterVar.getString()));
        } catch (Exception e) {
            throw new DXExprFunctionError(e);
        }
    }
}
