/*
 * Expression function that returns the receiver's string value with its chars in reverse order.
 */
package com.taobao.android.dinamicx_v4.expr.fuction.string;

import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprFunctionError;
import com.taobao.android.dxv4common.model.variable.DXExpressionVar;
import com.taobao.android.dxv4common.v4protocol.AbsDXV4Function;

import java.util.Map;

/**
 * reversed
 * <p>
 *
 * expression:
 * '你好'.reversed()
 *
 * result: '好你'
 *
 */

public class DXReversedFunction extends AbsDXV4Function {
  @Override
  public String getDxFunctionName() {
    return "reversed";
  }

  @Override
  public DXExpressionVar execute(
      DXRuntimeContext dxRuntimeContext, DXExpressionVar var, int position, DXExpressionVar[] args, Map attachments) throws DXExprFunctionError {
    // The argument count is ignored; only a null args array or missing receiver gives a null
    // result.
    if (args == null || var == null) {
      return DXExpressionVar.ofNull();
    }
    try {
      String string = var.getString();
      // StringBuilder.reverse keeps surrogate pairs in order, so chars outside the basic plane are
      // not split; '你好' becomes '好你'.
      return DXExpressionVar.ofString(new StringBuilder(string).reverse().toString());
    } catch (Exception e) {
      throw new DXExprFunctionError(e);
    }
  }
}
