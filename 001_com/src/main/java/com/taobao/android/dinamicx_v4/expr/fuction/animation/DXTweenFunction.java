/*
 * Builds a tween animation description, {type: "tween", params}, with params filled from
 * alternating key/value arguments. DXRepeatableFunction accepts output of exactly this shape as
 * its "animation" argument and merges these params into its own.
 */
package com.taobao.android.dinamicx_v4.expr.fuction.animation;

import com.alibaba.fastjson.JSONObject;
import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprFunctionError;
import com.taobao.android.dxv4common.model.variable.DXExpressionVar;
import com.taobao.android.dxv4common.v4protocol.AbsDXV4Function;

import java.util.Map;

/*
 * 补间实现
 */
public class DXTweenFunction extends AbsDXV4Function {
    @Override
    public String getDxFunctionName() {
        return "tween";
    }

    @Override
    public DXExpressionVar execute(DXRuntimeContext dxRuntimeContext, DXExpressionVar dxExpressionVar, int i, DXExpressionVar[] dxExpressionVars, Map<String, Object> map) throws DXExprFunctionError {
        JSONObject result = new JSONObject();
        JSONObject params = new JSONObject();
        result.put("type", "tween");
        result.put("params", params);

        // No arguments still yields a tween map whose params is empty.
        if (dxExpressionVars == null || dxExpressionVars.length == 0) {
            return DXExpressionVar.ofMap(result);
        }

        // An unpaired last argument is ignored, and a later pair with the same key replaces the
        // earlier value, so ("a", 1, "a", 2) stores a = 2.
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
