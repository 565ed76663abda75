/*
 * Command of type 1 that carries a single expression index, fixed once constructed.
 */
package com.taobao.android.dxv4common.model.command;

public class DXExeExprCommandInfo extends DXCommandInfo {

    private int exprIndex;

    public DXExeExprCommandInfo(int exprIndex) {
        this.commandType = 1;
        this.exprIndex = exprIndex;
    }

    public int getExprIndex() {
        return exprIndex;
    }
}
