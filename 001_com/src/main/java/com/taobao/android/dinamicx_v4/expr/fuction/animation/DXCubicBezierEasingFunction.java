/*
 * Exposes the expression function CubicBezierEasing: four numeric arguments are handed to
 * DXEasingFactory, and the easing object it builds is returned wrapped as a Java object value.
 */
package com.taobao.android.dinamicx_v4.expr.fuction.animation;

import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprFunctionError;
import com.taobao.android.dinamicx_v4.animation.util.DXEasingFactory;
import com.taobao.android.dxv4common.model.variable.DXExpressionVar;
import com.taobao.android.dxv4common.v4protocol.AbsDXV4Function;

import java.util.Map;

/*
 * 创建贝塞尔曲线函数
 */
public class DXCubicBezierEasingFunction extends AbsDXV4Function {

    @Override
    public String getDxFunctionName() {
        return "CubicBezierEasing";
    }

    @Override
    public DXExpressionVar execute(DXRuntimeContext dxRuntimeContext, DXExpressionVar dxExpressionVar, int i, DXExpressionVar[] dxExpressionVars, Map<String, Object> map) throws DXExprFunctionError {
        // Any argument count other than exactly four gives a null value instead of an error;
        // otherwise each argument is converted to float in order, so (0.25, 0.1, 0.25, 1) reaches
        // the factory as those four floats.
        if (dxExpressionVars == null || dxExpressionVars.length != 4) {
            return DXExpressionVar.ofNull();
        }
        Object cubicBezierEasing = DXEasingFactory.cubicBezierEasing(dxExpressionVars[0].convertToFloat()
                , dxExpressionVars[1].convertToFloat()
                , dxExpressionVars[2].convertToFloat()
                , dxExpressionVars[3].convertToFloat());
        return DXExpressionVar.ofJavaObject(cubicBezierEasing);
    }
}
