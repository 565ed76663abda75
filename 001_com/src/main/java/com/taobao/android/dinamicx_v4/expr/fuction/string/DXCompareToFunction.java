/*
 * Expression function that compares the receiver with one argument and returns a signed int.
 * Double receivers are compared numerically with a small tolerance through doubleCompare; every
 * other receiver is compared by its string form.
 */
package com.taobao.android.dinamicx_v4.expr.fuction.string;

import com.taobao.android.dinamicx.DXRuntimeContext;
import com.taobao.android.dinamicx.expression.expr_v2.DXExprFunctionError;
import com.taobao.android.dxv4common.model.variable.DXExpressionVar;
import com.taobao.android.dxv4common.v4protocol.AbsDXV4Function;

import java.util.Map;

/**
 * compareTo
 * <p>
 *
 * expression1:
 * '10'.compareTo('9')
 * result: -8
 * expression2:
 * 1.0.compareTo(-1.0)
 * result: 1
 */

public class DXCompareToFunction extends AbsDXV4Function {

  @Override
  public String getDxFunctionName() {
    return "compareTo";
  }

  @Override
  public DXExpressionVar execute(
      DXRuntimeContext dxRuntimeContext, DXExpressionVar var, int position, DXExpressionVar[] args, Map attachments) throws DXExprFunctionError {
    // A wrong argument count or a missing receiver gives 0, meaning equal.
    if (args == null || args.length != 1 || var == null) {
      return DXExpressionVar.ofInt(0);
    }

    try {
      if (var.isDouble()) {
        return DXExpressionVar.ofInt(doubleCompare(var.getDouble(), args[0].convertToDouble()));
      } else {
        // String comparison is lexicographic, so '10' against '9' compares '1' (49) with '9' (57)
        // and gives -8, not a numeric order.
        String leftString = var.toString();
        String rightString = args[0].toString();
        return DXExpressionVar.ofInt(leftString.compareTo(rightString));
      }
    } catch (Exception e) {
      throw new DXExprFunctionError(e);
    }
  }

  /**
   * Treats differences within 1e-9 as equal and otherwise returns only 1 or -1: 1.0 against -1.0
   * gives diff 2.0, so 1.
   */
  public static int doubleCompare(double a, double b) {
    double diff = a - b;
    if (Math.abs(diff) <= 1e-9) {
      return 0;
    } else if (diff > 1e-9) {
      return 1;
    } else {
      return -1;
    }
  }
}
