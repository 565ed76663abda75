/*
 * Sends each block event to every listener held by BaseListenerGroup. The loop is wrapped in one
 * Runnable, and innerRunnable hands that Runnable to ApmImpl.instance().secHandler.
 */
package com.taobao.application.common.impl;

import com.taobao.application.common.IBlockListener;

import java.util.Map;

public class BlockListenerGroup extends BaseListenerGroup<IBlockListener> implements IBlockListener {
    @Override
    public void onBlock(final Map<String, Object> params) {
        innerRunnable(new Runnable() {
            @Override
            public void run() {
                // The same params map is passed to every listener and is not copied.
                for (IBlockListener listener : listeners) {
                    listener.onBlock(params);
                }
            }
        });
    }

    @Override
    public void innerRunnable(Runnable runnable) {
        ApmImpl.instance().secHandler(runnable);
    }
}
