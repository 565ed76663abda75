/*
 * Expression function that tests whether the receiver string begins with the single string
 * argument and returns a boolean.
 */
package com.taobao.android.dinamicx_v4.expr.fuction.string;

import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprFunctionError;
import com.taobao.android.dxv4common.model.variable.DXExpressionVar;
import com.taobao.android.dxv4common.v4protocol.AbsDXV4Function;

import java.util.Map;

/**
 * startsWith
 * <p>
 *
 * expression:
 * '你好,中国'.startsWith('你好')
 *
 * result: true
 */

public class DXStartsWithFunction extends AbsDXV4Function {

  @Override
  public String getDxFunctionName() {
    return "startsWith";
  }

  @Override
  public DXExpressionVar execute(
      DXRuntimeContext dxRuntimeContext, DXExpressionVar var, int position, DXExpressionVar[] args, Map attachments) throws DXExprFunctionError {
    // A wrong argument count or a missing receiver gives false rather than an error.
    if (args == null || args.length != 1 || var == null) {
      return DXExpressionVar.ofBool(false);
    }
    try {
      String leftString = var.getString();
      String rightString = args[0].getString();
      // An empty prefix always matches and gives true; a null string on either side raises an
      // exception that is wrapped below.
      return DXExpressionVar.ofBool(leftString.startsWith(rightString));
    } catch (Exception e) {
      throw new DXExprFunctionError(e);
    }
  }
}
