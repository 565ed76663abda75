/*
 * Keeps a capped stack of reusable DXExpressionVar objects. The constructor fills it with ten, and
 * acquireObject pops one or allocates a new one once the stack is empty. releaseObject resets a
 * var and pushes it back, unless the var is null, one of the four shared constants, or the stack
 * is already full. The of* methods acquire a var and load a value into it.
 */
package com.taobao.android.dxv4common.model.variable;

import com.taobao.android.dxcommon.expression.DXExprStack;

/**
 * 表达式变量池
 */
public class DXExpressionVarPool {

    /**
     * This is both the initial fill and the cap in releaseObject, and vars released past it are
     * simply dropped. For example, acquiring 12 takes 10 from the stack and creates 2 new ones;
     * releasing all 12 afterwards keeps only the first 10.
     */
    private static final int POOL_SIZE = 10;

    private final DXExprStack<DXExpressionVar> objectPool;

    public DXExpressionVarPool() {
        objectPool = new DXExprStack<>(POOL_SIZE);
        for (int i = 0; i < POOL_SIZE; i++) {
            objectPool.push(new DXExpressionVar());
        }
    }

    /**
     * 从对象池中获取一个DXExpressionVar对象
     *
     * @return DXExpressionVar对象
     */
    public DXExpressionVar acquireObject() {
        if (objectPool.size() > 0) {
            return objectPool.pop();
        } else {
            return new DXExpressionVar();
        }
    }

    /**
     * 将DXExpressionVar对象释放到对象池中
     *
     * @param object 要释放的DXExpressionVar对象
     */
    public void releaseObject(DXExpressionVar object) {
        if (object == null) {
            return;
        }

        // 如果是系统预制的对象，则不需要回收
        if (object == DXExpressionVar.NULL_VAR
                || object == DXExpressionVar.VOID_VAR
                || object == DXExpressionVar.TRUE_VAR
                || object == DXExpressionVar.FALSE_VAR) {
            return;
        }

        // 池满了也不需要回收
        if (objectPool.size() == POOL_SIZE) {
            return;
        }

        // The var is reset before it is pushed, so the next acquirer never sees the previous
        // value.
        object.reset();
        objectPool.push(object);
    }

    public boolean isEmpty() {
        return objectPool.size() == 0;
    }

    public DXExpressionVar ofString(String v) {
        if (v == null) {
            return DXExpressionVar.ofNull();
        }

        DXExpressionVar var = acquireObject();
        var.copyWithString(v);
        return var;
    }

    public DXExpressionVar ofDouble(double v) {
        DXExpressionVar var = acquireObject();
        var.copyWithDouble(v);
        return var;
    }

    public DXExpressionVar ofInt(long v) {
        DXExpressionVar var = acquireObject();
        var.copyWithInt(v);
        return var;
    }

    public DXExpressionVar ofVar(DXExpressionVar var) {
        DXExpressionVar newVar = acquireObject();
        newVar.type = var.type;
        newVar.fload = var.fload;
        newVar.load = var.load;
        newVar.oload = var.oload;
        return newVar;
    }

}
