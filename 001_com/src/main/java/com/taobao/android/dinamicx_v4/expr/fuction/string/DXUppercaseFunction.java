/*
 * Expression function that returns the receiver's string value in uppercase.
 */
package com.taobao.android.dinamicx_v4.expr.fuction.string;

import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprFunctionError;
import com.taobao.android.dxv4common.model.variable.DXExpressionVar;
import com.taobao.android.dxv4common.v4protocol.AbsDXV4Function;

import java.util.Locale;
import java.util.Map;

/**
 * uppercase
 * <p>
 *
 * expression:
 * '你好,中国abc'.uppercase()
 *
 * result: '你好,中国ABC'
 */

public class DXUppercaseFunction extends AbsDXV4Function {

  @Override
  public String getDxFunctionName() {
    return "uppercase";
  }

  @Override
  public DXExpressionVar execute(
      DXRuntimeContext dxRuntimeContext, DXExpressionVar var, int position, DXExpressionVar[] args, Map attachments) throws DXExprFunctionError {
    // A null args array or a missing receiver gives a null result instead of an error.
    if (args == null || var == null) {
      return DXExpressionVar.ofNull();
    }
    try {
      // Locale.ROOT keeps the mapping the same on every device locale; chars without case pass
      // through, as in '你好,中国abc' to '你好,中国ABC'.
      return DXExpressionVar.ofString(var.getString().toUpperCase(Locale.ROOT));
    } catch (Exception e) {
      throw new DXExprFunctionError(e);
    }
  }
}
