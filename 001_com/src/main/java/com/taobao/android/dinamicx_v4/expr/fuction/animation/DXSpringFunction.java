/*
 * Builds a spring animation description for expressions: alternating key/value arguments fill a
 * params map inside {type: "spring", params}, which is returned as a map value. No key is checked
 * or interpreted here; whatever reads the map decides which keys matter.
 */
package com.taobao.android.dinamicx_v4.expr.fuction.animation;

import com.alibaba.fastjson.JSONObject;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprFunctionError;
import com.taobao.android.dxv4common.model.variable.DXExpressionVar;
import com.taobao.android.dxv4common.v4protocol.AbsDXV4Function;

import java.util.Map;

/*
 * 弹簧
 */
public class DXSpringFunction extends AbsDXV4Function {
    @Override
    public String getDxFunctionName() {
        return "spring";
    }

    @Override
    public DXExpressionVar execute(DXRuntimeContext dxRuntimeContext, DXExpressionVar dxExpressionVar, int i, DXExpressionVar[] dxExpressionVars, Map<String, Object> map) throws DXExprFunctionError {
        JSONObject result = new JSONObject();
        JSONObject params = new JSONObject();
        result.put("type", "spring");
        result.put("params", params);

        // With no arguments the result is still a spring map with empty params, not a null value.
        if (dxExpressionVars == null || dxExpressionVars.length == 0) {
            return DXExpressionVar.ofMap(result);
        }

        // Pairs are read as key then value, and an unpaired last argument is skipped. A repeated
        // key keeps its last value, so ("a", 1, "a", 2) stores a = 2.
        for (int keyIndex = 0; keyIndex < dxExpressionVars.length; keyIndex+=2) {
            final int paramsIndex = keyIndex+1;
            if (paramsIndex>=dxExpressionVars.length){
                break;
            }
            String key = dxExpressionVars[keyIndex].convertToString();
            params.put(key,dxExpressionVars[paramsIndex].getValue());
        }
        return DXExpressionVar.ofMap(result);
    }
}
