/*
 * Expression function that compares the string forms of the receiver and its single argument and
 * returns the absolute difference, so the sign showing which side is larger is dropped.
 */
package com.taobao.android.dinamicx_v4.expr.fuction.string;

import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprFunctionError;
import com.taobao.android.dxv4common.model.variable.DXExpressionVar;
import com.taobao.android.dxv4common.v4protocol.AbsDXV4Function;

import java.util.Map;

/**
 * absCompareTo
 * <p>
 *
 * expression:
 * 'a'.absCompareTo('A')
 *
 * result: 32
 *
 */

public class DXAbsCompareToFunction extends AbsDXV4Function {

  @Override
  public String getDxFunctionName() {
    return "absCompareTo";
  }

  @Override
  public DXExpressionVar execute(
      DXRuntimeContext dxRuntimeContext, DXExpressionVar var, int position, DXExpressionVar[] args, Map attachments) throws DXExprFunctionError {
    // A wrong argument count or a missing receiver gives 0, the same result as equal strings.
    if (args == null || args.length != 1 || var == null) {
      return DXExpressionVar.ofInt(0);
    }
    try {
      String leftString = var.toString();
      String rightString = args[0].toString();
      // For 'a' against 'A' this gives 97 - 65 = 32; when one string is a prefix of the other, the
      // gap is the length difference.
      return DXExpressionVar.ofInt(Math.abs(leftString.compareTo(rightString)));
    } catch (Exception e) {
      throw new DXExprFunctionError(e);
    }
  }
}
