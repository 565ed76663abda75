/*
 * Expression function that turns the receiver's string value into a boolean.
 */
package com.taobao.android.dinamicx_v4.expr.fuction.string;

import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprFunctionError;
import com.taobao.android.dxv4common.model.variable.DXExpressionVar;
import com.taobao.android.dxv4common.v4protocol.AbsDXV4Function;

import java.util.Map;

/**
 * toBoolean
 * <p>
 *
 * expression:
 * f0.toBoolean()
 * f0的值仅支持 "true"或"false"，其他值返回false
 */

public class DXToBooleanFunction extends AbsDXV4Function {

  @Override
  public String getDxFunctionName() {
    return "toBoolean";
  }

  @Override
  public DXExpressionVar execute(
      DXRuntimeContext dxRuntimeContext, DXExpressionVar var, int position, DXExpressionVar[] args, Map attachments) throws DXExprFunctionError {
    // Only the receiver is checked; the arguments are ignored.
    if (var == null) {
      return DXExpressionVar.ofBool(false);
    }
    try {
      // parseBoolean ignores case, so 'TRUE' also gives true, while null or any other text gives
      // false. Any exception also gives false, so this function never raises an expression error.
      return DXExpressionVar.ofBool(Boolean.parseBoolean(var.getString()));
    } catch (Exception e) {
      return DXExpressionVar.ofBool(false);
    }
  }
}
